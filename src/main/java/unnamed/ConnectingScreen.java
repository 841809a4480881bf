/*
 * Drives a login or a registration against the server as a small state machine advanced by
 * per-frame update calls. setLogin or setRegistration must come before activate, which throws if
 * the username or password is missing; deactivate clears them again. After a short pause the
 * screen sends a register or login request under a 30 s read deadline and shows a slow-connection
 * warning after 10 s. It then reacts to the outcome: a registration result arriving through
 * setResult, the connection falling back to idle, or the connection reaching state 3. Dialog
 * buttons and the soft key report back through the StateListener callbacks.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ConnectingScreen extends ListScreen
                                    implements StateListener {

    // state constants
    private static final int STATE_LOGGING_IN  = 1;
    private static final int STATE_WAITING     = 2;
    private static final int STATE_REGISTERING = 3;
    private static final int STATE_LOGIN_ERROR = 4;
    private static final int STATE_LOGGED_IN   = 5;
    private static final int STATE_RETHROW     = 6;

    // timings (ms)
    private static final int TIME_START        = 300;
    private static final int TIME_WARNING      = 10000;
    private static final int TIME_READ_TIMEOUT = 30000;
    private static final int TIME_RETHROW      = 2000;

    // sync connection
    private SyncConnection connection;

    // login data
    private String user = null;
    private String password = null;
    private String email = null;
    private boolean registering = false;
    /**
     * volatile, so update sees the values that setResult writes from whichever thread calls it.
     */
    private volatile boolean responded;
    private volatile int result;

    // state machine
    private int state;
    private long stateTime;
    /**
     * Set once the warning is shown and cleared only by activate, so the warning appears at most
     * once per activation.
     */
    private boolean warned;

    // panel
    private RecordPanel panel;

    public ConnectingScreen() {
        Image images = com.zalvedex.client.ImageCache.load("menu_icons");
        int size = images.getWidth() / 4;
        Sprite icons = new Sprite(images, size, size);

        connection = game.getConnection();

        // soft key bar
        SoftKeyBar softbar = new SoftKeyBar();
        softbar.setCallback(this);
        setFooter(softbar);

        // header icon + text
        ItemList container = getContainer();
        addIconText(TextTable.get(29), icons, 0);

        // message panel
        panel = new RecordPanel(container.percentOfWidth(100), container.percentOfWidth(50));
        container.addItem(panel);
    }

    public final void setLogin(String username, String password) {
        registering = false;
        this.user = username;
        this.password = password;
    }

    public final void setRegistration(String username, String password,
                                      String email) {
        registering = true;
        this.user = username;
        this.password = password;
        this.email = email;
    }

    public final void activate() {
        super.activate();

        // init content
        if (user==null || password==null) {
            throw new Error();
        }
        // The waiting panel shows an advert record from the game while the connection runs.
        panel.setContent(game.acquireAdvert());

        // reset state
        hideWarning();
        warned = false;
        state = STATE_LOGGING_IN;
    }

    public final boolean deactivate(Screen next) {
        // clear state
        user = null;
        password = null;
        return super.deactivate(next);
    }

    public final void update(long time) {
        super.update(time);

        switch (state) {
        case STATE_LOGGING_IN:

            // First frame: shows the progress text in the input dialog, with buttons disabled and
            // no timeout so the user cannot dismiss it.
            Dialog input = SoftKeyBar.getInputField();
            input.setButtonsEnabled(false);
            input.setTimeout(0);
            input.setText(TextTable.get(30));
            getFooter().enterInputMode();

            // wait a bit and then log in
            state = STATE_WAITING;
            stateTime = game.getStartTime();
            break;

        case STATE_WAITING:
            // Fires on the first frame more than 300 ms after entering STATE_WAITING.
            if (game.getStartTime() - stateTime > TIME_START) {
                if (registering) {
                    connection.armDeadline(TIME_READ_TIMEOUT);
                    // responded is cleared before the request is sent, so a reply that arrives
                    // quickly through setResult is not wiped out afterwards.
                    responded = false;
                    connection.register(user, password, email);
                    state = STATE_REGISTERING;
                    stateTime = game.getStartTime();
                } else {
                    connect();
                }
            }
            break;

        case STATE_REGISTERING:
            // if server is not responding, show warning
            if (!warned && game.getStartTime() - stateTime > TIME_WARNING) {
                showWarning();
            }

            // An idle connection means it ended before any answer, for example after the deadline
            // or forceDisconnect, so the user goes back to the registration screen.
            if (connection.isIdle()) {
                connection.clearDeadline();
                menu.setScreen(menu.getRegisterScreen());
                break;
            }
            if (!responded) {
                break;
            }
            connection.clearDeadline();
            // On result 600 the dialog's button carries code 2, which onUpdate turns into
            // connect(), logging in with the new account. Any other code shows the error text with
            // code 3, which leads back to the registration screen.
            if (result == 600) {
                String text = TextTable.get(31);
                Dialog dialog = SoftKeyBar.getInputField();
                dialog.setButtonsEnabled(true);
                dialog.setButtons(null, 0, TextTable.get(0), 2, null, 0);
                dialog.setTimeout(0);
                dialog.setText(text);
                getFooter().enterInputMode();
            } else {
                String text = ErrorInfo.describeError(result);
                Dialog dialog = SoftKeyBar.getInputField();
                dialog.setButtonsEnabled(true);
                dialog.setButtons(null, 0, TextTable.get(0), 3, null, 0);
                dialog.setTimeout(0);
                dialog.setText(text);
                getFooter().enterInputMode();
            }
            state = STATE_LOGIN_ERROR;
            break;

        case STATE_LOGIN_ERROR:
            // do nothing; waiting for the user's choice
            return;

        case STATE_LOGGED_IN:
            // if server is not responding, show warning
            if (!warned && game.getStartTime() - stateTime > TIME_WARNING) {
                showWarning();
            }

            // The connection went idle without reaching state 3. Error code 7 clears the client's
            // registered flag before the user returns to the login screen.
            if (connection.isIdle()) {
                connection.clearDeadline();
                int errorCode = connection.getErrorCode();
                if (errorCode == 7) {
                    com.zalvedex.client.Client.getInstance().setRegistered(false);
                }
                menu.setScreen(menu.getLoginScreen());
                break;
            }
            
            // connected to host
            if (connection.getState()==3) {
                connection.clearDeadline();
                com.zalvedex.client.Client.getInstance().setRegistered(true);

                // notify the user
                String text = TextTable.format(32, com.zalvedex.client.Client.getInstance().getUserName());
                com.zalvedex.client.Client.getInstance();
                // With secrets enabled, the message is prefixed by a line naming the server's game
                // URL.
                if (com.zalvedex.client.Client.isSecretsEnabled()) {
                    text = "<b>s:connected to: <c2>" //#
                           + com.zalvedex.client.Client.getInstance().getCurrentServer().getGameUrl() //#
                           + "<c0>" //#
                           + "<b>" + "\n\n" + text;
                }
                Dialog dialog = SoftKeyBar.getInputField();
                dialog.setButtonsEnabled(true);
                dialog.setButtonFlags(0);
                // The dialog closes itself after TIME_RETHROW, and STATE_RETHROW waits the same
                // delay before the home menu opens.
                dialog.setTimeout(TIME_RETHROW);
                dialog.setText(text);
                getFooter().enterInputMode();
                game.requestAdvert();
                state = STATE_RETHROW;
                stateTime = game.getStartTime();
                break;                
            }
            break;

        case STATE_RETHROW:
            if(game.getStartTime() - stateTime > TIME_RETHROW) {
				menu.switchScreen(menu.getHomeMenu(), 2);
            }  
            break;
        }
    }

    /*
     * Log in to the server.
     */
    private void connect() {
        com.zalvedex.client.Client.getInstance().setCredentials(user, password);

        connection.armDeadline(TIME_READ_TIMEOUT);
        connection.login(user, password);

        // wait until the connection is established
        state = STATE_LOGGED_IN;
        stateTime = game.getStartTime();
    }

    public final void setResult(int result) {
        // result is written before the flag, so once update reads responded as true it also sees
        // the matching result.
        this.result = result;
        responded = true;
    }

    /*
     * Hide the slow-connection warning.
     */
    private void hideWarning() {
        if (warned) {
            getFooter().setTitle(null, 0);
        }
    }

    /*
     * Show the slow-connection warning.
     */
    private void showWarning() {
        if (!warned) {
            getFooter().setTitle(TextTable.get(33), 1);
            warned = true;
        }
    }

    /*
     * Handle the dialog buttons.
     */
    public final void onUpdate(int key) {
        // Codes 2 and 3 are the button codes set on the registration result dialogs in update.
        if (key == 2) {
            connect();
        } else if (key == 3) {
	        menu.switchScreen(menu.getRegisterScreen(), 3);
        }
    }

    public final void onStart(int key) {
        if (key == 1) {
            // stop the connection; the state machine then moves on
            connection.forceDisconnect();
            hideWarning();
        }
    }

    public final void onStop(int key) {
    }
}
