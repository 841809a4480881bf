/*
 * Contract for objects advanced by elapsed time, resettable and polled for running.
 */
package unnamed;

public interface Tickable {
    void tick(long dt);

    void reset();

    boolean isRunning();
}
