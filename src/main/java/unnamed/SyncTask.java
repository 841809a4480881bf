package unnamed;

/**
 * Posted after event 112, once the "started" report of the round just played is stored: the
 * end-of-game summary says the result was sent.
 */
final class SyncTask implements Runnable {

    private SyncConnection owner;

    SyncTask(SyncConnection owner) {
        this.owner = owner;
    }

    public final void run() {
        Screen current = SyncConnection.getClient(owner).getScreens().getCurrent();
        // If the player has left the summary screen by now, the answer is dropped.
        if (current instanceof SummaryScreen) {
            ((SummaryScreen) current).showAnswer((short) 0);
        }
    }
}
