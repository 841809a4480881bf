/*
 * Shows the details of a MatchResult message as rows in the inherited container. setMessage clears
 * the container and builds a summary from the result and its RivalRecord. Footer id 3 then leads
 * onStop to append extended details and either a numbered entrant list or a results table.
 * onUpdate handles action 4, which offers to add the focused friend as a contact, and action 8,
 * which adds a kind-1 friend and refreshes its row. onStart with 1 opens the inbox at the
 * message's type.
 */
package unnamed;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.Client;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;
import com.zalvedex.client.Labeled;
import com.zalvedex.client.MessageStore;
import com.zalvedex.client.NumberEntry;

import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ReportScreen extends MessageDetailScreen implements StateListener {
    private Sprite menuIcon;
    private Sprite itemIcon;
    /**
     * Set by setMessage and cleared by deactivate; the menu and footer handlers read it.
     */
    private MatchResult profile;

    public ReportScreen() {
        this.menuIcon = null;
        this.itemIcon = null;
        this.profile = null;

        Image menuTexture;
        // Both strips are cut into square frames a quarter of the texture width.
        int iconSize = (menuTexture = ImageCache.load("menu_icons")).getWidth() / 4;
        this.menuIcon = new Sprite(menuTexture, iconSize, iconSize);
        Image itemTexture;
        iconSize = (itemTexture = ImageCache.load("special_small_icons")).getWidth() / 4;
        this.itemIcon = new Sprite(itemTexture, iconSize, iconSize);
        SoftKeyBar footer;
        (footer = new SoftKeyBar()).setTitle(TextTable.get(4), 1);
        footer.setCallback(this);
        this.setFooter(footer);
    }

    public final void setMessage(NetMessage message) {
        // The message must be a MatchResult, or the cast throws ClassCastException.
        this.profile = (MatchResult)message;
        ItemList container;
        (container = this.getContainer()).clear();
        // Resets the viewport's value to 0 along with clearing the rows.
        container.getViewport().setWholeValue(0);
        RivalRecord record = this.profile.getGameDef();
        this.getFooter().clearEntries();
        // Replaces any earlier footer entries with a single one whose id 3 is the case onStop
        // handles.
        this.getFooter().addEntry(TextTable.get(163), 3);
        this.addIconText(this.profile.getTitle(), this.menuIcon, 9);
        boolean headerShown = false;

        if (this.profile.isStarted()) {
            // The game id is used as a time in milliseconds; a value of 0 or less gets no schedule
            // row.
            if (this.profile.getGameId() > 0L) {
                String scheduleText;
                scheduleText = DisplayUtils.formatTime(new Date(this.profile.getGameId()));
                this.addLabeledRow(TextTable.get(171), scheduleText, this.itemIcon, 14, false);
            }

            String statusLines = TextTable.get(164);
            byte mode = record.getRivalMode();
            byte visibility = record.getRivalItem();
            // Mode 2 adds text 165, and mode 1 adds 166 when the visibility byte is 1 or 167
            // otherwise; other modes leave only text 164.
            if (mode == 2) {
                statusLines = new StringBuffer(String.valueOf(statusLines)).append("\n").append(TextTable.get(165)).toString();
            }
            else if (mode == 1) {
                if (visibility == 1) {
                    statusLines = new StringBuffer(String.valueOf(statusLines)).append("\n").append(TextTable.get(166)).toString();
                }
                else {
                    statusLines = new StringBuffer(String.valueOf(statusLines)).append("\n").append(TextTable.get(167)).toString();
                }
            }

            container.addItem(new TextLayout(statusLines, container.percentOfWidth(100)));
            headerShown = true;
        }
        else if (this.profile.isFinished()) {
            String resultsStatus;
            // A finished result shows text 168 filled with the error description for its version
            // value.
            resultsStatus = TextTable.format(168, ErrorInfo.describeError(this.profile.getVersion()));
            container.addItem(new TextLayout(resultsStatus, container.percentOfWidth(100)));
            headerShown = true;
        }

        // The second argument is true only when neither the started nor the finished block added
        // text.
        this.addLabel(TextTable.get(169), !headerShown);
        this.addLabeledRow(TextTable.get(170), DisplayUtils.formatTime(new Date(this.profile.getStartTime())), this.itemIcon, 15, false);
        this.addLabeledRow(TextTable.get(76), Integer.toString(this.profile.getWins()), this.itemIcon, 12, false);
        this.addLabeledRow(TextTable.get(75), DisplayUtils.formatVersion(this.profile.getLosses()), this.itemIcon, 14, false);

        if (this.profile.hasResults()) {
            // Only special types get the stake row; the bonus and recipient rows follow for any
            // result.
            if (record.isSpecialType()) {
                this.addLabeledRow(TextTable.get(16), DisplayUtils.formatSigned(this.profile.getStake(), true), this.itemIcon, 11, false);
            }

            this.addLabeledRow(TextTable.get(15), Integer.toString(this.profile.getBonus()), this.itemIcon, 10, false);
            // The icon frame of the recipient row comes from MessageStore rather than a fixed
            // number.
            int listId = MessageStore.iconOf(this.profile);
            this.addLabeledRow(TextTable.get(357), Integer.toString(this.profile.getRecipientResult()), this.itemIcon, listId, false);
        }

        // Layout runs once, after every row is added.
        container.arrangeItems();
    }

    public final void activate() {
        super.activate();
        // setMessage must run before the screen is shown; deactivate clears the profile so each
        // showing needs a fresh message.
        if (this.profile == null) {
            throw new Error("setMessage should be invoked before show");
        }
        // Passes the current profile to the handler each time the screen is shown.
        this.game.getHandler().markUnread(this.profile);
    }

    public final boolean deactivate(Screen nextScreen) {
        this.profile = null;
        return super.deactivate(nextScreen);
    }

    public final void onStart(int menuState) {
        if (menuState == 1) {
            InboxWindow inbox;
            (inbox = this.menu.getInboxScreen()).showType(this.profile.getType());
            this.menu.switchScreen(this.menu.getInboxScreen(), 3);
        }
    }

    public final void onUpdate(int actionState) {
        FriendSource source;
        if (actionState == 4) {
            // The focused row is used as a FriendSource; with none focused, the footer shows text
            // 58 instead.
            if ((source = (FriendSource)this.getContainer().getFocusedItem()) != null) {
                Dialog dialog;
                (dialog = SoftKeyBar.getInputField()).setText(TextTable.format(160, source.getFriend().getName()));
                // Button id 8 is the action handled by the branch below, which adds the friend.
                dialog.setButtons(null, 0, TextTable.get(1), 8, TextTable.get(2), -102);
                dialog.setButtonsEnabled(true);
                dialog.setTimeout(0);
                this.getFooter().enterInputMode();
            }
            else {
                this.getFooter().beginInput(TextTable.get(58));
            }
        }
        else if (actionState == 8 && (source = (FriendSource)this.getContainer().getFocusedItem()) != null && source.getFriend().getKind() == 1) {
            // Only friends of kind 1 are added; refresh then re-reads the friend so the row shows
            // its current kind and icon code.
            this.game.getContacts().addRecord(source.getFriend(), 3);
            source.refresh();
            this.getFooter().beginInput(TextTable.get(161));
        }
    }

    public final void onStop(int actionId) {
        switch (actionId) {
        case 3: {
            // Appends to the rows setMessage built, without clearing the container.
            ReportScreen self = this;
            Client client = Client.getInstance();
            ItemList container = self.getContainer();
            RivalRecord rule;
            byte mode = (rule = self.profile.getGameDef()).getRivalMode();
            // Clears the footer entries, including the id-3 entry setMessage added.
            self.getFooter().clearEntries();
            self.addLine(TextTable.get(172));
            Labeled level = client.getLevelOf(rule);
            self.addLabeledRow(TextTable.get(66), level.getLabel(), self.itemIcon, -1, false);
            HelpTopic game = client.getGameByName(rule.getName());
            self.addLabeledRow(TextTable.get(61), game.getTitle(), self.itemIcon, -1, false);
            // The stake entry is looked up by the level index derived from the rule's rating.
            NumberEntry detail = client.getStakeByType(InputValidator.indexOfLevel(rule.getRating()));
            self.addLabeledRow(TextTable.get(62), detail.getLabel(), self.itemIcon, -1, false);
            self.addLabeledRow(TextTable.get(173), Integer.toString(self.profile.getRank()), self.itemIcon, -1, false);

            if (mode == 2) {
                self.addLabeledRow(TextTable.get(175), Integer.toString(rule.getEntryCount()), self.itemIcon, 1, false);
            }
            if (!self.profile.isStarted()) {
                self.addLabeledRow(TextTable.get(176), Integer.toString(self.profile.getTopResults()), self.itemIcon, 16, false);
            }
            if (rule.isSpecialType()) {
                if (self.profile.hasResults()) {
                    self.addLabeledRow(TextTable.get(179), DisplayUtils.formatSigned(self.profile.getTopScore(), true), self.itemIcon, 11, false);
                }
                self.addLine(TextTable.get(180));
                // The rating is shown negated, as a signed amount.
                self.addLabeledRow(TextTable.get(181), DisplayUtils.formatSigned(-rule.getRating(), true), self.itemIcon, 11, false);
                if (self.profile.hasResults()) {
                    self.addLabeledRow(TextTable.get(182), DisplayUtils.formatSigned(self.profile.getBalance(), true), self.itemIcon, 11, false);
                    self.addLabeledRow(TextTable.get(184), DisplayUtils.formatSigned(self.profile.getStake(), true), self.itemIcon, 11, false);
                }
                else if (self.profile.isStarted()) {
                    // A started result that has no results yet shows a placeholder balance.
                    self.addLabeledRow(TextTable.get(182), "?", self.itemIcon, 11, false);
                }
            }

            // Without results, mode 2 lists the rule's entrant names as numbered rows starting at
            // 1.
            if (!self.profile.hasResults() && rule.getRivalMode() == 2) {
                self.addLine(TextTable.get(66));
                int index = 0;
                while (index < rule.getEntryCount()) {
                    String name = rule.getEntry(index);
                    IconListItem item;
                    (item = new IconListItem(index + 1, Buddy.find(name), container.percentOfWidth(100))).setAnchor(4);
                    container.addItem(item);
                    ++index;
                }
            }
            else if (self.profile.hasResults()) {
                self.addLine(TextTable.get(185));
                int index = 0;
                while (index < self.profile.getResultCount()) {
                    // Each result row is built from five per-index values of the profile.
                    int flags = self.profile.getResultFlags(index);
                    String player = self.profile.getResultName(index);
                    double value = self.profile.getResultScore(index);
                    int score = self.profile.getResultRank(index);
                    int count = self.profile.getResultHits(index);
                    ListItemPanel panel;
                    (panel = new ListItemPanel(flags, Buddy.find(player), rule.isSpecialType(), value, score, count, container.percentOfWidth(100))).setAnchor(4);
                    container.addItem(panel);
                    ++index;
                }

                // When the recipient is not among the listed results, a separate row for it is
                // added after them.
                if (!self.profile.hasRecipient()) {
                    // A gap marker appears only when the recipient result is above 6; for 9 the
                    // gap value is 4 and it shows, for 6 it is 1 and it does not.
                    int gapRank = self.profile.getRecipientResult() - 5;
                    if (gapRank > 1) {
                        TextWidget gap;
                        (gap = new TextWidget("...", container.percentOfWidth(100))).setAlign(2);
                        container.addItem(gap);
                    }
                    int other = self.profile.getRecipientResult();
                    String otherName = self.profile.getRecipient();
                    double otherScore = self.profile.getStake();
                    int otherRank = self.profile.getWins();
                    int otherCount = self.profile.getLosses();
                    // The recipient row reuses the stake, wins and losses fields as its score,
                    // rank and count.
                    container.addItem(new ListItemPanel(other, Buddy.find(otherName), rule.isSpecialType(), otherScore, otherRank, otherCount, container.percentOfWidth(100)));
                }
            }
        }
        }
    }
}
