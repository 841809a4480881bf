/*
 * Plays a timed arithmetic puzzle: each row is a CodeBuilder built from one slot of the rules'
 * operand and answer arrays, and the player types digits into the current row. When a row holds as
 * many digits as its digitCount, advanceEntry verifies it, records the value and time with the
 * rules, starts reward or miss animations, appends a fresh row and scrolls the list up one row.
 * While the rules report state 1, update(long) feeds the remaining time to the progress bar and
 * calls onHide when it runs out, which starts the two closing animations. onUnload empties the
 * rows that onShow refills.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RewardScreen extends MiniGameScreen {
    private MathPuzzleGame rules = new MathPuzzleGame();
    private HelpTopic definition;
    private int cellWidth;
    private int cellHeight;
    private Sprite digitSprite;
    private Sprite specialSprite;
    /**
     * Rows in display order; currentIndex picks the row receiving digits.
     */
    private Vector entries = new Vector();
    private int currentIndex;
    /**
     * Scroll offset in pixels; row currentIndex sits at the centered position once this reaches
     * cellHeight * currentIndex.
     */
    private Tween track;
    /**
     * True while the footer carries the command-11 entry, so showCurrentEntry adds it only once
     * and clears it once.
     */
    private boolean answering;
    private int rewardWidth;
    private int rewardHeight;
    private Sprite rewardSprite;
    private ComplexAnimator leftSlide;
    private ComplexAnimator rightSlide;
    private ComplexAnimator bottomSlide;
    private ComplexAnimator topSlide;
    private ComplexAnimator centerSlide;

    public RewardScreen() {
        this.definition = Client.getInstance().getGameByClass(this.getClass());
        if (this.definition == null) {
            throw new Error();
        }
        this.addChild(new ColorPanel(-1));
        this.addChild(new NumericKeypad(this));
        this.addChild(new TimerBar(this, 30000));
        // Command 10 here is the one onUpdate turns into advanceEntry.
        this.getFooter().setMiddleText(TextTable.get(269), 10);
        super.update();
        Image charsImage = ImageCache.loadImage("chars", this.definition.getName());
        // The chars image is a 4x4 grid of equal cells; paintContent picks cells by digit value
        // and uses cell 15 for the cursor.
        this.cellWidth = charsImage.getWidth() / 4;
        this.cellHeight = charsImage.getHeight() / 4;
        this.digitSprite = new Sprite(charsImage, this.cellWidth, this.cellHeight);
        Image image = ImageCache.load("special_chars");
        this.specialSprite = new Sprite(image, this.cellWidth, this.cellHeight);
        this.track = new Tween(0);
        this.addChild(this.track);
        image = ImageCache.load("rewards");
        this.rewardWidth = image.getWidth();
        // The rewards image stacks five frames vertically, one for each of the five animators
        // below.
        this.rewardHeight = image.getHeight() / 5;
        this.rewardSprite = new Sprite(image, this.rewardWidth, this.rewardHeight);
        // Horizontal position that centers a reward frame; with screenWidth 240 and rewardWidth
        // 100 it is 70.
        int centerX = (this.screenWidth - this.rewardWidth) / 2;
        this.leftSlide = new ComplexAnimator();
        // Enters from just off the left edge to the center over 500, stays at the center for 300,
        // then leaves past the right edge over 500; rightSlide runs the mirror path, and
        // bottomSlide makes a single pass from the right edge to off the left.
        this.leftSlide.addFadeIn(-this.rewardWidth, centerX, 500);
        this.leftSlide.addBlink(centerX, 300);
        this.leftSlide.addFadeOut(centerX, this.screenWidth, 500);
        this.addChild(this.leftSlide);
        this.rightSlide = new ComplexAnimator();
        this.rightSlide.addFadeIn(this.screenWidth, centerX, 500);
        this.rightSlide.addBlink(centerX, 300);
        this.rightSlide.addFadeOut(centerX, -this.rewardWidth, 500);
        this.addChild(this.rightSlide);
        this.bottomSlide = new ComplexAnimator();
        this.bottomSlide.addPulse(this.screenWidth, -this.rewardWidth, 500);
        this.addChild(this.bottomSlide);
        this.topSlide = new ComplexAnimator();
        this.topSlide.addFadeIn(-this.rewardWidth, centerX, 500);
        // topSlide and centerSlide stay at the center for 3000 after entering; onHide restarts
        // them.
        this.topSlide.addBlink(centerX, 3000);
        this.addChild(this.topSlide);
        this.centerSlide = new ComplexAnimator();
        this.centerSlide.addFadeIn(this.screenWidth, centerX, 500);
        this.centerSlide.addBlink(centerX, 3000);
        this.addChild(this.centerSlide);
    }

    public final void update() {
        super.update();
    }

    public final void onShow(long seed, int keys) {
        super.onShow(seed, keys);

        try {
            this.rules.start(this.game.getStartTime(), seed);
        } catch (Exception e) {
            GameEngine.get().showError(null, e);
        }

        // Fills rows from slots 0 to 3 of the rules arrays; entries is expected empty here, which
        // onUnload ensures.
        for(int i = 0; i < 4; ++i) {
            this.addEntry(i);
        }

        this.currentIndex = 0;
        this.track.setValue(0);
        this.showCurrentEntry();
    }

    /**
     * Shows the command-11 footer entry only while the rules are in state 1 and the current row
     * has at least one typed digit; otherwise clears the footer entries.
     */
    private void showCurrentEntry() {
        CodeBuilder entry = null;
        if (this.currentIndex >= 0 && this.currentIndex < this.entries.size()) {
            entry = (CodeBuilder)this.entries.elementAt(this.currentIndex);
        }

        if (this.rules.getState() == 1 && entry != null && entry.count > 0) {
            if (!this.answering) {
                this.getFooter().addEntry(TextTable.get(270), 11);
                this.answering = true;
            }
        } else {
            this.getFooter().clearEntries();
            this.answering = false;
        }

    }

    /**
     * Drops the last typed digit of the current row, then refreshes the footer, whose entry
     * disappears once the row is empty.
     */
    private void commitAnswer() {
        if (this.answering && this.rules.getState() == 1) {
            CodeBuilder entry = (CodeBuilder)this.entries.elementAt(this.currentIndex);
            if (entry.count > 0) {
                entry.count--;
            }

            this.showCurrentEntry();
        }
    }

    public final void update(long time) {
        super.update(time);
        if (this.rules.getState() == 1) {
            // The game clock goes through toElapsed before getRemainingTime; a result of 0 or less
            // ends the round via onHide(false).
            int remaining = this.rules.getRemainingTime(this.rules.toElapsed(this.game.getStartTime()));
            this.getProgressBar().setValue(remaining);
            if (remaining <= 0) {
                this.onHide(false);
            }
        }

    }

    protected final void onHide(boolean flag) {
        super.onHide(flag);
        this.rules.updateElapsed(this.game.getStartTime());
        this.topSlide.restart();
        this.centerSlide.restart();
    }

    protected final void onUnload() {
        super.onUnload();
        // onShow appends four rows without clearing, so they are emptied here.
        this.entries.removeAllElements();
    }

    private void advanceEntry() {
        // The entered value is passed to the rules after verify(), so verify() has to come first.
        CodeBuilder entry = (CodeBuilder)this.entries.elementAt(this.currentIndex);
        entry.verify();

        try {
            this.rules.recordStep(this.rules.toElapsed(this.game.getStartTime()), entry.enteredValue);
        } catch (Exception e) {
            GameEngine.get().showError(null, e);
        }

        // The progress bar animates the points the rules gave for this step.
        this.getProgressBar().startAnimation(this.rules.getLastPoints());
        if (this.rules.isBonusAwarded()) {
            this.leftSlide.restart();
            this.rightSlide.restart();
        }

        // A miss restarts the bottom animation only when it is not already running, so quick
        // repeated misses do not restart it midway.
        if (!this.rules.isLastCorrect() && !this.bottomSlide.isRunning()) {
            this.bottomSlide.restart();
        }

        // Slot 3 again: the list always keeps three rows below the current one, e.g. after two
        // answers there are 6 rows and currentIndex is 2.
        this.addEntry(3);
        ++this.currentIndex;
        // Scrolls over 160 from the present offset to one row further; with cellHeight 30 and
        // currentIndex 2 the target is 60.
        this.track.startLinearAndPlay(this.track.getValue(), this.cellHeight * this.currentIndex, 160);
    }

    public final void onUpdate(int command) {
        super.onUpdate(command);
        if (command == 10) {
            this.advanceEntry();
        }

    }

    public final void onStop(int command) {
        super.onStop(command);
        if (command == 11) {
            this.commitAnswer();
        }

    }

    public final boolean handleKey(KeyEvent event) {
        if (super.handleKey(event)) {
            return true;
        } else {
            if (this.rules.getState() == 1) {
                int digit = -1;
                if (event.eventType == 1) {
                    // character code of a digit key
                    digit = event.mappedCode - 48;
                }

                CodeBuilder entry;
                // Codes other than '0' to '9', and all non-type-1 events, fall outside 0-9 and
                // skip this branch.
                if (digit >= 0 && digit <= 9) {
                    (entry = (CodeBuilder)this.entries.elementAt(this.currentIndex)).addDigit((byte)digit);
                    // Once the row holds at least digitCount typed digits it is answered at once,
                    // with no confirm key.
                    if (entry.digitCount <= entry.count) {
                        this.advanceEntry();
                    }

                    this.showCurrentEntry();
                    return true;
                }

                if (event.mappedCode == 203) {
                    this.commitAnswer();
                }
            }

            return false;
        }
    }

    protected final void paintContent(Graphics g) {
        g.translate(0, this.headerHeight);
        // baseY centers one row vertically; each row is drawn at baseY + row * cellHeight minus
        // the scroll offset and skipped when that would leave the screen.
        int baseY = (this.screenHeight - this.cellHeight) / 2;
        // Typed digits start at a column four cells from the right edge, with the fixed part
        // right-aligned to it: screenWidth 240, cellWidth 20 and codeLength 3 put the first frame
        // at x 100.
        int right = this.screenWidth - (this.cellWidth << 2);

        for(int row = 0; row < this.entries.size(); ++row) {
            int rowY;
            if ((rowY = baseY + row * this.cellHeight - this.track.getValue()) >= 0 && rowY < this.screenHeight - this.cellHeight) {
                CodeBuilder entry = (CodeBuilder)this.entries.elementAt(row);
                int cursorX = right - entry.codeLength * this.cellWidth;
                Sprite digits = this.digitSprite;
                Sprite special = this.specialSprite;
                boolean current = row == this.currentIndex;

                for(int k = 0; k < entry.codeLength; ++k) {
                    digits.setPosition(cursorX, rowY);
                    digits.setFrame(entry.buffer[k]);
                    digits.paint(g);
                    cursorX += digits.getWidth();
                }

                for(int k = 0; k < entry.count; ++k) {
                    digits.setPosition(cursorX, rowY);
                    digits.setFrame(entry.digits[k]);
                    digits.paint(g);
                    cursorX += digits.getWidth();
                }

                if (current) {
                    // input cursor on the active row
                    digits.setPosition(cursorX, rowY);
                    digits.setFrame(15);
                    digits.paint(g);
                    cursorX += digits.getWidth();
                }

                // Finished rows end with a special_chars frame: 1 when matched, 0 otherwise.
                if (entry.finished) {
                    special.setPosition(cursorX, rowY);
                    special.setFrame(entry.matched ? 1 : 0);
                    special.paint(g);
                    cursorX += special.getWidth();
                }
            }
        }

        // Up to three frame-1 marks in the top-left corner for the rules' streak, all three while
        // leftSlide runs.
        for(int i = 0; i < 3; ++i) {
            if (i < this.rules.getStreak() || this.leftSlide.isRunning()) {
                this.specialSprite.setFrame(1);
                this.specialSprite.setPosition(i * this.specialSprite.getWidth(), 0);
                this.specialSprite.paint(g);
            }
        }

        // An underline at least one pixel thick, cellHeight / 8, centered on the bottom edge of
        // the centered row.
        int barHeight = Math.max(this.cellHeight / 8, 1);
        int barY = baseY + this.cellHeight - barHeight / 2;
        g.setColor(Widget.TEXT_COLOR);
        g.fillRect(0, barY, this.screenWidth, barHeight);
        // Each running reward animator draws its own frame at a fixed y: left and top at 0, right
        // and center one frame height down, bottom against the screen's bottom edge.
        if (this.leftSlide.isRunning()) {
            this.rewardSprite.setFrame(0);
            this.rewardSprite.setPosition(this.leftSlide.getValue(), 0);
            this.rewardSprite.paint(g);
        }

        if (this.rightSlide.isRunning()) {
            this.rewardSprite.setFrame(1);
            this.rewardSprite.setPosition(this.rightSlide.getValue(), this.rewardHeight);
            this.rewardSprite.paint(g);
        }

        if (this.bottomSlide.isRunning()) {
            this.rewardSprite.setFrame(2);
            this.rewardSprite.setPosition(this.bottomSlide.getValue(), this.screenHeight - this.rewardHeight);
            this.rewardSprite.paint(g);
        }

        if (this.topSlide.isRunning()) {
            this.rewardSprite.setFrame(3);
            this.rewardSprite.setPosition(this.topSlide.getValue(), 0);
            this.rewardSprite.paint(g);
        }

        if (this.centerSlide.isRunning()) {
            this.rewardSprite.setFrame(4);
            this.rewardSprite.setPosition(this.centerSlide.getValue(), this.rewardHeight);
            this.rewardSprite.paint(g);
        }

        g.translate(0, -this.headerHeight);
    }

    private void addEntry(int index) {
        // One CodeBuilder per rules slot index, taking the kind, three operands and answer stored
        // at that index.
        CodeBuilder entry = new CodeBuilder(this.rules.opKinds[index], this.rules.operandsA[index], this.rules.operandsB[index], this.rules.operandsC[index], this.rules.answers[index]);
        this.entries.addElement(entry);
    }

    protected final GameSession getRules() {
        return this.rules;
    }

    protected final HelpTopic getDefinition() {
        return this.definition;
    }
}
