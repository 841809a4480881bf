package unnamed;

/**
 * Runs when the connection has ended for good: leaves the online home and inbox, which need a
 * session, for the main menu.
 */
final class ClosedTask implements Runnable {

    private SyncConnection owner;

    ClosedTask(SyncConnection owner) {
        this.owner = owner;
    }

    public final void run() {
        ScreenManager screens = SyncConnection.getClient(owner).getStats();
        BaseScreen2 current = screens.getCurrent();
        if (current instanceof HomeMenu || current instanceof InboxWindow) {
            screens.switchScreen(screens.getGameplayScreen(), 3);
        }
    }
}
