package unnamed;

import javax.microedition.lcdui.Display;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

/**
 * Screen stack of the engine: owns the shared full-screen canvas, header and backgrounds, keeps the
 * current and the previous screen, switches between them (at once, or after the outgoing screen's
 * slide) and builds each screen the first time it is asked for.
 */
public final class ScreenManager
{
    private final GameEngine game;
    private InputCanvas canvas;
    private StatusBar header;
    private Background defaultBackground;

    private Screen current;
    private Screen previous;
    // 1 = no animation, 2 = slide in from the right (forward), 3 = from the left (back)
    private int transitionType = 1;

    private MainMenu mainMenu;
    private LoginChoiceScreen loginChoiceScreen;
    private HomeMenu homeMenu;
    private TrainingScreen trainingScreen;
    private HelpScreen helpScreen;
    private SettingsScreen settingsScreen;
    private AboutScreen aboutScreen;
    private LoginScreen loginScreen;
    private RegisterScreen registerScreen;
    private ConnectingScreen connectingScreen;
    private InboxWindow inboxScreen;
    private ReportScreen reportScreen;
    private MessageScreen noticeScreen;
    private ChallengeScreen challengeScreen;
    private NewGameScreen newGameScreen;
    private CompetitionScreen competitionScreen;
    private GameChoiceScreen gameChoiceScreen;
    private StakeScreen stakeScreen;
    private FriendListScreen friendsScreen;
    private CountdownScreen countdownScreen;
    private JoinScreen joinScreen;
    private StatsScreen statsScreen;

    public ScreenManager(GameEngine game)
    {
        this.game = game;
    }

    /**
     * Puts the shared canvas on the display. The splash itself needs the fonts and metrics of
     * Client.init, so initScreens makes it current.
     */
    public void showSplash()
    {
        // switchScreen sets the listener on this canvas, so this must run before initScreens or
        // any switch.
        canvas = new InputCanvas();
        canvas.setTouchListener(game);
        game.getDisplay().setCurrent(canvas);
    }

    /**
     * Builds the shared header and background, then starts with the splash, or with the notice
     * that no bundled layout fits this screen.
     */
    public void initScreens()
    {
        header = new StatusBar();
        defaultBackground = new ColorPanel(Widget.BACKGROUND);
        // Support level 0 shows only the unsupported-device notice; the splash is never shown.
        if (Client.getInstance().getSupportLevel() == 0)
        {
            setScreen(new UnsupportedDeviceScreen());
        }
        else
        {
            setScreen(new SplashScreen());
        }
    }

    /**
     * One frame: the current screen updates, then draws itself.
     */
    public void update(long dt)
    {
        // The screen updated this frame is the one drawn, even if update switched screens.
        Screen screen = current;
        if (screen != null)
        {
            screen.update(dt);
            screen.draw();
        }
    }

    public InputCanvas getCanvas()
    {
        return canvas;
    }

    public StatusBar getHeader()
    {
        return header;
    }

    public Background getDefaultBackground()
    {
        return defaultBackground;
    }

    /**
     * The overlay shares the default background instance; createBackground gives a fresh panel on
     * each call.
     */
    public Background getOverlayView()
    {
        return defaultBackground;
    }

    public Background createBackground()
    {
        return new ColorPanel(Widget.BACKGROUND);
    }

    public int getTransitionType()
    {
        return transitionType;
    }

    public Screen getCurrent()
    {
        return current;
    }

    public Screen getPrevious()
    {
        return previous;
    }

    public void setPrevious(Screen screen)
    {
        previous = screen;
    }

    /**
     * Switches at once, without animation.
     */
    public void setScreen(Screen next)
    {
        switchScreen(next, 1);
    }

    /**
     * Asks the current screen to leave; a screen that slides out first returns false and calls
     * this again with the same screen when its slide has ended.
     */
    public void switchScreen(Screen next, int transition)
    {
        // The type is recorded even when the switch is deferred, so the repeated call can pass it
        // again.
        transitionType = transition;
        // On the repeated call deactivate runs again, so a sliding screen must return true once
        // its slide ends. Re-showing the current screen skips deactivate but still activates it
        // again.
        if (current != null && current != next && !current.deactivate(next))
        {
            return;
        }
        // Re-showing the current screen leaves the previous screen unchanged.
        if (current != next)
        {
            // The invite picker is the first step of an invitation game's setup: its Done leads on to the setup.
            previous = next == friendsScreen ? screenForMode((byte) 1) : current;
        }
        current = next;
        // Only a RefreshableScreen receives canvas events; any other screen clears the listener.
        canvas.setListener(next instanceof RefreshableScreen ? (RefreshableScreen) next : null);
        Display display = game.getDisplay();
        // Screens that share one displayable do not set it again.
        if (display.getCurrent() != next.getDisplayable())
        {
            display.setCurrent(next.getDisplayable());
        }
        // Activation comes last, once current, previous and the display are all set.
        next.activate();
    }

    /** The top menu. */
    public Screen getMainMenu()
    {
        // Screens are built on first request and kept, so their state carries over between
        // showings.
        if (mainMenu == null)
        {
            mainMenu = new MainMenu();
        }
        return mainMenu;
    }


    /**
     * The online section: the home while connected; with fast login and stored credentials the
     * login runs at once, otherwise the choice between logging in and registering.
     */
    public Screen getOnlineScreen()
    {
        Client client = Client.getInstance();
        // Connection state 3 counts as connected.
        if (game.getConnectionState() == 3)
        {
            return getHomeMenu();
        }
        // The password must be present and non-empty for fast login.
        if (client.isFastLogin() && client.isRegistered() && client.getPassword() != null && client.getPassword().length() > 0)
        {
            ConnectingScreen next = getConnectingScreen();
            // Each call stores the credentials on the connecting screen, so this getter has a side
            // effect.
            next.setLogin(client.getUserName(), client.getPassword());
            return next;
        }
        return getLoginChoiceScreen();
    }

    /** Training. */
    public Screen getTrainingScreen()
    {
        if (trainingScreen == null)
        {
            trainingScreen = new TrainingScreen();
        }
        return trainingScreen;
    }

    /** Help. */
    public Screen getHelpScreen()
    {
        if (helpScreen == null)
        {
            helpScreen = new HelpScreen();
        }
        return helpScreen;
    }

    /** Settings. */
    public Screen getSettingsScreen()
    {
        if (settingsScreen == null)
        {
            settingsScreen = new SettingsScreen();
        }
        return settingsScreen;
    }

    /** About. */
    public Screen getAboutScreen()
    {
        if (aboutScreen == null)
        {
            aboutScreen = new AboutScreen();
        }
        return aboutScreen;
    }

    /** The choice between logging in and registering. */
    public Screen getLoginChoiceScreen()
    {
        if (loginChoiceScreen == null)
        {
            loginChoiceScreen = new LoginChoiceScreen();
        }
        return loginChoiceScreen;
    }

    /** The login form. */
    public LoginScreen getLoginScreen()
    {
        if (loginScreen == null)
        {
            loginScreen = new LoginScreen();
        }
        return loginScreen;
    }



    /** The registration form. */
    public RegisterScreen getRegisterScreen()
    {
        if (registerScreen == null)
        {
            registerScreen = new RegisterScreen();
        }
        return registerScreen;
    }


    public ConnectingScreen getConnectingScreen()
    {
        if (connectingScreen == null)
        {
            connectingScreen = new ConnectingScreen();
        }
        return connectingScreen;
    }


    public ConnectingScreen getResultScreen()
    {
        // The result screen is the same instance as the connecting screen.
        return getConnectingScreen();
    }

    /** The online home. */
    public HomeMenu getHomeMenu()
    {
        if (homeMenu == null)
        {
            homeMenu = new HomeMenu();
        }
        return homeMenu;
    }




    public InboxWindow getInboxScreen()
    {
        if (inboxScreen == null)
        {
            inboxScreen = new InboxWindow();
        }
        return inboxScreen;
    }


    /** Game reports (message type 1). */
    public MessageDetailScreen getReportScreen()
    {
        if (reportScreen == null)
        {
            reportScreen = new ReportScreen();
        }
        return reportScreen;
    }

    /** Notices (message type 2). */
    public MessageDetailScreen getMessageScreen()
    {
        if (noticeScreen == null)
        {
            noticeScreen = new MessageScreen();
        }
        return noticeScreen;
    }

    /** Challenges (message type 8). */
    public MessageDetailScreen getChallengeScreen()
    {
        if (challengeScreen == null)
        {
            challengeScreen = new ChallengeScreen();
        }
        return challengeScreen;
    }

    public StatsScreen getStatsScreen()
    {
        if (statsScreen == null)
        {
            statsScreen = new StatsScreen();
        }
        return statsScreen;
    }

    /** The new game setup; rival mode 2 picks the invited players from the contacts. */
    public Screen screenForMode(byte mode)
    {
        // Any mode other than 2 gives the setup screen.
        if (mode == 2)
        {
            FriendListScreen friends = (FriendListScreen) getFriendsScreen();
            // The contacts are reloaded every time mode 2 is chosen.
            friends.loadFriends();
            return friends;
        }
        if (newGameScreen == null)
        {
            newGameScreen = new NewGameScreen();
        }
        return newGameScreen;
    }

    public CompetitionScreen getCompetitionScreen()
    {
        if (competitionScreen == null)
        {
            competitionScreen = new CompetitionScreen();
        }
        return competitionScreen;
    }

    public GameChoiceScreen getGameChoiceScreen()
    {
        if (gameChoiceScreen == null)
        {
            gameChoiceScreen = new GameChoiceScreen();
        }
        return gameChoiceScreen;
    }

    public StakeScreen getStakeScreen()
    {
        if (stakeScreen == null)
        {
            stakeScreen = new StakeScreen();
        }
        return stakeScreen;
    }

    /** The contacts, as invite picker: a rival record holds at most 20 invited names. */
    public Screen getFriendsScreen()
    {
        if (friendsScreen == null)
        {
            friendsScreen = new FriendListScreen(20);
        }
        return friendsScreen;
    }

    public CountdownScreen getCountdownScreen()
    {
        if (countdownScreen == null)
        {
            countdownScreen = new CountdownScreen();
        }
        return countdownScreen;
    }


    /** The join screen that waits for the server to start the round. */
    public JoinScreen getJoinScreen()
    {
        if (joinScreen == null)
        {
            joinScreen = new JoinScreen();
        }
        return joinScreen;
    }

    public JoinScreen getActionPage()
    {
        // Same instance as getJoinScreen.
        return getJoinScreen();
    }
}
