/*
 * Animates an int value from a start to an end over a duration, along a linear, ease-in or
 * ease-out curve. Each start method stores the endpoints, computes the curve's coefficients and
 * evaluates the curve at the current elapsed time; the AndPlay forms then rewind to zero and set
 * running. tick adds the frame time while running and evaluates again, snapping to the exact end
 * and setting finished once elapsed reaches the duration; the tick after that clears running.
 * Callers read the result through getValue or getProgress.
 */
package unnamed;

public final class Tween implements Tickable {
    private static final int MODE_EASE_IN = 3;
    private static final int MODE_EASE_OUT = 2;
    private static final int MODE_LINEAR = 0;

    private int mode = MODE_LINEAR;
    private int startValue;
    private int endValue;
    private float current;
    private int elapsed;
    private int duration;
    private float velocity;
    private float acceleration;
    private int distance;
    boolean running = false;
    private boolean finished = false;

    public Tween() {
        this(0);
    }

    public Tween(int value) {
        this.current = value;
        this.startValue = value;
        this.endValue = value;
        this.duration = 0;
        this.distance = 0;
    }

    // Motion setters

    public void startEaseIn(int startValue, int endValue, int durationMillis) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = durationMillis;
        distance = endValue - startValue;
        // For a distance d over T ms the acceleration becomes 2d/T² from rest: 0 to 100 over 10 ms
        // gives 2, so the value is 25 at 5 ms and 100 at 10 ms.
        this.velocity = 2 * distance / (float) duration;
        this.acceleration = velocity / duration;
        this.velocity = 0;
        mode = MODE_EASE_IN;
        // Evaluated at whatever elapsed already holds; startEaseInAndPlay rewinds to zero
        // afterwards.
        updateEaseIn();
    }

    public void startEaseInAndPlay(int from, int to, int timeMillis) {
        startEaseIn(from, to, timeMillis);
        restart();
    }

    public void startEaseOut(int startValue, int endValue, int durationMillis) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = durationMillis;
        this.distance = endValue - startValue;
        // Starts at twice the average speed and slows to zero at the end: 0 to 100 over 10 ms
        // gives a speed of 20 and an acceleration of -2, so the value is 100 - 25 = 75 at 5 ms.
        this.velocity = 2 * distance / (float) duration;
        this.acceleration = -velocity / duration;
        mode = MODE_EASE_OUT;
        updateEaseOut();
    }

    public void startEaseOutAndPlay(int from, int to, int timeMillis) {
        startEaseOut(from, to, timeMillis);
        restart();
    }

    public void startLinear(int startValue, int endValue, int durationMillis) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = durationMillis;
        this.distance = endValue - startValue;
        this.velocity = distance / (float) duration;
        mode = MODE_LINEAR;
        updateLinear();
    }

    public void startLinearAndPlay(int from, int to, int timeMillis) {
        startLinear(from, to, timeMillis);
        restart();
    }

    // Update motion to step time

    private void updateEaseIn() {
        if (elapsed < duration) {
            current = startValue + acceleration * elapsed * elapsed / 2;
        } else {
            // Past the duration the value snaps to the exact end, dropping any rounding left by
            // the curve.
            current = startValue + distance;
            finished = true;
        }
    }

    private void updateEaseOut() {
        if (elapsed < duration) {
            current = startValue + velocity * elapsed + acceleration * elapsed * elapsed / 2;
        } else {
            current = startValue + distance;
            finished = true;
        }
    }

    private void updateLinear() {
        if (elapsed < duration) {
            // All operands are ints, so the division truncates: elapsed 3, distance 10 and
            // duration 4 give 30 / 4 = 7.
            current = startValue + elapsed * distance / duration;
        } else {
            current = startValue + distance;
            finished = true;
        }
    }

    // Time control

    public void reset() {
        running = false;
        finished = false;
    }

    public void restart() {
        rewind();
        play();
    }

    public void play() {
        running = true;
        finished = false;
    }

    public void rewind() {
        elapsed = 0;
        current = startValue;
    }

    public void tick(long dt) {
        // finished was set during the previous tick, so this tick clears running and returns,
        // leaving the end value in place.
        if (finished)
            reset();
        if (!running)
            return;
        // elapsed is an int, so the compound assignment narrows the long step.
        elapsed += dt;
        switch (mode) {
        case MODE_EASE_IN: {
            updateEaseIn();
            break;
        }
        case MODE_EASE_OUT: {
            updateEaseOut();
            break;
        }
        case MODE_LINEAR: {
            updateLinear();
            break;
        }
        }
    }

    // Properties

    public boolean isRunning() {
        return running;
    }

    public int getDuration() {
        return duration;
    }

    public int getRemaining() {
        // Goes negative once elapsed has passed the duration.
        return duration - elapsed;
    }

    public void setValue(int value) {
        // Stops the tween, so later ticks do not overwrite the new value.
        reset();
        current = value;
    }

    public int getValue() {
        // The cast truncates toward zero, so 24.9 reads as 24 and -0.5 as 0.
        return (int) current;
    }

    public int getStart() {
        return startValue;
    }

    public int getEnd() {
        return endValue;
    }

    public float getDelta() {
        return current - startValue;
    }

    /** Returns a value between [0.0f, 1.0f]. */
    public float getProgress() {
        // A zero distance returns 0 instead of dividing by zero.
        if (distance == 0)
            return 0;
        else
            return (current - startValue) / distance;
    }

}
