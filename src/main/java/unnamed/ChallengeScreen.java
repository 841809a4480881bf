package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.Client;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;

/**
 * Details screen of a received game message
 */
public class ChallengeScreen extends MessageDetailScreen implements StateListener {
     
    /**
     * Menu item icons
     */
    private Sprite menuIcons = null;
    
    /**
     * Status icons
     */
    private Sprite statusIcons = null;
    
    /**
     * Associated data
     */
    private GameSaveData item = null;
    
    /**
     * Time left until expiry
     */
    private TextWidget timeLabel;
    
    /**
     * Time of the last refresh of the time label
     */
    private long lastRefresh;

    /**
     * Creates the screen and its softkey footer
     */
    public ChallengeScreen() {
        // Load images
        Image icons = ImageCache.load("menu_icons");
        // Icon sheets are four frames wide, and the frames are square.
        int size = icons.getWidth() / 4;
        // Each frame is size by size pixels. For example, a 64-pixel-wide sheet gives 16-pixel
        // frames.
        menuIcons = new Sprite(icons, size, size);

        icons = ImageCache.load("special_small_icons");
        size = icons.getWidth() / 4;
        statusIcons = new Sprite(icons, size, size);
        
        SoftKeyBar footer = new SoftKeyBar();
        footer.setTitle(TextTable.get(4), 1);
        // This entry raises code 4, which onStop handles by loading this message's game into the
        // shared rival record.
        footer.addEntry(TextTable.get(65), 4);
        // Footer key presses arrive in onStart, onUpdate and onStop of this screen.
        footer.setCallback(this);
        setFooter(footer);
    }

    /**
     * Sets the message to show and fills the list
     *
     * @param item message to show
     */
    public void setMessage(final NetMessage item) {
        // The message must be a GameSaveData, otherwise this cast throws.
        this.item = (GameSaveData)item;
        
        Client client = Client.getInstance();
        RivalRecord rec = this.item.getGameDef();

        // Setup the list
        ItemList items = getContainer();
        items.clear();
        // Resets to the top, since the same screen is reused for each message.
        items.getViewport().setWholeValue(0);

        // Add basic item data
        addIconText(this.item.getTitle(), menuIcons, 8);

        // Add a title line
        addLabel(TextTable.get(155), true);
         
        // Add the time until expiration
        timeLabel = addLabeledRow(TextTable.get(340),
                                    "", statusIcons, 15, false);
        // The label keeps this red color through later refreshes. setText on it carries no tags
        // and no flags, so the color is not reset.
        timeLabel.setTextColor(0xffff0000); // Red
        // This call must come after timeLabel is created, since refreshTime writes into it and
        // reads item.
        refreshTime();

        // getValidUntil is a time in milliseconds, as the Date constructor expects.
        final String ftime = DisplayUtils.formatTime(new Date(this.item.getValidUntil()));
        addLabeledRow(TextTable.get(157), ftime, statusIcons, 14, false);
                
        // Add the gameType name
        final HelpTopic game = client.getGameByName(rec.getName());
        final String gameName = game.getTitle();
        addLabeledRow(TextTable.get(61), gameName, statusIcons, -1, false);

        // Add the rating for type 3 games
        if (rec.getType() == 3) {
            // Shown negated here but unnegated in the confirmation text under onStop.
            final String rating = DisplayUtils.formatSigned(-rec.getRating(), true);
            addLabeledRow(TextTable.get(181), rating, statusIcons, 11, false);
        }

        // Add the message score for type 3 games
        if (rec.getType() == 3) {
            final String score = DisplayUtils.formatSigned(this.item.getPrize(), true);
            addLabeledRow(TextTable.get(158), score, statusIcons, 11, false);
        }
        
        // Add label
        addLine(TextTable.get(159));

        // Add all names
        for (int i = 0; i < this.item.getCount(); i++) {
            // Names are read by index from 0 to getCount() - 1.
            final String name = this.item.getName(i);
            
            // The entries are numbered from 1. A name that Buddy.find cannot resolve is passed on as
            // returned.
            IconListItem entry = new IconListItem(i + 1, Buddy.find(name),
                items.percentOfWidth(100));
            entry.setAnchor(5);
            items.addItem(entry);
        }
        
        // Lay out items
        items.arrangeItems();
    }
    
    /**
     * Updates the time displayed before this message expires
     */
    private void refreshTime() {
        // Both times are in milliseconds. For example, 90500 ms left gives 90 s, and -1500 ms
        // gives -1, which is clamped to 0.
        long delta = item.getValidUntil() - game.getAdjustedTime();
        // Converts to whole seconds and clamps below at 0, so an expired message shows zero rather
        // than a negative time.
        int move = (int) (delta / 1000L);

        if (move < 0) {
            move = 0;
        }
        final String time = DisplayUtils.formatDuration(move);
        timeLabel.setText(time, false);
    }

    /**
     * Updates the time to expiry every half second
     *
     * @param elapsed
     */
    public void update(final long elapsed) {
        super.update(elapsed);
        // Refreshes at most about twice per second. lastRefresh starts at 0, so the first update
        // refreshes at once.
        if ((game.getStartTime() - lastRefresh) > 500) {
            // Stores the time of this refresh, so the next one comes no sooner than 500 ms later.
            lastRefresh = game.getStartTime();
            refreshTime();
        }
    }
    
    /**
     * Activates this page
     */
    public void activate() {
        super.activate();
        if (item == null) {
            // setMessage must run first, because item is read when marking the message read.
            throw new Error("setMessage should be invoked before show");
        }
        
        // This runs on every activation, after the base class has been activated.
        game.getHandler().markUnread(item);
    }
    
    /**
     * Passes the deactivation on to the base class
     *
     * @param next
     * @return
     */
    public boolean deactivate(final Screen next) {
        return super.deactivate(next);
    }
    
    /**
     * Called on start of a handshake, from the state
     *
     * @param code
     */
    public void onStart(final int code) {
        // Code 1 matches the footer title set in the constructor.
        if (code == 1) {
            InboxWindow win = menu.getInboxScreen();
            // Returns to the inbox filtered to this message's category.
            win.showType(item.getType());
            menu.switchScreen(menu.getInboxScreen(), 3);
        }
    }
    
    /**
     * Called on update of a handshake, from the state
     *
     * @param code
     */
    public void onUpdate(final int code) {
        // Code 7 comes from OK in the confirmation dialog that onStop opens for type 3 games.
        if (code == 7) {
            game.setSelectedSave(item);
            menu.switchScreen(menu.getJoinScreen(), 2);
        } else if (code == 5) {
            // The cast assumes the selected row is a FriendSource.
            FriendSource src = (FriendSource) getContainer().getFocusedItem();
            // With no focused row there is no friend to offer, so a plain prompt is shown instead.
            if (src != null) {
                Dialog d = SoftKeyBar.getInputField();
                d.setText(TextTable.format(160, src.getFriend().getName()));
                // OK raises code 8, handled below to add the friend.
                d.setButtons(null, 0, TextTable.get(1), 8, TextTable.get(2), -102);
                d.setButtonsEnabled(true);
                d.setTimeout(0);
                getFooter().enterInputMode();
            } else {
                getFooter().beginInput(TextTable.get(58));
            }
        } else {
            if (code == 8) {
                FriendSource src = (FriendSource) getContainer().getFocusedItem();
                if (src != null) {
                    Buddy friend = src.getFriend();
                    // Only buddies of kind 1 are added; for any other kind, nothing happens.
                    if (friend.getKind() == 1) {
                        game.getContacts().addRecord(friend, 3);
                        src.refresh();
                        getFooter().beginInput(TextTable.get(161));
                    }
                }
            }
        }
    }
    
    /**
     * One of the softkeys was pressed
     *
     * @param code
     */
    public void onStop(final int code) {
        switch (code) {
        case 4:
            RivalRecord rec = game.getStorage();
            // The shared rival record is unlocked, overwritten with this message's game and locked
            // again before use.
            rec.unlock(!game.isPlaying());
            rec.copyFrom(item.getGameDef());
            rec.lock();
            
            // Type 3 games ask for confirmation first, and every other type joins straight away.
            if (rec.getType() == 3) {
                final String rating = DisplayUtils.formatSigned(rec.getRating(), false);
                
                final String account = Client.getInstance().getUserName();
                // This local variable hides the game field until the end of this block, so the
                // field is out of reach here. The else branch below uses the field again.
                final String game = TextTable.get(92);
                
                Dialog d = SoftKeyBar.getInputField();
                d.setText(TextTable.format(162, new String[] { account, rating, game }));
                // OK raises code 7, which selects the message and opens the play screen.
                d.setButtons(null, 0, TextTable.get(1), 7, TextTable.get(2), -102);
                d.setButtonsEnabled(true);
                d.setTimeout(0);
                getFooter().enterInputMode();
            } else {
                game.setSelectedSave(item);
                menu.switchScreen(menu.getJoinScreen(), 2);
            }
            break;
        }
    
    }
}
