package unnamed;

/**
 * Hands the seed and slot the server sent (event 109) to the play screen waiting to join.
 */
final class ReportTask implements Runnable {

    private SyncConnection owner;
    private final long seed;
    private final int slot;

    ReportTask(SyncConnection owner, long seed, int slot) {
        this.owner = owner;
        this.seed = seed;
        this.slot = slot;
    }

    public final void run() {
        // The slot is the round's key: the pending report stored on event 112 is filed under it.
        SyncConnection.getClient(owner).setRank(slot);
        ScreenManager screens = SyncConnection.getClient(owner).getScreens();
        // The join screen gets the same seed and slot the server sent, after the client has stored
        // the slot.
        screens.getJoinScreen().setPendingRequest(seed, slot);
    }
}
