package unnamed;

/**
 * Passes the code of event 113 on to the end-of-game summary, or else to the action page, which
 * shows it as an error.
 */
final class IdCheckTask implements Runnable {

    private SyncConnection owner;
    private final short code;

    IdCheckTask(SyncConnection owner, short code) {
        this.owner = owner;
        this.code = code;
    }

    public final void run() {
        ScreenManager screens = SyncConnection.getClient(owner).getScreens();
        // The current screen is checked when the task runs, not when it was created.
        if (screens.getCurrent() instanceof SummaryScreen) {
            ((SummaryScreen) screens.getCurrent()).showAnswer(code);
        } else {
            screens.getActionPage().setError(code);
        }
    }
}
