package unnamed;

/**
 * Posted after event 112, once the "started" report of the round just played is stored. The store
 * already refreshes the inbox counters (ResetTask); the client has no screen for a further notice,
 * so there is nothing left to do on the UI side.
 */
final class SyncTask implements Runnable {

    private SyncConnection owner;

    SyncTask(SyncConnection owner) {
        this.owner = owner;
    }

    public final void run() {
    }
}
