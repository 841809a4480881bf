/*
 * Turns pointer presses, moves and releases inside a rectangle into press, release, cancel and
 * scroll callbacks on a SelectListener, with kinetic scrolling after the pointer lifts. press
 * starts tracking when the point lies inside the bounds and fires onPress at once. drag adds up
 * movement since the last tick; once the pointer leaves a tolerance square around the start, it
 * switches to dragging and cancels the press. tick, called once per frame, turns that movement
 * into a smoothed velocity, sends whole-pixel scroll steps and, after release, brakes until both
 * velocities reach zero. When the session reports no pointer events, the constructor stops early
 * and tick does nothing.
 */
package unnamed;

import com.zalvedex.client.GameEngine;

public final class DragTracker {
    private static final long PRESS_DELAY = 0L;

    private GameEngine engine;
    private SelectListener listener;
    public boolean enabled = true;
    private int l;
    private int t;
    private int r;
    private int b;
    private long pressTime;
    private long elapsed;
    private int startX;
    private int startY;
    private long pauseTime;
    private long longPressTime;
    private boolean pressed;
    private boolean longPressed;
    private boolean dragging;
    private long lastEventTime;
    private long moveTime;
    private int lastX;
    private int lastY;
    private int totalDx;
    private int totalDy;
    private float velocityX;
    private float velocityY;
    private float carryX;
    private float carryY;
    private float friction;
    private int moveTolerance;

    public DragTracker(SelectListener listener, int x, int y, int width, int height) {
        engine = GameEngine.get();
        supported = engine.getSession().hasPointerEvents();
        if (!supported) return;
        this.listener = listener;
        // Both values scale with the average screen side: a 480 by 800 session gives 640, so
        // friction is 0.0384 and moveTolerance is 32 pixels.
        int screenSize = engine.getSession().getWidth() + engine.getSession().getHeight();
        screenSize /= 2;
        friction = 0.06f * screenSize / 1000f;
        moveTolerance = (int) (0.05f * screenSize);
        setBounds(x, y, width, height);
        dragging = false;
        pressed = false;
        longPressed = false;
        pressTime = 0;
        elapsed = 0;
        startX = 0;
        startY = 0;
        pauseTime = 0;
        longPressTime = Long.MAX_VALUE;
        lastEventTime = 0;
        moveTime = 0;
        lastX = 0;
        lastY = 0;
        totalDx = 0;
        totalDy = 0;
        velocityX = 0;
        velocityY = 0;
        carryX = 0;
        carryY = 0;
    }

    private boolean supported;

    public void tick(long dtMillis) {
        if (!supported) return;
        if (this.pressed) {
            // elapsed is measured against the engine's start time, not against the time passed to
            // press.
            elapsed = engine.getStartTime() - pressTime;
            // With PRESS_DELAY at 0 this branch never runs; press fires onPress at once.
            if (PRESS_DELAY > 0 && !longPressed && !dragging && PRESS_DELAY <= elapsed) {
                longPressed = true;
                if (listener != null)
                    listener.onPress(startX - l, startY - t);
            }
            // Cancels a still-pending press once it has been held for longPressTime;
            // Long.MAX_VALUE, as set in the constructor, turns this off.
            if (longPressTime < Long.MAX_VALUE && longPressed
                    && longPressTime <= elapsed) {
                longPressed = false;
                if (listener != null)
                    listener.onCancel(startX - l, startY - t);
            }
        }
        if (dragging) {
            float nvx = velocityX; // ratio dx/dt, new sample
            float nvy = velocityY;
            // moveTime is the time covered by drag calls since the last tick; with none, the
            // previous velocity carries on, except that a pointer held still drops the sample to
            // zero.
            if (moveTime > 0) {
                nvx = (float) totalDx / (float) moveTime;
                nvy = (float) totalDy / (float) moveTime;
            } else if (pressed) { // held still while pressed
                nvx = 0;
                nvy = 0;
            }
            // Moves halfway toward each new sample: a previous 0 and 40 pixels in 20 ms (sample 2)
            // give 1 px/ms.
            velocityX = 0.5f * velocityX + 0.5f * nvx;
            velocityY = 0.5f * velocityY + 0.5f * nvy;
            moveTime = 0;
            totalDx = 0;
            totalDy = 0;
            if (listener != null) {
                // keep the fractional part for the next tick
                carryX += velocityX * dtMillis;
                // Example: velocityY 0.3 and 16 ms give 4.8, so onScroll gets 4 and 0.8 waits; the
                // cast truncates toward zero, so negative motion keeps a negative remainder.
                carryY += velocityY * dtMillis;
                int dx = (int) carryX;
                int dy = (int) carryY;
                carryX -= dx;
                carryY -= dy;
                // Only the vertical step reaches the listener; velocityX is tracked and braked but
                // not sent.
                listener.onScroll(dy);
            }
            if (!this.pressed) { // brake when not pressed anymore
                float dv = -MathUtil.signumFloat(velocityX) * friction;
                float nv = velocityX + dv;
                // A step that would cross zero clamps to zero, so friction 0.0384 against a
                // velocity of 0.02 stops the motion instead of reversing it.
                if (nv * velocityX < 0)
                    nv = 0;
                velocityX = nv;
                dv = -MathUtil.signumFloat(velocityY) * friction;
                nv = velocityY + dv;
                if (nv * velocityY < 0)
                    nv = 0;
                velocityY = nv;
            }
            // Dragging ends only after release and a full stop; while the pointer is held, it
            // stays true even at zero velocity.
            if (!this.pressed && velocityX == 0 && velocityY == 0)
                dragging = false;
        }
    }

    public boolean press(long time, int x, int y) {
        // The bounds test includes all four edges; a press outside returns false and leaves all
        // state untouched.
        if (x < l || x > r || y < t || y > b)
            return false;
        else
            pressed = true;
        // Every press clears motion and carry, so a flick in progress stops at once.
        dragging = false;
        this.pressTime = time;
        elapsed = 0;
        this.startX = x;
        this.startY = y;
        this.totalDx = 0;
        totalDy = 0;
        moveTime = 0;
        velocityX = 0;
        velocityY = 0;
        carryX = 0;
        carryY = 0;
        this.lastX = x;
        this.lastY = y;
        this.lastEventTime = time;
        // With no delay, longPressed marks the press as pending from the start; drag or tick may
        // cancel it, and release reports it.
        if (PRESS_DELAY <= 0) {
            this.longPressed = true;
            if (listener != null)
                listener.onPress(startX - l, startY - t);
        }
        return true;
    }

    public void release(long time, int x, int y) {
        if (!pressed)
            return;
        elapsed = time - pressTime;
        // Running drag first records the final position, so a release beyond the tolerance still
        // becomes a drag and cancels the press before onRelease could fire.
        drag(time, x, y);
        // onRelease fires only for a press not yet cancelled and, like onPress, reports the start
        // point relative to the bounds, not where the pointer lifted.
        if (longPressed) {
            longPressed = false;
            if (listener != null)
                listener.onRelease(startX - l, startY - t);
        }
        pressed = false;
    }

    public void drag(long time, int x, int y) {
        if (!pressed)
            return;
        // The test runs only while not dragging, and either axis alone passing moveTolerance is
        // enough.
        if (!dragging
                && (Math.abs(x - startX) > moveTolerance || Math.abs(y - startY) > moveTolerance)) {
            // Once the pointer moves past the tolerance it becomes a drag, but only when enabled;
            // the pending press is cancelled through onCancel.
            this.dragging = this.enabled;
            if (longPressed) {// cancel longPress
                longPressed = false;
                if (listener != null)
                    listener.onCancel(startX - l, startY - t);
            }
        }
        // Movement and time are added up rather than replaced, so several drag calls between ticks
        // form one sample for tick.
        moveTime += time - lastEventTime;
        totalDx += x - lastX;
        totalDy += y - lastY;
        lastX = x;
        lastY = y;
        lastEventTime = time;
    }

    /**
     * Drops velocity and pending samples but keeps dragging and the carry; after release, the next
     * tick sees zero velocity and ends dragging.
     */
    public void clearMotion() {
        moveTime = 0;
        totalDx = 0;
        totalDy = 0;
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * Right and bottom are x + width and y + height; with the inclusive test in press, x 10 and
     * width 100 accept 10 through 110.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.l = x;
        this.t = y;
        this.r = x + width;
        this.b = y + height;
    }

    public boolean isDragging() {
        return this.dragging;
    }

}
