package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.ImageCache;

/**
 * "My account": shows the player's stats kept by the client (Client.getPlayerStats). Refresh asks the
 * server for them again (event 101); the answer reaches Client.setPlayerStats on the network thread,
 * which only calls requestRefresh, and the list is rebuilt in update.
 */
public final class StatsScreen extends ListScreen implements StateListener
{
    private Sprite menuIcons;
    private Sprite itemIcons;
    /**
     * Set from the network thread through requestRefresh and read on the update thread, hence
     * volatile.
     */
    private volatile boolean refreshPending = false;

    public StatsScreen()
    {
        Image icons = ImageCache.load("menu_icons");
        // Both icon sheets are four square frames across.
        int size = icons.getWidth() / 4;
        menuIcons = new Sprite(icons, size, size);
        // Same sizing as the menu sheet. A 48-pixel-wide sheet gives 12x12 frames.
        icons = ImageCache.load("special_small_icons");
        size = icons.getWidth() / 4;
        itemIcons = new Sprite(icons, size, size);
        SoftKeyBar footer = new SoftKeyBar();
        footer.setTitle(TextTable.get(4), 1);
        footer.addEntry(TextTable.get(11), 2).setTooltip(TextTable.get(24));
        footer.setCallback(this);
        setFooter(footer);
    }

    /**
     * May be called off the update thread; update applies it on the next tick.
     */
    public final void requestRefresh()
    {
        refreshPending = true;
    }

    public final void activate()
    {
        super.activate();
        // Every activation rebuilds the list from the client's current stats, even with no refresh
        // pending.
        refreshStats();
    }

    public final void update(long time)
    {
        super.update(time);
        if (refreshPending)
        {
            // The rebuild runs here so the container is only touched on the update thread.
            refreshStats();
        }
    }

    private void refreshStats()
    {
        // The flag is cleared before the stats are read. A request arriving during the rebuild
        // then triggers one more rebuild next tick instead of being lost.
        refreshPending = false;
        PlayerStats stats = Client.getInstance().getPlayerStats();
        ItemList container = getContainer();
        // Cleared first, so repeated rebuilds do not stack duplicate rows.
        container.clear();
        addIconText(TextTable.get(28), menuIcons, 4);
        // refreshedAt is taken as milliseconds since the epoch, as java.util.Date expects.
        addLabeledRow(TextTable.get(12), DisplayUtils.formatTime(new Date(stats.refreshedAt)), itemIcons, 14, false);
        addLabeledRow(TextTable.get(13), Integer.toString(stats.credits), itemIcons, 11, false);
        addLabeledRow(TextTable.get(25), Integer.toString(stats.level), itemIcons, -1, false);
        addLabeledRow(TextTable.get(15), Integer.toString(stats.experience), itemIcons, 10, false);
        addLabeledRow(TextTable.get(16), Integer.toString(stats.balance), itemIcons, 11, false);
        addLabeledRow(TextTable.get(17), Integer.toString(stats.changeToday), itemIcons, 11, false);
        addLabeledRow(TextTable.get(18), Integer.toString(stats.lockedFunds), itemIcons, 11, false);
        addLabeledRow(TextTable.get(19), Integer.toString(stats.inGame), itemIcons, 11, false);
        addLabeledRow(TextTable.get(20), Integer.toString(stats.pending), itemIcons, 11, false);
        addLine(TextTable.get(26));
        addLabeledRow(TextTable.get(21), Integer.toString(stats.wins), itemIcons, -1, false);
        addLabeledRow(TextTable.get(22), Integer.toString(stats.losses), itemIcons, -1, false);
        addLabeledRow(TextTable.get(23), Integer.toString(stats.draws), itemIcons, -1, false);
        // Laid out once, after every row has been added.
        container.arrangeItems();
    }

    public final void onStart(int code)
    {
        if (code == 1)
        {
            menu.switchScreen(menu.getHomeMenu(), 3);
        }
    }

    public final void onUpdate(int code)
    {
    }

    public final void onStop(int code)
    {
        // The new stats arrive later through Client.setPlayerStats.
        if (code == 2)
        {
            // The rows stay unchanged until the answer arrives and requestRefresh is called.
            game.getConnection().requestStats();
        }
    }
}
