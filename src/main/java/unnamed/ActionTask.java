/*
 * Runnable that, when run, gives its stored error code to the action page of the owner
 * connection's client screens.
 */
package unnamed;

final class ActionTask implements Runnable {

    private SyncConnection owner;
    private final short code;

    ActionTask(SyncConnection owner, short errorCode) {
        this.owner = owner;
        code = errorCode;
    }

    public final void run() {
        ScreenManager screens = SyncConnection.getClient(owner).getScreens();
        screens.getActionPage().setError(code);
    }
}
