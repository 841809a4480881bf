package unnamed;

/**
 * Runs when the connection has ended for good: leaves the screens of the online section, which
 * need a session (the home, the inbox and its messages, My account, the new game setup and its
 * lists), for the main menu.
 */
final class ClosedTask implements Runnable {

    private SyncConnection owner;

    ClosedTask(SyncConnection owner) {
        this.owner = owner;
    }

    public final void run() {
        // The check is made when the task runs, against whichever screen is current then.
        ScreenManager screens = SyncConnection.getClient(owner).getScreens();
        Screen current = screens.getCurrent();
        // Any other screen, such as a game in progress, is left as it is.
        if (current instanceof HomeMenu || current instanceof InboxWindow || current instanceof MessageDetailScreen
                || current instanceof StatsScreen || current instanceof NewGameScreen || current instanceof ItemListScreen
                || current instanceof FriendListScreen || current instanceof NameEditScreen) {
            screens.switchScreen(screens.getMainMenu(), 3);
        }
    }
}
