/*
 * Plays a chain of up to ten Tween objects one after another and exposes the value of whichever
 * tween is current. Callers fill the chain with the add methods or configure fixed slots with the
 * play and set methods, then call restart to begin and tick to advance time. When the current
 * tween stops, tick moves on to the next one and carries the leftover time into it. With looping
 * set it wraps to the start; otherwise it stops at the last tween.
 */
package unnamed;

public final class ComplexAnimator implements Tickable {
    /**
     * This is a fixed array of ten slots, and count marks how many are filled.
     */
    private Tween[] animators;

    private int count;

    private int reserved;

    /**
     * Index of the tween that tick advances and getValue reads.
     */
    private int current;

    private boolean running;

    private boolean looping;

    /**
     * Total time passed to tick since the last restart, added even while the chain is stopped.
     */
    private int elapsed;

    public ComplexAnimator() {
        this.reserved = 0;
        this.running = false;
        this.looping = false;

        this.animators = new Tween[10];
        this.count = 0;
        this.current = 0;
    }

    public final void tick(long l) {
        this.elapsed = (int) (this.elapsed + l);

        if (this.running) {
            int i = 0;
            this.animators[this.current].tick(l);

            if (!this.animators[this.current].running) {
                // The negated remainder is used as time carried past the end of the finished
                // tween.
                i = -this.animators[this.current].getRemaining();
                if (this.looping) {
                    this.current = ((this.current + 1) % this.count);
                    // With looping, whole tweens covered by the carried time are skipped. A carry
                    // of 120 over a next tween of duration 100 moves one step further with 20
                    // left.
                    while (i > this.animators[this.current].getDuration()) {
                        i -= this.animators[this.current].getDuration();
                        this.current = ((this.current + 1) % this.count);
                    }
                } else {
                    this.current += 1;
                    if (this.current >= this.count) {
                        // Past the last tween the index is clamped, so getValue keeps reading the
                        // final tween, and reset stops the chain.
                        this.current = (this.count - 1);
                        reset();
                        return;
                    }
                }

                // Restarting first starts the next tween from its beginning, then the leftover
                // time, never negative, advances it.
                this.animators[this.current].restart();
                this.animators[this.current].tick(Math.max(0, i));
            }
        }
    }

    private void addAnimator(Tween animator) {
        if (this.count > 10) {
            throw new Error("ComplexAnimator array len > MAX_ANIMATORS");
        }
        this.animators[this.count] = animator;
        this.count += 1;
    }

    /**
     * Fills slots up to and including index i with blank tweens, so the play and set methods can
     * configure that slot in place. It does nothing when slot i already exists.
     */
    private void ensureCapacity(int i) {
        if (i < this.count) {
            return;
        }
        for (int j = this.count; j <= i; j++) {
            addAnimator(new Tween());
        }
    }

    public final void addFadeIn(int i, int j, int k) {
        Tween animator = new Tween();
        animator.startEaseOut(i, j, 500);
        addAnimator(animator);
    }

    public final void addFadeOut(int i, int j, int k) {
        Tween animator = new Tween();
        animator.startEaseIn(i, j, 500);
        addAnimator(animator);
    }

    public final void addPulse(int i, int j, int k) {
        Tween animator = new Tween();
        animator.startLinear(i, j, 500);
        addAnimator(animator);
    }

    public final void addBlink(int i, int j) {
        Tween animator = new Tween();
        animator.startLinear(i, i, j);
        addAnimator(animator);
    }

    public final void playFirstFade(int i, int j, int k, int l) {
        ensureCapacity(0);
        this.animators[0].startEaseOut(j, k, 500);
    }

    public final void playFirstSlide(int i, int j, int k, int l) {
        ensureCapacity(0);
        this.animators[0].startEaseIn(j, k, 500);
    }

    public final void playSecondSlide(int i, int j, int k, int l) {
        ensureCapacity(1);
        this.animators[1].startLinear(0, k, l);
    }

    public final void setIndexedHold(int i, int j, int k) {
        ensureCapacity(i);
        this.animators[i].startLinear(j, j, 5000);
    }

    public final void reset() {
        this.running = false;
        if (this.current >= this.count) {
            return;
        }
        this.animators[this.current].reset();
    }

    public final void restart() {
        this.elapsed = 0;
        this.current = 0;

        // Only a non-empty chain is rewound and played, so running stays false after restart when
        // no tweens were added.
        if (this.current < this.count) {
            this.animators[this.current].rewind();
        }

        if (this.current < this.count) {
            this.animators[this.current].play();
            this.running = true;
        }
    }

    public final int getValue() {
        if (this.current >= this.count) {
            return 0;
        }

        return this.animators[this.current].getValue();
    }

    public final int getFirstStart() {
        if (this.count <= 0) {
            return 0;
        }
        return this.animators[0].getStart();
    }

    public final int getLastEnd() {
        if (this.count <= 0) {
            return 0;
        }

        return this.animators[(this.count - 1)].getEnd();
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void setLooping(boolean b) {
        this.looping = b;
    }
}
