/*
 * A list screen whose entries are enabled or disabled by the client's permission config, with each
 * entry mapped to a permission value by the subclass's getValueAt. Choosing an enabled entry
 * leaves the screen, while choosing a disabled one opens an offer dialog. Its button codes arrive
 * in onUpdate, where 11 shows a summary and 12 sends the request for the stored value.
 * onItemAction must run first, since onUpdate relies on the name, balance text and value it
 * stores.
 */
package unnamed;

import com.zalvedex.client.Client;

public abstract class OptionListScreen extends ItemListScreen {

    /**
     * Volatile because requestRefresh may be called off the update thread; update() applies the
     * change on the next tick.
     */
    private volatile boolean refreshPending = false;

    /**
     * Set by onItemAction to the formatted current score for the chosen entry, or to null when its
     * value is negative.
     */
    private String statusText;

    private String infoText;

    private String itemName;

    /**
     * Permission value of the focused entry, sent to the server on code 12.
     */
    private int itemIndex;

    public OptionListScreen(String i) {
        super(i);
    }

    /**
     * Clears the flag before reading, so a requestRefresh call arriving during the loop triggers
     * another pass.
     */
    private void applyPermissions() {
        this.refreshPending = false;
        PermissionSet permissions = Client.getInstance().getConfig();

        for (int i = 0; i < this.itemList.getSize(); i++) {
            ListItem item;
            (item = this.itemList.getItem(i)).setActive(permissions.isAllowed(getValueAt(i)));
        }

    }

    public final void requestRefresh() {
        this.refreshPending = true;
    }

    /**
     * Maps a list position to a permission value, which also indexes ScoreData.values when it is
     * non-negative.
     */
    protected abstract int getValueAt(int i);

    public final void update(long l) {
        super.update(l);

        if (this.refreshPending) {
            applyPermissions();
        }
    }

    /**
     * Permissions are reapplied on every activation and before a selection is described, so the
     * entries reflect the latest config.
     */
    public final void activate() {
        super.activate();
        applyPermissions();
    }

    public final boolean describeSelected(ListItem listItem) {
        applyPermissions();
        return super.describeSelected(listItem);
    }


    protected final void onItemAction(ListItem item, int i) {
        ListItem listItem;
        if ((listItem = this.itemList.getFocusedItem()) == null) {
            return;
        }

        if (listItem.isActive()) {
            leave();
            return;
        }

        ScoreData scoreData = Client.getInstance().getSettingsExtra();

        //选中的物品名字
        this.itemName = listItem.getLabel2();
        i = listItem.getIndex();

        ScoreData currentData = Client.getInstance().getSettingsExtra();
        String str;
        int j;

        str = ((j = getValueAt(i)) >= 0 ? TextTable.format(110, Integer.toString(currentData.values[getValueAt(i)])) : null);

        this.statusText = str;
        // The balance is formatted without a sign for the summary dialog shown on code 11.
        this.infoText = DisplayUtils.formatSigned(scoreData.balance, false);
        this.itemIndex = getValueAt(this.itemList.getFocusedIndex());
        str = new StringBuffer("<b>").append(this.itemName).append("<b>").toString();

        String text = TextTable.format(358, this.statusText);
        Dialog dialog = SoftKeyBar.getInputField();
        dialog.setButtonsEnabled(true);
        dialog.setTimeout(0);
        dialog.setButtons(TextTable.get(3), -103, TextTable.get(115), 11, null, 0);

        dialog.setTextWithTitle(str, text);
        // The offer's middle button answers with code 11, which opens the summary; 12 submits.
        getFooter().enterInputMode();
    }

    protected void leave() {
        menu.switchScreen(menu.getPrevious(), 3);
    }

    public final void onUpdate(int i) {
        super.onUpdate(i);

        if (i == 11) {
            String completionText = TextTable.format(112, new String[]{this.itemName, this.infoText, TextTable.get(92)});
            Dialog dialog = SoftKeyBar.getInputField();
            dialog.setButtonsEnabled(true);
            dialog.setTimeout(0);
            dialog.setButtons(TextTable.get(3), -103, TextTable.get(0), 12, null, 0);
            dialog.setText(completionText);
            getFooter().enterInputMode();
        } else if (i == 12) {
            // Input mode is entered with text 113 from TextTable before the request for itemIndex
            // is sent.
            getFooter().beginInput(TextTable.get(113), 4);
            game.getConnection().sendPermission(this.itemIndex);
        }
    }
}
