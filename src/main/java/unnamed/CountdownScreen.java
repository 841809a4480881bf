/*
 * Runs a short intro before a mini-game: the game's logo moves in from above the content area and
 * a four-frame counter sprite from below it. The counter then steps through its frames until 3000
 * of game time has passed or a pointer press arrives, and both images move along exit tracks built
 * from their entry tracks. When the exit ends, the game's handler class is instantiated
 * reflectively, given seedValue and keyCount, and switched in. activate loads the images and has
 * update() program the animators that update(long) ticks and paintContent reads.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CountdownScreen extends ListScreen {
    private Client client;
    private HelpTopic definition;
    private Image logo;
    private Sprite counterSprite;
    /**
     * Passed to the new mini-game screen's onShow in phase 2, together with keyCount.
     */
    long seedValue;
    /**
     * Also passed to onShow; deactivate sets it back to 0.
     */
    int keyCount = 0;
    private int logoX;
    private int counterX;
    private int counterFrame;
    private ComplexAnimator logoSlide;
    private ComplexAnimator fadeSlide;
    /**
     * activeSlide and counterTrack are the animators paintContent reads for the logo and counter y
     * positions: the entry pair after activate, the exit pair after startExit.
     */
    private ComplexAnimator activeSlide;
    private ComplexAnimator counterSlide;
    private ComplexAnimator exitSlide;
    private ComplexAnimator counterTrack;
    /**
     * 0 moves in, 1 counts, 2 moves out and opens the game, 3 does nothing further.
     */
    private int phase;
    private long phaseStart;
    private boolean keyPressed;

    public CountdownScreen() {
        super(false);
        this.setBackground(null);
        this.client = Client.getInstance();
        this.logoSlide = new ComplexAnimator();
        this.fadeSlide = new ComplexAnimator();
        this.counterSlide = new ComplexAnimator();
        this.exitSlide = new ComplexAnimator();
    }

    public final void update(long time) {
        super.update(time);
        int elapsed;
        switch (this.phase) {
            case 0:
                // slide in, then start the countdown
                this.logoSlide.tick(time);
                this.counterSlide.tick(time);
                if (this.logoSlide.isRunning()) {
                    return;
                }

                this.phase = 1;
                this.phaseStart = this.game.getStartTime();
                this.counterFrame = 0;
                return;
            case 1:
                elapsed = (int)(this.game.getStartTime() - this.phaseStart);
                // One frame per whole 1000 elapsed, capped at 3: 2500 elapsed gives frame 2,
                // anything from 3000 gives frame 3.
                this.counterFrame = MathUtil.clampInt(elapsed / 1000, 0, 3);
                // A press made while the images were still moving in is still set here, so it ends
                // the count on the first phase 1 update.
                if (this.keyPressed) {
                    this.startExit();
                    return;
                }

                if (elapsed < 3000) {
                    return;
                }

                this.startExit();
                return;
            case 2:
                // slide out, then open the game screen
                this.fadeSlide.tick(time);
                this.exitSlide.tick(time);
                if (this.fadeSlide.isRunning()) {
                    return;
                }

                this.phase = 3;
                this.phaseStart = this.game.getStartTime();
                MiniGameScreen screen = null;

                try {
                    screen = (MiniGameScreen)this.definition.getHandlerClass().newInstance();
                } catch (Exception e) {
                    GameEngine.get().showError(null, e);
                }

                screen.onShow(this.seedValue, this.keyCount);
                this.menu.switchScreen(screen, 2);
            // Phase 2 falls through here once the game screen is switched in; phase 3 has nothing
            // left to do.
            case 3:
            default:
        }
    }

    /**
     * Points paintContent at the exit animators and pins the counter on its last frame, so an
     * early press still shows frame 3 on the way out.
     */
    private void startExit() {
        this.phase = 2;
        this.phaseStart = this.game.getStartTime();
        this.activeSlide = this.fadeSlide;
        this.activeSlide.restart();
        this.counterTrack = this.exitSlide;
        this.counterTrack.restart();
        this.counterFrame = 3;
    }

    /**
     * Centers both images horizontally and stacks them as one vertically centered block with a 5%
     * gap; e.g. contentHeight 200, logo 60 and counter 40 give gap 10, free 90, logoY 45, counterY
     * 115. Each exit track reads its endpoints from the entry track just programmed, so the entry
     * line must come first.
     */
    public final void update() {
        super.update();
        // Nothing to lay out until activate has loaded the logo.
        if (this.logo != null) {
            this.logoX = (this.contentWidth - this.logo.getWidth()) / 2;
            this.counterX = (this.contentWidth - this.counterSprite.getWidth()) / 2;
            int gap = (int)(this.contentHeight * 0.05F);
            int free = this.contentHeight - this.logo.getHeight() - this.counterSprite.getHeight() - gap;
            int logoY = free / 2;
            int counterY = logoY + this.logo.getHeight() + gap;
            this.logoSlide.playFirstFade(0, -this.logo.getHeight(), logoY, 500);
            this.fadeSlide.playFirstSlide(0, this.logoSlide.getLastEnd(), this.logoSlide.getFirstStart(), 500);
            this.counterSlide.playFirstFade(0, this.contentHeight, counterY, 500);
            this.exitSlide.playFirstSlide(0, this.counterSlide.getLastEnd(), this.counterSlide.getFirstStart(), 500);
        }

    }

    public final void activate() {
        super.activate();
        this.definition = this.client.getGameByName(this.game.getStorage().getName());
        this.logo = ImageCache.loadImage("logo", this.definition.getName());
        Image image = ImageCache.load("counter");
        // The counter image holds four square frames side by side, so a 160-pixel-wide strip gives
        // 40x40 frames.
        int frameSize = image.getWidth() / 4;
        this.counterSprite = new Sprite(image, frameSize, frameSize);
        this.phase = 0;
        this.phaseStart = this.game.getStartTime();
        // Layout must run after the images load and before the restarts below, since it programs
        // the animators from the image sizes.
        this.update();
        this.activeSlide = this.logoSlide;
        this.activeSlide.restart();
        this.counterTrack = this.counterSlide;
        this.counterTrack.restart();
        this.keyPressed = false;
        this.counterFrame = 0;
    }

    public final boolean deactivate(Screen next) {
        this.keyCount = 0;
        return super.deactivate(next);
    }

    protected final void paintContent(Graphics g) {
        g.translate(0, this.contentTop);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.contentWidth, this.contentHeight);
        // 20 is Graphics.TOP | Graphics.LEFT, so the logo's top-left corner sits at the animated
        // y.
        g.drawImage(this.logo, this.logoX, this.activeSlide.getValue(), 20);
        this.counterSprite.setPosition(this.counterX, this.counterTrack.getValue());
        this.counterSprite.setFrame(this.counterFrame);
        this.counterSprite.paint(g);
        g.translate(0, -this.contentTop);
    }

    /**
     * Only sets a flag; phase 1 checks it and activate clears it.
     */
    public final boolean onPointerPressed(KeyEvent event) {
        this.keyPressed = true;
        return true;
    }
}
