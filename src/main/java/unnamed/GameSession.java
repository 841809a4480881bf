package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/** Base for a timed game session: keeps the steps taken with their times,
 *  the score and a seeded random source. */
public abstract class GameSession {
  public GameSession() {
    random = new Random();
    state = 0;
  }

  /** Resets this block and prepares it for further usage. */

  public final void reset() { state = 0; }

  /** Starts a new board. */

  public void start(long referenceTime, long seed) {
    // State 1 means running; updateElapsed sets 3, and isActive also accepts 2.
    state = 1;
    random.setSeed(seed);
    startTime = referenceTime;
    elapsed = score = 0;
    // Both histories are cleared together, because save pairs their entries by index.
    shortHistory.clear(0);
    intHistory.clear(0);
    started = false;
  }

  /** Records a step taken at the given elapsed time. */

  public boolean recordStep(int elapsedMs, short steps) {
    intHistory.append(elapsedMs);
    shortHistory.insert(steps);
    elapsed = elapsedMs;
    return true;
  }

  /** Ends the session; an elapsed time within 100 ms of the duration is snapped to it. */

  public final void updateElapsed(long timeMs) {
    state = 3;
    // Time before the start counts as 0.
    int elapsedMs = Math.max(0, (int)(timeMs - startTime));
    int duration = getDuration();
    // For a 60000 ms duration, anything from 59901 to 60099 becomes exactly 60000.
    if (elapsedMs > duration - 100 && elapsedMs < duration + 100) {
      elapsedMs = duration;
    }
    elapsed = elapsedMs;
  }

  public final int getScore() { return score; }

  public final int getElapsed() { return elapsed; }

  /**
   * Narrowed to int, so times more than about 24 days from the start wrap around.
   */
  public final int toElapsed(long time) { return (int)(time - startTime); }

  public final long getStartTime() { return startTime; }

  public abstract int getDuration();

  /**
   * Format: elapsed, count, then count pairs of int time and short step.
   */
  public final void save(DataOutputStream out) throws IOException {
    out.writeInt(elapsed);
    int count = shortHistory.getSize();
    out.writeInt(count);
    for (int s = 0; s < count; ++s) {
      out.writeInt(intHistory.get(s));
      out.writeShort(shortHistory.get(s));
    }
  }

  /**
   * from is ignored, and the result runs from 1 to to; to of 0 or less gives 1. Integer.MIN_VALUE
   * stays negative after Math.abs.
   */
  public final int randomRange(int from, int to) {
    if (to <= 0) to = 1;
    return 1 + Math.abs(random.nextInt()) % (to - 1 + 1);
  }

  public final int getState() { return state; }

  public final boolean isActive() {
    if (state == 3 || state == 2) return true;
    return false;
  }

  private IntList intHistory = new IntList();
  private ShortList shortHistory = new ShortList();
  private boolean started = false;
  private long startTime;
  private int elapsed;

  protected Random random;
  protected int score;
  protected volatile int state;
}
