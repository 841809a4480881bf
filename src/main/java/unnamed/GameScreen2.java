/*
 * Runs a timed puzzle mini-game on a 4x4 grid. The constructor loads the level's card and piece
 * sheets, makes three tinted copies of the piece sheet, and sets up the input bar, the timer bar
 * and five sliding banners. onShow starts the board, centers the grid and spawns one moving
 * particle for each occupied cell. update runs the countdown, fills the input bar once per round
 * and ticks the particle movers. handleKey records each digit key as a board step, starts banners
 * and respawns the grid, and paintContent draws the streak, the particles and any running banner
 * below the header.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** UI component for a puzzle with a single grid. */
public class GameScreen2 extends MiniGameScreen {
  /** @throws java.lang.Error if consumer does not match an entry in the levels table. */
  public GameScreen2() {
    addChild(new ColorPanel(0xFFFFFFFF));
    board = new PuzzleBoard();
    profile = GameEngine.get();
    Client client = Client.getInstance();
    levelInfo = client.getGameByClass(getClass());
    if (levelInfo == null) throw new Error();
    Image cardTemplate = ImageCache.loadImage(
        "attributes", levelInfo.getName());    
    // The card sheet is cut into four square frames across, so a 200-pixel-wide sheet gives 50x50
    // cells; the piece sheet is cut at the same size.
    cellWidth = cardTemplate.getWidth() / 4;
    cellHeight = cellWidth;
    cardSprite = new Sprite(cardTemplate, cellWidth, cellHeight);
    Image pieceTemplate = ImageCache.loadImage(
        "attributes_drafts", levelInfo.getName());
    draftSprite = new Sprite(pieceTemplate, cellWidth, cellHeight);
    // One sprite for each tint, chosen later by a piece's second value, which must then be 0 to 2.
    tintedFrames = createTintedFrames(pieceTemplate, cellWidth, cellHeight);
    inputBar = new SpriteSlotPanel(this, cellWidth, cellHeight);
    inputBar.setLabel("0..9 ?", false);
    addChild(inputBar);
    addChild(
        new TimerBar(this, 30000));
    getFooter().dismiss(false);
    update();
    Image charStrip = ImageCache.load("special_chars");
    // The special characters strip holds three frames side by side; paintContent uses frame 1 as
    // the streak marker.
    int statusSize = charStrip.getWidth() / 3;
    int statusHeight = charStrip.getHeight();
    charSprite = new Sprite(charStrip, statusSize, statusHeight);
    Image streakImage = ImageCache.load("rewards");
    rewardWidth = streakImage.getWidth();
    // The rewards image is a vertical strip of five full-width frames; paintContent uses frames 0
    // to 4 for rewardIn, rewardOut, dropIn, swipeLeft and swipeRight.
    rewardHeight = streakImage.getHeight() / 5;
    rewardSprite = new Sprite(streakImage, rewardWidth, rewardHeight);
    // Centers a banner horizontally, e.g. screen 240 and banner 160 give 40.
    int rewardOffset = (screenWidth - rewardWidth) / 2;
    // The animator's value is the banner's x: from just off the left edge to the center over 500,
    // held at the center for 300, then out past the right edge; rewardOut mirrors this from the
    // right.
    rewardIn = new ComplexAnimator();
    rewardIn.addFadeIn(-rewardWidth, rewardOffset, 500);
    rewardIn.addBlink(rewardOffset, 300);
    rewardIn.addFadeOut(rewardOffset, screenWidth, 500);
    addChild(rewardIn);
    rewardOut = new ComplexAnimator();
    rewardOut.addFadeIn(screenWidth, rewardOffset, 500);
    rewardOut.addBlink(rewardOffset, 300);
    rewardOut.addFadeOut(rewardOffset, -rewardWidth, 500);
    addChild(rewardOut);
    dropIn = new ComplexAnimator();
    dropIn.addPulse(screenWidth, -rewardWidth, 500);
    addChild(dropIn);
    // The swipe banners enter and then stay at the center for 3000 with no exit step; onHide
    // restarts them.
    swipeLeft = new ComplexAnimator();
    swipeLeft.addFadeIn(-rewardWidth, rewardOffset, 500);
    swipeLeft.addBlink(rewardOffset, 3000);
    addChild(swipeLeft);
    swipeRight = new ComplexAnimator();
    swipeRight.addFadeIn(screenWidth, rewardOffset, 500);
    swipeRight.addBlink(rewardOffset, 3000);
    addChild(swipeRight);
  }

  public void onShow(long now, int w) {
    super.onShow(now, w);
    try {
      // The profile's start time becomes the session's reference time and now is passed as the
      // random seed; a failure is reported through showError instead of being thrown.
      board.start(profile.getStartTime(), now);
    } catch (Exception error) {
      GameEngine.get().showError(null, error);
    }
    // The gap is 1% of the shorter side, and the grid is four cells plus three gaps; with min side
    // 240, cell 50 and screen width 240, the gap is 2, the width 206 and offsetX (240-206)/2 = 17.
    int optionSpace = Client.getInstance().getMinSide() / 100;
    int optionWidth = (cellWidth << 2) + (optionSpace * 3);
    int optionHeight = (cellHeight << 2) + (optionSpace * 3);
    offsetX = (screenWidth - optionWidth) / 2;
    offsetY = (screenHeight - optionHeight) / 2;
    stepX = cellWidth + optionSpace;
    stepY = cellHeight + optionSpace;
    particleCount = 0;
    // Sixteen fresh buckets, one for each cell of the grid.
    for (int i = 0; i < particles.length; ++i) {
      particles[i] = new Bucket(this);
    }
    resetInput();
    spawnParticles();
  }

  public void update(long ms) {
    super.update(ms);
    // Time runs only in board state 1; after onHide ends the session the state changes and later
    // updates return here.
    if (board.getState() != 1) return;
    elapsed += (int) ms;
    // The time left comes from the board and the profile's start time, not from the elapsed
    // counter above.
    int livesLeft = board.getTimeLeft(board.toElapsed(profile.getStartTime()));
    getProgressBar().setValue(livesLeft);
    if (livesLeft <= 0) {
      onHide(false);
    }
    // spawnParticles sets STATE_INTRO, so the first update of a round loads the current piece into
    // the input bar once and then allows digit keys.
    switch (state) {
    case STATE_INTRO:
      state = STATE_INPUT;
      IntTriple piece = board.getCurrentPiece();
      // A first value of 4 or more is shown as draft frame first-4 with card frame 0 over it in
      // the same slot, e.g. 5 gives draft frame 1 and the cover; second values of 3 or more use
      // tint second-3 the same way.
      boolean hideA = (piece.first >= 4);
      inputBar.addSprite(0, draftSprite, hideA ? (piece.first - 4) : piece.first, false);
      if (hideA) inputBar.addSprite(0, cardSprite, 0, false);
      boolean hideB = (piece.second >= 3);
      inputBar.addSprite(1, tintedFrames[hideB ? (piece.second - 3) : piece.second], 4, false);
      if (hideB) inputBar.addSprite(1, cardSprite, 0, false);
      // -1 means no card symbol; other values use card frame third+1, since frame 0 is the cover.
      if (piece.third != -1) {
        inputBar.addSprite(2, cardSprite, piece.third + 1, false);
      }
      inputBar.refreshLayout();
      inputBar.startHold(5000);
      break;
    }
    // pendingQueue gives each particle's x and readyQueue its y.
    for (int i = 0; i < particleCount; ++i) {
      particles[i].pendingQueue.tick(ms);
      particles[i].readyQueue.tick(ms);
    }
  }

  private void spawnParticles() {
    state = STATE_INTRO;
    particleCount = 0;
    IntTriple data;
    // r scales with stepX and c with stepY, so r picks the column and c the row; occupied cells
    // fill the buckets in scan order.
    for (int r = 0; r < 4; ++r) {
      for (int c = 0; c < 4; ++c) {
        data = board.pieceAt(r, c);
        if (data == null) continue;
        Bucket particle = particles[particleCount];
        // Grid pieces may not use the covered values that the current piece allows.
        if (data.second >= 3) throw new Error();
        if (data.first >= 4) throw new Error();
        particle.right = offsetX + (r * stepX);
        particle.depth = offsetY + (c * stepY);
        // Each piece starts off its cell by (r/1.5 - 1) times two-thirds of the larger screen
        // side: column 0 by -1, columns 1 and 2 by -1/3 and +1/3, column 3 by +1; with a larger
        // side of 320 the offset is 213.
        float centerX = (r / 1.5f) - 1;
        float centerY = (c / 1.5f) - 1;
        int offset = (Math.max(
            particle.owner.screenWidth, particle.owner.screenHeight) * 2) / 3;
        particle.pos = particle.right + (int) (centerX * offset);
        particle.left = particle.depth + (int) (centerY * offset);
        
        particle.index = data.second;
        particle.count = data.first;
        if (data.third != -1) {
          particle.slot = data.third + 1;
        }
        else particle.slot = -1;
        // Both movers ease from the start position to the cell over 300.
        particle.pendingQueue.startEaseOutAndPlay(
            particle.pos, particle.right, 300);
        particle.readyQueue.startEaseOutAndPlay(
            particle.left, particle.depth, 300);
        ++particleCount;
      }
    }
  }

  /**
   * Drops every particle so nothing is drawn on the grid until spawnParticles refills it.
   */
  private void resetInput() {
    inputBar.clearSprites();
    particleCount = 0;
  }

  /**
   * updateElapsed ends the session and fixes its elapsed time, then the two end banners start.
   */
  protected final void onHide(boolean activate) {
    super.onHide(activate);
    board.updateElapsed(profile.getStartTime());
    swipeLeft.restart();
    swipeRight.restart();
  }

  protected final void onUnload() {
    super.onUnload();
  }

  public final boolean handleKey(KeyEvent event) {
    if (super.handleKey(event)) return true;
    if (board.getState() != 1) return false;
    int typed = -1;
    // Only event type 1 gives a digit, and mappedCode minus '0' must fall in 0 to 9.
    if (event.eventType == 1) {
      typed = event.mappedCode - '0';
    }
    if (typed >= 0 && typed <= 9) {
      // During STATE_INTRO a digit is consumed without being recorded.
      if (state != STATE_INPUT) return true;
      try {
        board.recordStep(board.toElapsed(event.timestamp), (short) typed);
      } catch (Exception error) {
        GameEngine.get().showError(null, error);
      }
      // The progress bar animates by the change from the step just recorded.
      getProgressBar().startAnimation(board.getLastDelta());
      if (board.isBonus()) {
        rewardIn.restart();
        rewardOut.restart();
      }
      // A miss starts dropIn unless it is already running, so quick misses do not restart it.
      if (!board.isMatched() && !dropIn.isRunning()) {
        dropIn.restart();
      }
      // Starts a new round: STATE_INTRO is set again so the next update loads the next piece.
      resetInput();
      spawnParticles();
      return true;
    }
    return false;
  }

  public final void onUpdate(int action) {
    super.onUpdate(action);
  }
  
  protected final void paintContent(Graphics g) {
    g.translate(0, headerHeight);
    // State 0 means no session has started, so the grid and streak are skipped.
    if (board.getState() != 0) {
      for (int s = 0; s < 3; ++s) {
        // Up to three markers show the streak; all three show while rewardIn runs.
        if (s < board.getStreak() || rewardIn.isRunning()) {
          charSprite.setFrame(1);
          charSprite.setPosition(s * charSprite.getWidth(), 0);
          charSprite.paint(g);
        }
      }
      Sprite imageStrip;
      for (int i = 0; i < particleCount; ++i) {
        Bucket bucket = particles[i];
        imageStrip = bucket.owner.tintedFrames[particles[i].index];
        imageStrip.setPosition(bucket.pendingQueue.getValue(), bucket.readyQueue.getValue());
        imageStrip.setFrame(particles[i].count);
        imageStrip.paint(g);
        // A slot of -1 means the particle has no card symbol over it.
        if (particles[i].slot >= 0) {
          particles[i].owner.cardSprite.setPosition(bucket.pendingQueue.getValue(), bucket.readyQueue.getValue());
          particles[i].owner.cardSprite.setFrame(bucket.slot);
          particles[i].owner.cardSprite.paint(g);
        }
      }
    }
    // Draw certain overlays above foreground scene, if necessary:
    if (rewardIn.isRunning()) {
      rewardSprite.setFrame(0);
      rewardSprite.setPosition(rewardIn.getValue(), 0);
      rewardSprite.paint(g);
    }
    // rewardOut and swipeRight are drawn one banner height down, and dropIn at the bottom edge.
    if (rewardOut.isRunning()) {
      rewardSprite.setFrame(1);
      rewardSprite.setPosition(rewardOut.getValue(), rewardHeight);
      rewardSprite.paint(g);
    }
    if (dropIn.isRunning()) {
      rewardSprite.setFrame(2);
      rewardSprite.setPosition(dropIn.getValue(), screenHeight - rewardHeight);
      rewardSprite.paint(g);
    }
    if (swipeLeft.isRunning()) {
      rewardSprite.setFrame(3);
      rewardSprite.setPosition(swipeLeft.getValue(), 0);
      rewardSprite.paint(g);
    }
    if (swipeRight.isRunning()) {
      rewardSprite.setFrame(4);
      rewardSprite.setPosition(swipeRight.getValue(), rewardHeight);
      rewardSprite.paint(g);
    }

    // Undoes the header shift so the caller's origin is restored.
    g.translate(0, -headerHeight);
  }

  protected final GameSession getRules() { return board; }

  protected final HelpTopic getDefinition() { return levelInfo; }

  /**
   * Multiplies each color channel by the tint's channel over 255 and keeps alpha, e.g. red 200
   * with tint 0x77 gives 200*119/255 = 93.
   */
  private static Sprite[] createTintedFrames(Image base, int width, int height) {
    Sprite[] tinted = new Sprite[3];
    int[] colors = new int[3];
    colors[0] = 0xFFFF7777;
    colors[1] = 0xFF77FF77;
    colors[2] = 0xFF42C2FF;
    int[] pixels;
    Image tintedImage;
    int r, g, b;
    int color;
    pixels = new int[base.getWidth() * base.getHeight()];
    for (int i = 0; i < 3; ++i) {
      // Reloaded on each pass because the previous pass overwrote the shared buffer.
      base.getRGB(pixels, 0, base.getWidth(), 0, 0, base.getWidth(), base.getHeight());
      r = (colors[i] >> 16) & 0xFF;
      g = (colors[i] >> 8) & 0xFF;
      b = colors[i] & 0xFF;
      for (int p = 0; p < pixels.length; ++p) {
        color = pixels[p];
        // Shifting right then left by 24 keeps only the alpha byte in place.
        pixels[p] = (
            (((color >> 24) << 24) +
               (((((color >> 16) & 0xff) * r) / 255) << 16) +
               (((((color >> 8) & 0xff) * g) / 255) << 8) +
               (((color & 0xff) * b) / 255)));
      }
      tintedImage = Image.createRGBImage(pixels, base.getWidth(), base.getHeight(), true);
      tinted[i] = new Sprite(tintedImage, width, height);
    }
    return tinted;
  }

  private PuzzleBoard board;
  private GameEngine profile;
  private HelpTopic levelInfo;
  private SpriteSlotPanel inputBar;
  private int
    state, elapsed;

  /**
   * One bucket per grid cell; particleCount says how many are in use.
   */
  private Bucket[] particles = new Bucket[16];
  private int particleCount = 0;
  private int rewardWidth, rewardHeight;
  private Sprite rewardSprite;
  private Sprite charSprite;

  private ComplexAnimator
    rewardIn, rewardOut, dropIn,
    swipeLeft, swipeRight;

  private static final int
    STATE_INTRO = 1, STATE_INPUT = 2;

  private int
    cellWidth, cellHeight;
  /**
   * Package-visible so buckets can reach it through their owner in paintContent.
   */
  Sprite
    cardSprite;
  private Sprite draftSprite;
  Sprite[] tintedFrames;
  /**
   * offsetX and offsetY are the grid's top-left corner; stepX and stepY are one cell plus the gap.
   */
  int
    offsetX, offsetY, stepX, stepY;
}
