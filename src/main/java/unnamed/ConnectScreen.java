package unnamed;

import com.zalvedex.client.ImageCache;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Connection screen run as a state machine in update. It moves through states 1 to 5, with each
 * wait timed from stateTime.
 */
public class ConnectScreen extends GameScreen implements StateListener
{
    private SyncConnection model;
    private int state;
    private long stateTime;
    private long pendingId;
    private int pendingSlot;
    private boolean pendingRequest;
    private short errorCode;
    private boolean hasError;
    private RecordPanel statusBox;

    public ConnectScreen()
    {
        Image menuIcons = ImageCache.load("menu_icons");
        int frameSize = menuIcons.getWidth() / 4;
        Sprite iconSprite = new Sprite(menuIcons, frameSize, frameSize);
        model = game.getSceneManager();
        SoftKeyBar footer = new SoftKeyBar();
        footer.setCallback(this);
        setFooter(footer);
        ItemList listView = getContainer();
        addIconText(TextTable.get(102), iconSprite, 5);
        statusBox = new RecordPanel(listView.percentOfWidth(100), listView.percentOfWidth(50));
        listView.addItem(statusBox);
    }

    public final void activate()
    {
        super.activate();
        statusBox.setContent(game.acquireChunk());
        // Every activation restarts at state 1 and clears any pending request data.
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
            long now = game.getStartTime();
            long deadline = stateTime;
            // Waits a little over one second after showing the waiting dialog before contacting
            // the model. The model's deadline is then armed for 30000.
            if (now - deadline > 1000L)
            {
                pendingRequest = false;
                hasError = false;
                model.armDeadline(30000);
                model.sendEntity(game.getStorage());
                stateTime = game.getStartTime();
                state = 3;
            }
            break;
        }
        case 3: 
            // Idle has priority over a pending request, and a pending request over an error. Each
            // branch clears the deadline first.
            if (model.isIdle())
            {
                model.clearDeadline();
                menu.setScreen(menu.getSettingsMenu());
            }
            else if (pendingRequest)
            {
                model.clearDeadline();
                getFooter().exitInputMode(false);
                stateTime = game.getStartTime();
                state = 4;
            }
            else if (hasError)
            {
                model.clearDeadline();
                getFooter().beginInput(ErrorInfo.describeError(errorCode), 4);
                stateTime = game.getStartTime();
                state = 5;
            }
            break;
        case 4: 
        {
            long now2 = game.getStartTime();
            long deadline2 = stateTime;
            // Pauses 300 ms after leaving input mode, then hands the pending id and slot to the
            // splash screen.
            if (now2 - deadline2 > 300L)
            {
                SplashScreen2 next = menu.getSplashScreen();
                long id = pendingId;
                next.seedValue = id;
                int slot = pendingSlot;
                next.keyCount = slot;
                menu.switchScreen(menu.getSplashScreen(), 1);
            }
            break;
        }
        }
    }

    /**
     * Called from outside. The update loop checks this flag only while in state 3.
     */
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
        // Only in the error state, and only for button -100, does the screen go back to the menu.
        if (state == 5 && buttonId == -100)
        {
            menu.setScreen(menu.getProfileScreen());
        }
    }

    public final void onStart(int buttonId)
    {
    }

    public final void onStop(int buttonId)
    {
    }
}
