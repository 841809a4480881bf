package unnamed;

/**
 * Passes the code of event 113 on to the action page, which shows it as an error.
 */
final class IdCheckTask implements Runnable {

    private SyncConnection owner;
    private final short code;

    IdCheckTask(SyncConnection owner, short code) {
        this.owner = owner;
        this.code = code;
    }

    public final void run() {
        ScreenManager screens = SyncConnection.getClient(owner).getStats();
        screens.getActionPage().setError(code);
    }
}
