/*
 * An abstract screen that lists selectable ListItems, remembers the selected one and can show a
 * hint for the focused one. Items get action ids of their index plus 100, so onUpdate treats any
 * id of 100 or more as an item choice and passes it to the onReset and onItemAction hooks. Footer
 * id 1 returns to the previous screen, and footer id 2 shows the hint. Subclasses fill each row
 * through onItemReady, which runs when the item is added and again on activate and
 * describeSelected.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.game.Sprite;

public abstract class ItemListScreen extends ListScreen implements StateListener {
    protected ItemGroup itemList;

    private ListItem selectedItem = null;

    /**
     * Created only when the first hint is added, and keyed by the item widget.
     */
    private Hashtable itemHints = null;

    public ItemListScreen(String title) {
        SoftKeyBar footer = new SoftKeyBar();
        footer.setTitle(TextTable.get(3), 1);
        footer.addEntry(TextTable.get(109), 2);
        footer.setCallback(this);
        setFooter(footer);
        ItemList container = getContainer();
        addText(title);
        itemList = new ItemGroup(1, container.percentOfWidth(100));
    }

    public final int addItem(String label, String body, String hintText, Sprite icon, int iconY, int iconW) {
        ItemList container = getContainer();
        int index = itemList.getSize();
        ListItem item;
        (item = new ListItem(itemList, label, index + 100)).setIcon(icon, iconY, iconW, iconW);
        item.setTooltip(body);
        // Indexes must match the group's own order, since onUpdate and selectItem look items up by
        // index.
        if (item.getIndex() != index) throw new Error();
        if (hintText != null) {
            if (itemHints == null) itemHints = new Hashtable();
            itemHints.put(item, hintText);
        }
        container.addItem(item);
        onItemReady(index);
        // Keeps the first selection seen; later adds leave it alone.
        if (selectedItem == null) selectedItem = itemList.getSelectedItem();
        return index;
    }

    private void refreshItems() {
        for (int i = 0; i < itemList.getSize(); i++) onItemReady(i);
    }

    protected void onItemReady(int index) {
    }

    protected void onReset() {
    }

    protected void onItemAction(ListItem item, int index) {
        menu.switchScreen(menu.getPrevious(), 3);
    }

    protected final boolean selectItem(int index, boolean scroll) {
        ListItem item = null;
        // An out-of-range index returns false and leaves the selection unchanged.
        if ((index >= 0) && (index < itemList.getSize())) {
            item = itemList.getItem(index);
        }
        if (item == null) return false;
        item.setSelected(true);
        selectedItem = item;
        return true;
    }

    public void activate() {
        super.activate();
        if (selectedItem != null) selectedItem.setSelected(true);
        refreshItems();
    }

    public final void onStart(int menuId) {
        if (menuId == 1) {
            if (selectedItem != null) selectedItem.setSelected(true);
            menu.switchScreen(menu.getPrevious(), 3);
        }
    }

    public void onUpdate(int actionId) {
        if (actionId >= 100) {
            selectedItem = itemList.getSelectedItem();
            onReset();
            // onReset runs before onItemAction, and selectedItem is already updated when both run.
            onItemAction(itemList.getSelectedItem(), itemList.getSelectedIndex());
        }
    }

    public final void onStop(int menuId) {
        if (menuId == 2) {
            Widget widget;
            if ((widget = itemList.getFocusedItem()) == null) {
                return;
            }
            String hintText = null;
            if (itemHints != null) {
                hintText = (String)itemHints.get(widget);
            }
            // A hint given to addItem takes priority over the item's tooltip, which addItem set to
            // the body text.
            if (hintText == null) {
                hintText = widget.getTooltip();
            }
            getFooter().beginInput(hintText, 4);
        }
    }

    public boolean describeSelected(ListItem item) {
        // Runs every onItemReady first, so the selected item's label and icon are current before
        // they are copied.
        refreshItems();
        ListItem selected;
        if ((selected = selectedItem) != null) {
            item.setLabel2(selected.getLabel2());
            item.setIcon(selected.getIcon(), selected.getFrameIdle(), selected.getFrame(), selected.getFrameSelected());
            return true;
        }
        // Without a selection, the item gets text 60 and no icon, and false is returned.
        item.setLabel2(TextTable.get(60));
        item.setIcon(null, 0, 0);
        return false;
    }

}
