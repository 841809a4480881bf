package unnamed;

/**
 * Hands the game id and slot the server sent (event 109) to the play screen waiting to join.
 */
final class ReportTask implements Runnable {

    private SyncConnection owner;
    private final long timestamp;
    private final int hash;

    ReportTask(SyncConnection owner, long timestamp, int hash) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.hash = hash;
    }

    public final void run() {
        // The slot is the round's key: the pending report stored on event 112 is filed under it.
        SyncConnection.getClient(owner).setCounter(hash);
        ScreenManager screens = SyncConnection.getClient(owner).getStats();
        screens.getJoinScreen().setPendingRequest(timestamp, hash);
    }
}
