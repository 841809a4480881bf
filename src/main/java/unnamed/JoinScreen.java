/*
 * Screen that joins the server through a small state machine driven by update. activate resets the
 * screen to state 1. update then shows a waiting dialog, sends the join request after a delay, and
 * polls for one of three outcomes. An idle connection leads to the login screen. A pending
 * request, reported through setPendingRequest, goes to the countdown screen after a short pause.
 * An error, reported through setError, is shown until the user presses button -100, which leads to
 * the home menu. The two setters only record values and raise flags; update reads the flags while
 * in state 3.
 */
package unnamed;

import com.zalvedex.client.ImageCache;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class JoinScreen extends ListScreen implements StateListener
{
    private SyncConnection connection;
    /**
     * State 1 opens the dialog, 2 waits before sending, 3 waits for a reply, 4 waits before the
     * countdown, and 5 shows an error; update has no case for 5, so only onUpdate leaves it.
     */
    private int state;
    /**
     * Engine start-time value saved on entering a timed state; the delays in states 2 and 4 are
     * measured from it.
     */
    private long stateTime;
    private long pendingId;
    private int pendingSlot;
    private boolean pendingRequest;
    private short errorCode;
    private boolean hasError;
    private RecordPanel statusBox;

    public JoinScreen()
    {
        Image menuIcons = ImageCache.load("menu_icons");
        // Frames are square and a quarter of the sheet width, so a 64-pixel-wide sheet gives 16x16
        // frames.
        int frameSize = menuIcons.getWidth() / 4;
        Sprite iconSprite = new Sprite(menuIcons, frameSize, frameSize);
        connection = game.getConnection();
        SoftKeyBar footer = new SoftKeyBar();
        footer.setCallback(this);
        setFooter(footer);
        ItemList listView = getContainer();
        addIconText(TextTable.get(102), iconSprite, 5);
        // Both sizes come from the list width: full width, and a height of half the width.
        statusBox = new RecordPanel(listView.percentOfWidth(100), listView.percentOfWidth(50));
        listView.addItem(statusBox);
    }

    public final void activate()
    {
        super.activate();
        statusBox.setContent(game.acquireAdvert());
        // State 1 makes the next update open the waiting dialog; errorCode and the pending values
        // are reset so nothing carries over from a previous visit.
        state = 1;
        errorCode = 100;
        pendingId = 0L;
        pendingSlot = 0;
    }

    public final void update(long dt)
    {
        super.update(dt);
        switch (state)
        {
        case 1: 
        {
            Dialog dialog = SoftKeyBar.getInputField();
            dialog.setButtonsEnabled(false);
            dialog.setTimeout(0);
            dialog.setText(TextTable.get(103));
            getFooter().enterInputMode();
            state = 2;
            stateTime = game.getStartTime();
            break;
        }
        case 2: 
        {
            // Waits a little over one second after showing the waiting dialog before contacting
            // the server. The connection's deadline is then armed for 30000.
            if (game.getStartTime() - stateTime > 1000L)
            {
                // The flags are cleared just before sending, so a result reported before this
                // point is discarded.
                pendingRequest = false;
                hasError = false;
                connection.armDeadline(30000);
                connection.sendJoin(game.getStorage());
                stateTime = game.getStartTime();
                state = 3;
            }
            break;
        }
        case 3: 
            // The checks run in priority order: an idle connection wins over a pending request,
            // and a pending request wins over an error. Each branch clears the deadline before
            // leaving the state.
            if (connection.isIdle())
            {
                connection.clearDeadline();
                menu.setScreen(menu.getLoginScreen());
            }
            else if (pendingRequest)
            {
                connection.clearDeadline();
                getFooter().exitInputMode(false);
                stateTime = game.getStartTime();
                state = 4;
            }
            else if (hasError)
            {
                connection.clearDeadline();
                // The error text comes from errorCode. State 5 then waits for onUpdate.
                getFooter().beginInput(ErrorInfo.describeError(errorCode), 4);
                stateTime = game.getStartTime();
                state = 5;
            }
            break;
        case 4: 
        {
            // Pauses 300 ms after leaving input mode, then hands the pending id and slot to the
            // countdown screen.
            if (game.getStartTime() - stateTime > 300L)
            {
                CountdownScreen next = menu.getCountdownScreen();
                next.seedValue = pendingId;
                next.keyCount = pendingSlot;
                menu.switchScreen(menu.getCountdownScreen(), 1);
            }
            break;
        }
        }
    }

    public final void setPendingRequest(long requestId, int slot)
    {
        pendingId = requestId;
        pendingSlot = slot;
        pendingRequest = true;
    }

    public final void setError(short code)
    {
        errorCode = code;
        hasError = true;
    }

    public final void onUpdate(int buttonId)
    {
        // Only the error state reacts, and only to button id -100.
        if (state == 5 && buttonId == -100)
        {
            menu.setScreen(menu.getHomeMenu());
        }
    }

    public final void onStart(int buttonId)
    {
    }

    public final void onStop(int buttonId)
    {
    }
}
