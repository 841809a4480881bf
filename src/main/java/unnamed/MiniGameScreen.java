package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.zalvedex.client.HelpTopic;

/**
 * Canvas base of the three mini-game screens. Its children are a background, the input models
 * (each takes a strip along the bottom or a column along the right of the play area), the timer
 * bar across the top and the animations it ticks; the soft keys sit in a footer bar. onShow starts
 * a round and onHide marks its end; once the end animations have stopped, the summary follows.
 */
public abstract class MiniGameScreen extends RefreshableScreen implements StateListener
{
    private Background background;
    /**
     * Models in the order added. Each one is laid out in the space the earlier ones left, so this
     * order decides which one gets the full width or height.
     */
    private Vector models = new Vector();
    private Vector tickables = new Vector();
    private TimerBar timerBar;
    private SoftKeyBar footer;
    private boolean ending;

    // The play area below the timer bar: its size, its top and how far the controls slide.
    protected int screenWidth;
    protected int screenHeight;
    protected int headerHeight;
    protected int slideDistance;

    public MiniGameScreen()
    {
        footer = new SoftKeyBar();
        footer.setCallback(this);
    }

    public final void addChild(Background child)
    {
        background = child;
    }

    public final void addChild(GameModel child)
    {
        models.addElement(child);
        // A new model changes the layout, so the next update(time) runs update() again before
        // anything is drawn.
        markDirty();
    }

    public final void addChild(TimerBar child)
    {
        timerBar = child;
        markDirty();
    }

    public final void addChild(Tickable child)
    {
        tickables.addElement(child);
    }

    /**
     * Starts a round: the engine runs without suspending and knows the session to report.
     */
    public void onShow(long seed, int keys)
    {
        game.setGameSession(getRules());
        game.setPlaying(true);
    }

    /**
     * The round is over; the summary follows once the end animations have stopped.
     */
    protected void onHide(boolean shutdown)
    {
        ending = true;
    }

    /**
     * Called when the screen is left.
     */
    protected void onUnload()
    {
    }

    public boolean deactivate(Screen next)
    {
        onUnload();
        return super.deactivate(next);
    }

    /**
     * Lays out the timer bar at the top, the footer at the bottom and the models in the play area
     * left between them, which each model then shrinks.
     */
    public void update()
    {
        super.update();
        // The timer bar must be added before the first layout; update and draw use it without a
        // null check.
        timerBar.setBounds(0, 0, width);
        headerHeight = timerBar.getHeight();
        footer.setBounds(0, 0, width, height);
        screenWidth = width;
        // For example, a 320-pixel canvas with a 20-pixel timer bar and a 30-pixel footer bar
        // leaves 270 pixels of play height.
        screenHeight = height - headerHeight - footer.getBarHeight();
        for (int i = 0; i < models.size(); i++)
        {
            GameModel model = (GameModel) models.elementAt(i);
            // Each model gets the area left by the models before it. A bottom strip then takes its
            // height off that area; any other model takes its width.
            model.setBounds(0, headerHeight, screenWidth, screenHeight);
            if (model.isAlongBottom())
            {
                screenHeight -= model.getReservedHeight();
            }
            else
            {
                screenWidth -= model.getReservedWidth();
            }
        }
        // The slide distance is the play height after all bottom strips have been taken off.
        slideDistance = screenHeight;
        if (background != null)
        {
            background.onSizeChanged(width, height);
        }
    }

    public void update(long time)
    {
        super.update(time);
        // Queued input is handled first, so the ticks and model updates of this frame see its
        // effects.
        canvas.processEvents();
        boolean animating = false;
        for (int i = 0; i < tickables.size(); i++)
        {
            Tickable child = (Tickable) tickables.elementAt(i);
            child.tick(time);
            // Every tickable is ticked even once one is found running. Only when none is running
            // are the end animations over.
            animating |= child.isRunning();
        }
        for (int i = 0; i < models.size(); i++)
        {
            ((GameModel) models.elementAt(i)).update(time);
        }
        timerBar.update(time);
        footer.update(time);
        // The summary comes only after onHide. If nothing is running, it comes on the first frame
        // after onHide.
        if (ending && !animating)
        {
            finish();
        }
    }

    /**
     * Leaves for the summary. A training round, or one played offline, sends nothing.
     */
    private void finish()
    {
        // The flag is cleared first, so finish runs once per round.
        ending = false;
        game.setPlaying(false);
        // Short-circuiting means sendResult is called only for a storage type other than 1 and a
        // connection state of 3; otherwise sent stays false.
        boolean sent = game.getStorage().getType() != 1 && game.getConnectionState() == 3
                && game.getConnection().sendResult(getRules());
        menu.switchScreen(new SummaryScreen(getDefinition(), getRules(), sent), 2);
    }

    public final void draw()
    {
        Graphics g = canvas.getGraphics();
        // A screen left during this frame's update is not drawn again.
        if (dirty || g == null || !active)
        {
            return;
        }
        // This resets any translation left by earlier painting, so the children paint from the
        // canvas origin.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
        if (background != null)
        {
            background.paint(g);
        }
        paintContent(g);
        for (int i = 0; i < models.size(); i++)
        {
            ((GameModel) models.elementAt(i)).draw(g);
        }
        timerBar.paint(g);
        footer.draw(g);
        canvas.flushGraphics();
    }

    /**
     * Draws the play area; the graphics origin is the screen's top left corner.
     */
    protected abstract void paintContent(Graphics g);

    /**
     * Handles a key press; returns true when it is taken, here by the soft keys.
     */
    public boolean handleKey(KeyEvent event)
    {
        return footer.onPointerPress(event);
    }

    public final boolean onPointerPressed(KeyEvent e)
    {
        // Only presses with action 210 are routed as pointer presses; any other press goes to
        // handleKey.
        if (e.action != 210)
        {
            return handleKey(e);
        }
        return forward(4, e);
    }

    public final boolean onPointerReleased(KeyEvent e)
    {
        return forward(6, e);
    }

    public final boolean onPointerDragged(KeyEvent e)
    {
        return forward(5, e);
    }

    // Offers the event to the footer, then to each model, until one takes it.
    private boolean forward(int type, KeyEvent e)
    {
        // Index -1 stands for the footer, so it always gets the event first; the models follow in
        // the order they were added.
        for (int i = -1; i < models.size(); i++)
        {
            Renderable child = i < 0 ? (Renderable) footer : (Renderable) models.elementAt(i);
            // Type 4 is a press, 6 a release, and anything else a drag.
            if (type == 4 ? child.onPointerPress(e) : type == 6 ? child.onPointerRelease(e) : child.onPointerDrag(e))
            {
                return true;
            }
        }
        return false;
    }

    public void onStart(int command)
    {
    }

    public void onUpdate(int command)
    {
    }

    public void onStop(int command)
    {
    }

    public final InputCanvas getCanvas()
    {
        return canvas;
    }

    protected final SoftKeyBar getFooter()
    {
        return footer;
    }

    protected final TimerBar getProgressBar()
    {
        return timerBar;
    }

    protected abstract GameSession getRules();

    protected abstract HelpTopic getDefinition();
}
