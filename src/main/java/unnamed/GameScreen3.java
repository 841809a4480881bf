/*
 * Drives a timed tile mini-game screen whose progress is kept in a RoundState and read back on
 * every update, key press and paint. After a slide-in, update steps a state machine: pairs of
 * tiles are shown for three seconds, then slide away for a scrolling row of tiles. The row scrolls
 * to the current turn and waits for a digit key that picks one of the offered choices. handleKey
 * records each pick, which either shows a new set of pairs or scrolls straight on to the next
 * turn. Three tweens share the vertical and horizontal offsets that paintContent uses, and five
 * animators carry the reward banners.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;

/**
 * The fields below are filled in once by the constructor, then reset for each round in onShow.
 */
public final class GameScreen3 extends MiniGameScreen {
    /**
     * Values of state, which update steps through as INITIAL or MATCH, then FILLING, FINAL, RESET,
     * SELECT, and back to MATCH or RESET after each key.
     */
    private static final int STATE_INITIAL = 1;
    private static final int STATE_FILLING = 2;
    private static final int STATE_FINAL   = 3;
    private static final int STATE_RESET   = 4;
    private static final int STATE_SELECT  = 5;
    private static final int STATE_MATCH   = 6;

    // left, right, bottom, top left, top right
    private ComplexAnimator leftFlight;
    private ComplexAnimator rightFlight;
    private ComplexAnimator bottomFlight;
    private ComplexAnimator topLeftFlight;
    private ComplexAnimator topRightFlight;
    /**
     * One sprite serves all five flights; paintContent picks frame 0 to 4 to match the flight it
     * draws.
     */
    private Sprite rewardSprite;
    private int rewardWidth;
    private int rewardHeight;

    /**
     * Frame 1 draws a streak light and frame 2 the selection marker under the current tile.
     */
    private Sprite specialSprite;

    // round data
    private SlotGrid tileRow;

    // round state
    private RoundState roundState = new RoundState();

    // common data
    private HelpTopic config;
    private GameEngine engine;

    /**
     * One MathUtil per shown cell, indexed by turn, so the tile at roundState.getTurn() is the one
     * the next key answers.
     */
    private Vector tiles = new Vector();
    /**
     * Milliseconds accumulated since the last startFillPhase; only the FILLING timeout reads it.
     */
    private int elapsed;
    private int state;

    // controls stuff
    private Tween topSlide;
    private Tween middleSlide;
    private Tween bottomSlide;

    private Sprite[] tileSprites;
    private Sprite arrowSprite;

    // fill phase stuff
    private int phase;
    /**
     * Index into tileSprites of the sheet used for answers and choices; onShow sets it to 1, the
     * sheet loaded from "set1".
     */
    private int activeSet;

    /**
     * Top-left corner of the current tile in the scrolling row, before the middleSlide and
     * bottomSlide offsets.
     */
    private int tilesX;
    private int tilesY;
    /**
     * Top-left corner of the centred group of pairs, set by layoutTiles.
     */
    private int gridX;
    private int gridY;

    private int tileGap;

    private int tileWidth;
    private int tileHeight;

    /**
     * Number of pairs held in topFrames and bottomFrames; zero means the last step reported no new
     * cells.
     */
    private int matchCount;
    private int[] topFrames = new int[4];
    private int[] bottomFrames = new int[4];

    /**
     * Throws Error when the client has no HelpTopic registered for this class, because every image
     * sheet below is looked up by its name.
     */
    public GameScreen3() {
        engine = GameEngine.get();

        config = Client
                .getInstance()
                .getGameByClass(this.getClass());
        if (config == null) {
            throw new Error();
        }

        tileSprites = new Sprite[2];

        int i;
        Image image = ImageCache.loadImage("set0", config.getName());
        // Each tile sheet is cut into a 3 by 3 grid, so a 90 by 90 image gives 30 by 30 tiles and
        // nine frames.
        tileWidth = image.getWidth() / 3;
        tileHeight = image.getHeight() / 3;
        tileSprites[0] = new Sprite(image, tileWidth, tileHeight);

        // background
        addChild(new ColorPanel(0xFFFFFFFF));

        // tile controller
        tileRow = new SlotGrid(this, tileWidth, tileHeight);
        addChild(tileRow);

        // timer bar
        addChild(new TimerBar(this, 30000));

        getFooter().dismiss(false);

        // state
        update();

        // Loads "set1" into slot 1; set0 is read earlier because its frame size sizes the
        // SlotGrid.
        for (i = 1; i < 2; i++) {
            image = ImageCache.loadImage("set" + Integer.toString(i), config.getName());
            tileSprites[i] = new Sprite(image, tileWidth, tileHeight);
        }

        image = ImageCache.load("small_arrows");
        // Arrow frames are square, as wide as the sheet is tall.
        int arrowSide = image.getHeight();
        arrowSprite = new Sprite(image, arrowSide, arrowSide);

        image = ImageCache.load("special_chars");
        // The special sheet holds three frames side by side.
        int sw = image.getWidth() / 3;
        int sh = image.getHeight();
        specialSprite = new Sprite(image, sw, sh);

        // top controls tween
        topSlide = new Tween();
        addChild(topSlide);

        // middle controls tween
        middleSlide = new Tween();
        addChild(middleSlide);

        // tiles row tween
        bottomSlide = new Tween();
        addChild(bottomSlide);

        // rewards
        image = ImageCache.load("rewards");
        rewardWidth = image.getWidth();
        // The rewards sheet stacks five frames vertically, one per flight in paintContent.
        rewardHeight = image.getHeight() / 5;
        rewardSprite = new Sprite(image, rewardWidth, rewardHeight);

        int rw = rewardWidth;
        // Horizontal position that centres one reward frame, where the fly-ins stop and blink.
        int midX = (screenWidth - rw) / 2;

        // left flight
        leftFlight = new ComplexAnimator();
        // Fades in from just off the left edge, blinks for 300 ms, then leaves past the right
        // edge.
        leftFlight.addFadeIn(-rw, midX, 500);
        leftFlight.addBlink(midX, 300);
        leftFlight.addFadeOut(midX, screenWidth, 500);
        addChild(leftFlight);

        // right flight
        rightFlight = new ComplexAnimator();
        rightFlight.addFadeIn(screenWidth, midX, 500);
        rightFlight.addBlink(midX, 300);
        rightFlight.addFadeOut(midX, -rw, 500);
        addChild(rightFlight);

        // bottom
        bottomFlight = new ComplexAnimator();
        // Moves from the right edge to just off the left edge in 500 ms.
        bottomFlight.addPulse(screenWidth, -rw, 500);
        addChild(bottomFlight);


        // top left
        topLeftFlight = new ComplexAnimator();
        // These two blink for 3000 ms and are restarted only by onHide.
        topLeftFlight.addFadeIn(-rw, midX, 500);
        topLeftFlight.addBlink(midX, 3000);
        addChild(topLeftFlight);

        // top right
        topRightFlight = new ComplexAnimator();
        topRightFlight.addFadeIn(screenWidth, midX, 500);
        topRightFlight.addBlink(midX, 3000);
        addChild(topRightFlight);
    }

    /**
     * Appends a tile for the cell that roundState shows at the given position; the tile's
     * lastIndex is read later to know whether it has been answered.
     */
    private void addTile(int pos) {
        int value = roundState.getShownCell(pos);
        MathUtil tile = new MathUtil(value);
        tiles.addElement(tile);
    }

    /**
     * Starts the round clock, resets per-round counters and offsets, and queues the first
     * slide-in. A failure to start the round is reported through the engine and the rest of the
     * setup still runs.
     */
    public final void onShow(long elapsed, int param) {
        super.onShow(elapsed, param);

        // check round state
        try {
            roundState.start(engine.getStartTime(), elapsed);
        } catch (Exception e) {
            GameEngine.get().showError(null, e);
        }

        matchCount = 0;
        phase = 0;

        int i;

        activeSet = 1;

        // coords
        tilesX = (screenWidth - tileWidth) / 2;
        // With 240 by 320 and 30-pixel tiles, tilesX is 105 and tilesY is (320 - 60) / 2 = 130.
        tilesY = (screenHeight - (tileWidth << 1)) / 2;

        tileGap = tileWidth / 2;

        // Seeds the row with the first three shown cells.
        for (i = 0; i < 3; i++) {
            addTile(i);
        }

        topSlide.setValue(0);
        middleSlide.setValue(0);
        bottomSlide.setValue(0);

        tileRow.setIcon(tileSprites[activeSet]);

        tileRow.clear();

        // Picks up any cells the round already reported, giving the first set of pairs.
        layoutTiles();

        state = STATE_INITIAL;

        // Pairs slide down into view over 200 ms while the row is held off by slideDistance.
        topSlide.startEaseOutAndPlay(-slideDistance, 0, 200);
        middleSlide.setValue(slideDistance);

        getFooter().setMiddleText(TextTable.get(269), 1);
    }

    /**
     * Advances the round clock and the screen state machine; nothing moves unless roundState is in
     * state 1.
     */
    public final void update(long elapsed) {
        super.update(elapsed);

        if (roundState.getState() != 1)
            return;

        this.elapsed += elapsed;

        // Remaining time drives the progress bar, and reaching zero ends the screen through
        // onHide.
        int currentGameTime = roundState.toElapsed(engine.getStartTime());
        int score = roundState.getRemainingTime(currentGameTime);
        getProgressBar().setValue(score);

        if (score <= 0) {
            onHide(false);
        }

        switch (state) {
        case STATE_INITIAL:
            // Pairs stay on screen until their slide-in ends, then the three-second viewing time
            // starts.
            if (!topSlide.isRunning()) {
                startFillPhase();
            }
            break;

        case STATE_MATCH:
            if (!topSlide.isRunning()) {
                startFillPhase();
            }
            break;

        case STATE_FILLING:
            // After 3000 ms of viewing, the pairs slide out and the row slides in.
            if (this.elapsed > 3000) {
                startFinalPhase();
            }
            break;

        case STATE_FINAL:
            // Once the row is in place, the stored pairs are cleared so layoutTiles starts from an
            // empty set next time.
            if (!middleSlide.isRunning()) {
                int i;
                if (matchCount > 0) {
                    for (i = 0; i < matchCount; i++) {
                        topFrames[i] = bottomFrames[i] = -1;
                    }
                    matchCount = 0;
                }
                resetRound();
            }
            break;

        case STATE_RESET:
            // Choices are offered only when the row has finished scrolling, so keys in earlier
            // states do nothing but get consumed.
            if (!bottomSlide.isRunning()) {
                state = STATE_SELECT;

                final int N = roundState.getChoiceCount();
                for (int i = 0; i < N; i++)
                    tileRow.addItem(roundState.getChoice(i));
            }
            break;

        case STATE_SELECT:
            // nothing here
            break;
        }
    }

    /**
     * Moves to FILLING and restarts the viewing timer.
     */
    private void startFillPhase() {
        state = STATE_FILLING;
        elapsed = 0;
    }

    private void startFinalPhase() {
        state = STATE_FINAL;

        // Both tweens start from their current values so a skip in mid-slide does not jump.
        topSlide.startEaseInAndPlay(topSlide.getValue(), -slideDistance, 200);
        middleSlide.startEaseOutAndPlay(middleSlide.getValue(), 0, 200);

        getFooter().setMiddleText(null, 0);
    }

    /**
     * Scrolls the row so the current turn's tile sits at tilesX; for turn 2 and 30-pixel tiles the
     * target is -60.
     */
    private void resetRound() {
        state = STATE_RESET;

        int index = roundState.getTurn();
        bottomSlide.startLinearAndPlay(bottomSlide.getValue(), -index * tileWidth, 200);
    }

    /**
     * Stores the round's elapsed time and plays the two long reward banners.
     */
    protected final void onHide(boolean shutdown) {
        super.onHide(shutdown);

        roundState.updateElapsed(engine.getStartTime());

        topLeftFlight.restart();
        topRightFlight.restart();
    }

    /**
     * Drops the tiles so the next onShow builds its row from scratch.
     */
    protected final void onUnload() {
        super.onUnload();

        tiles.removeAllElements();
    }

    /**
     * Answers a choice with a digit key; the key is consumed whenever it is in range, even outside
     * SELECT.
     */
    public final boolean handleKey(KeyEvent encoded) {
        if (super.handleKey(encoded))
            return true;

        if (roundState.getState() != 1)
            return false;

        // Only digit keys 1 to the number of choices (at most 6) count; each maps to item number
        // minus one.
        int number = encoded.mappedCode - '0';
        if (number <= 0 || number > roundState.getChoiceCount())
            return false;

        if (state != STATE_SELECT) {
            return true;
        }

        // Turns the pressed number into the cell value the choice stands for.
        int index = roundState.getChoice(number - 1);
        // The tile is fetched before recordStep moves the current index.
        MathUtil tile = (MathUtil)tiles.elementAt(roundState.getTurn());

        try {
            // The step is stamped with the key's own time, turned into round time, and the value
            // is passed as a short.
            roundState.recordStep(roundState.toElapsed(encoded.timestamp), (short)index);
        } catch (Exception e) {
            GameEngine.get().showError(null, e);
        }

        // Marks the answered tile so paintContent draws the choice under it.
        tile.lastIndex = index;
        // Adds the next shown cell to the end of the row.
        addTile(2);

        // The bar flashes the time won or lost by the step just recorded.
        getProgressBar().startAnimation(roundState.getRoundPoints());

        layoutTiles();

        // A bonus plays both side banners at once.
        if (roundState.isBonusAwarded()) {
            leftFlight.restart();
            rightFlight.restart();
        }

        // The bottom flight plays after a wrong answer unless it is already running.
        if (!roundState.isMatched() && !bottomFlight.isRunning()) {
            bottomFlight.restart();
        }

        // New cells from the step send the screen back to showing pairs; otherwise it scrolls
        // straight to the next turn.
        if (matchCount > 0) {
            tileRow.clear();

            state = STATE_MATCH;
            topSlide.startEaseOutAndPlay(topSlide.getValue(), 0, 200);
            middleSlide.startEaseInAndPlay(middleSlide.getValue(), slideDistance, 200);

            getFooter().setMiddleText(TextTable.get(269), 1);
        } else {
            tileRow.clear();
            resetRound();
        }

        return true;
    }

    /**
     * Action 1 skips the rest of the pair viewing and moves straight to the final slide.
     */
    public final void onUpdate(int action) {
        super.onUpdate(action);

        switch (action) {
        case 1:
            if (state == STATE_INITIAL ||
                    state == STATE_FILLING ||
                    state == STATE_MATCH) {
                startFinalPhase();
            }
            break;
        }
    }

    /**
     * Copies newly reported cells into topFrames and bottomFrames and centres them; with none it
     * returns and leaves the previous set and its position in place. The cells are cleared from
     * roundState after copying, so each set is taken once.
     */
    private void layoutTiles() {
        int i;
        int newCells;

        newCells = roundState.getNewCellCount();
        if (newCells > 0) {
            matchCount = roundState.getNewCellCount();
            for (i = 0; i < matchCount; i++) {
                topFrames[i] = roundState.getNewCell(i);
                bottomFrames[i] = roundState.getNewCellValue(i);
            }
            roundState.clearNewCells();
        } else {
            return;
        }

        // Example: two pairs of 30-pixel tiles with a 15-pixel gap give 75 pixels, so on a
        // 240-pixel screen gridX is 82.
        int matchWidth = matchCount * tileWidth;
        int spacing = tileGap * (matchCount - 1);
        int gridWidth = matchWidth + spacing;
        gridX = (screenWidth - gridWidth) / 2;
        gridY = (screenHeight - (tileWidth << 1)) / 2;
    }

    /**
     * Draws below the header: streak lights, the pairs, the scrolling row and then any running
     * reward banners on top.
     */
    protected final void paintContent(Graphics graphics) {
        int i;

        // offset
        graphics.translate(0, headerHeight);

        // Nothing but the banners is drawn before the round has started.
        if (roundState.getState() != 0) {
            // top lights
            int index = roundState.getTurn();
            int rx = 0;
            // Lights are packed from the left; all three show while the left banner runs.
            for (i = 0; i < 3; i++) {
                if (i < roundState.getStreak() || leftFlight.isRunning()) {
                    specialSprite.setFrame(1);
                    specialSprite.setPosition(rx, 0);
                    specialSprite.paint(graphics);
                    rx += specialSprite.getWidth();
                }
            }

            if (state == STATE_INITIAL ||
                    state == STATE_FILLING ||
                    state == STATE_FINAL ||
                    state == STATE_MATCH) {
                // Pairs follow topSlide, so they slide up out of view together.
                graphics.translate(0, topSlide.getValue());

                int ax = gridX;
                int tx = gridX + (tileWidth - arrowSprite.getWidth()) / 2;
                int ty = gridY + tileHeight;
                int by = gridY + tileHeight + arrowSprite.getHeight();
                // Each column draws a set0 tile, an arrow, then the matching answer tile from the
                // active set.
                for (i = 0; i < matchCount; i++) {
                    // top and bottom row
                    tileSprites[0].setPosition(ax, gridY);
                    tileSprites[0].setFrame(topFrames[i]);
                    tileSprites[0].paint(graphics);

                    arrowSprite.setPosition(tx, ty);
                    arrowSprite.setFrame(2);
                    arrowSprite.paint(graphics);

                    tileSprites[activeSet].setPosition(ax, by);
                    tileSprites[activeSet].setFrame(bottomFrames[i]);
                    tileSprites[activeSet].paint(graphics);

                    ax += tileWidth + tileGap;
                    tx += tileWidth + tileGap;
                }

                graphics.translate(0, -topSlide.getValue());
            }

            // The row is hidden during viewing and otherwise follows middleSlide.
            if (state != STATE_FILLING) {
                graphics.translate(0, middleSlide.getValue());

                // top row
                for (i = Math.max(0, index - 1); i < tiles.size(); i++) {
                    // Starts one tile before the current turn, so the last answered tile stays
                    // visible to its left.
                    MathUtil tile = (MathUtil)tiles.elementAt(i);
                    // Adding bottomSlide scrolls the row, so the current tile lands at tilesX and
                    // earlier ones to its left.
                    tileSprites[0].setPosition(tilesX + i * tileWidth + bottomSlide.getValue(), tilesY);
                    tileSprites[0].setFrame(tile.size);
                    tileSprites[0].paint(graphics);
                }

                // arrow
                int ax = tilesX + (tileWidth - arrowSprite.getWidth()) / 2;
                // The arrow stays fixed under tilesX, pointing at whichever tile the scroll has
                // brought there.
                int ay = tilesY + tileHeight;
                arrowSprite.setPosition(ax, ay);
                arrowSprite.setFrame(2);
                arrowSprite.paint(graphics);

                // second row
                int ty = tilesY + tileHeight + arrowSprite.getHeight();
                // Only the previous tile can have an answer below it, and it is drawn only after a
                // choice set its lastIndex.
                for (i = Math.max(0, index - 1); i < index; i++) {
                    MathUtil tile = (MathUtil)tiles.elementAt(i);
                    if (tile.lastIndex != -1) {
                        tileSprites[activeSet].setPosition(tilesX + i * tileWidth + bottomSlide.getValue(), ty);
                        tileSprites[activeSet].setFrame(tile.lastIndex);
                        tileSprites[activeSet].paint(graphics);
                    }
                }

                // The marker appears under the current tile only while a key is awaited.
                if (state == STATE_SELECT) {
                    int sx = tilesX + (tileWidth - specialSprite.getWidth()) / 2;
                    int sy = tilesY + tileHeight + arrowSprite.getHeight();
                    specialSprite.setPosition(sx, sy);
                    specialSprite.setFrame(2);
                    specialSprite.paint(graphics);
                }

                graphics.translate(0, -middleSlide.getValue());
            }
        }

        // Banners are drawn at rows 0, rewardHeight or the bottom edge, with their x taken from
        // their animator.
        if (leftFlight.isRunning()) {
            rewardSprite.setFrame(0);
            rewardSprite.setPosition(leftFlight.getValue(), 0);
            rewardSprite.paint(graphics);
        }

        if (rightFlight.isRunning()) {
            rewardSprite.setFrame(1);
            rewardSprite.setPosition(rightFlight.getValue(), rewardHeight);
            rewardSprite.paint(graphics);
        }

        if (bottomFlight.isRunning()) {
            rewardSprite.setFrame(2);
            rewardSprite.setPosition(bottomFlight.getValue(), screenHeight - rewardHeight);
            rewardSprite.paint(graphics);
        }

        if (topLeftFlight.isRunning()) {
            rewardSprite.setFrame(3);
            rewardSprite.setPosition(topLeftFlight.getValue(), 0);
            rewardSprite.paint(graphics);
        }

        if (topRightFlight.isRunning()) {
            rewardSprite.setFrame(4);
            rewardSprite.setPosition(topRightFlight.getValue(), rewardHeight);
            rewardSprite.paint(graphics);
        }

        // Restores the translation so later painting is not shifted.
        graphics.translate(0, -headerHeight);
    }

    /**
     * Hands the shared round state to the base screen as its rules.
     */
    protected final GameSession getRules() {
        return roundState;
    }

    protected final HelpTopic getDefinition() {
        return config;
    }
}
