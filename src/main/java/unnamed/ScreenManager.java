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
    private StatusBar timer;
    private Background defaultBackground;

    private BaseScreen2 current;
    private BaseScreen2 previous;
    // 1 = no animation, 2 = slide in from the right (forward), 3 = from the left (back)
    private int transitionType = 1;

    private MainMenu mainMenu;
    private MainMenu2 loginChoiceScreen;
    private HomeMenu homeMenu;
    private AvatarPickerScreen trainingScreen;
    private MenuScreen3 helpScreen;
    private MainMenuScreen settingsScreen;
    private InfoWindow aboutScreen;
    private SettingsMenu loginScreen;
    private MenuScreen2 registerScreen;
    private ConnectingScreen connectingScreen;
    private InboxWindow inboxScreen;
    private PlayerInfoScreen reportScreen;
    private MessageScreen noticeScreen;
    private DetailScreen challengeScreen;
    private MainMenuScreen3 newGameScreen;
    private IconMenu2 rivalScreen;
    private ModeSelector gameScreen;
    private IconMenu ratingScreen;
    private FriendListScreen friendsScreen;
    private SplashScreen2 countdownScreen;
    private ConnectScreen joinScreen;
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
        timer = new StatusBar();
        defaultBackground = new ColorPanel(Widget.BACKGROUND);
        if (Client.getInstance().getProfileVersion() == 0)
        {
            setScreen(new SetupScreen());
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
        BaseScreen2 screen = current;
        if (screen != null)
        {
            screen.update(dt);
            screen.onInit();
        }
    }

    public InputCanvas getCanvas()
    {
        return canvas;
    }

    public StatusBar getTimer()
    {
        return timer;
    }

    public Background getDefaultBackground()
    {
        return defaultBackground;
    }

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

    public BaseScreen2 getCurrent()
    {
        return current;
    }

    public BaseScreen2 getPrevious()
    {
        return previous;
    }

    public void setPrevious(BaseScreen2 screen)
    {
        previous = screen;
    }

    /**
     * Switches at once, without animation.
     */
    public void setScreen(BaseScreen2 next)
    {
        switchScreen(next, 1);
    }

    /**
     * Asks the current screen to leave; a screen that slides out first returns false and calls
     * this again with the same screen when its slide has ended.
     */
    public void switchScreen(BaseScreen2 next, int transition)
    {
        transitionType = transition;
        if (current != null && current != next && !current.deactivate(next))
        {
            return;
        }
        if (current != next)
        {
            // The invite picker is the first step of an invitation game's setup: its Done leads on to the setup.
            previous = next == friendsScreen ? screenForMode((byte) 1) : current;
        }
        current = next;
        canvas.setListener(next instanceof RefreshableScreen ? (RefreshableScreen) next : null);
        Display display = game.getDisplay();
        if (display.getCurrent() != next.getDisplayable())
        {
            display.setCurrent(next.getDisplayable());
        }
        next.activate();
    }

    /** The top menu. */
    public BaseScreen2 getGameplayScreen()
    {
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
    public BaseScreen2 getFirstMenuTarget()
    {
        Client client = Client.getInstance();
        if (game.getSceneId() == 3)
        {
            return getProfileScreen();
        }
        if (client.isActive() && client.isRegistered() && client.getPassword() != null && client.getPassword().length() > 0)
        {
            ConnectingScreen next = getRoomScreen();
            next.setLogin(client.getUserName(), client.getPassword());
            return next;
        }
        return getMainMenu();
    }

    /** Training. */
    public BaseScreen2 getSecondMenuTarget()
    {
        if (trainingScreen == null)
        {
            trainingScreen = new AvatarPickerScreen();
        }
        return trainingScreen;
    }

    /** Help. */
    public BaseScreen2 getThirdMenuTarget()
    {
        if (helpScreen == null)
        {
            helpScreen = new MenuScreen3();
        }
        return helpScreen;
    }

    /** Settings. */
    public BaseScreen2 getFourthMenuTarget()
    {
        if (settingsScreen == null)
        {
            settingsScreen = new MainMenuScreen();
        }
        return settingsScreen;
    }

    /** About. */
    public BaseScreen2 getSoftKeyTarget()
    {
        if (aboutScreen == null)
        {
            aboutScreen = new InfoWindow();
        }
        return aboutScreen;
    }

    /** The choice between logging in and registering. */
    public BaseScreen2 getMainMenu()
    {
        if (loginChoiceScreen == null)
        {
            loginChoiceScreen = new MainMenu2();
        }
        return loginChoiceScreen;
    }

    /** The login form. */
    public SettingsMenu getSettingsMenu()
    {
        if (loginScreen == null)
        {
            loginScreen = new SettingsMenu();
        }
        return loginScreen;
    }



    /** The registration form. */
    public MenuScreen2 getAccountMenu()
    {
        if (registerScreen == null)
        {
            registerScreen = new MenuScreen2();
        }
        return registerScreen;
    }


    public ConnectingScreen getRoomScreen()
    {
        if (connectingScreen == null)
        {
            connectingScreen = new ConnectingScreen();
        }
        return connectingScreen;
    }


    public ConnectingScreen getResultScreen()
    {
        return getRoomScreen();
    }

    /** The online home. */
    public HomeMenu getProfileScreen()
    {
        if (homeMenu == null)
        {
            homeMenu = new HomeMenu();
        }
        return homeMenu;
    }




    public InboxWindow getNewsScreen()
    {
        if (inboxScreen == null)
        {
            inboxScreen = new InboxWindow();
        }
        return inboxScreen;
    }


    /** Game reports (message type 1). */
    public ActionItem getNoticeDialog()
    {
        if (reportScreen == null)
        {
            reportScreen = new PlayerInfoScreen();
        }
        return reportScreen;
    }

    /** Notices (message type 2). */
    public ActionItem getPrivateDialog()
    {
        if (noticeScreen == null)
        {
            noticeScreen = new MessageScreen();
        }
        return noticeScreen;
    }

    /** Challenges (message type 8). */
    public ActionItem getMessageDialog()
    {
        if (challengeScreen == null)
        {
            challengeScreen = new DetailScreen();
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
    public BaseScreen2 screenForMode(byte mode)
    {
        if (mode == 2)
        {
            FriendListScreen friends = (FriendListScreen) getFriendsScreen();
            friends.loadFriends();
            return friends;
        }
        if (newGameScreen == null)
        {
            newGameScreen = new MainMenuScreen3();
        }
        return newGameScreen;
    }

    public IconMenu2 getRivalScreen()
    {
        if (rivalScreen == null)
        {
            rivalScreen = new IconMenu2();
        }
        return rivalScreen;
    }

    public ModeSelector getGameScreen()
    {
        if (gameScreen == null)
        {
            gameScreen = new ModeSelector();
        }
        return gameScreen;
    }

    public IconMenu getRatingScreen()
    {
        if (ratingScreen == null)
        {
            ratingScreen = new IconMenu();
        }
        return ratingScreen;
    }

    /** The contacts, as invite picker: a rival record holds at most 20 invited names. */
    public BaseScreen2 getFriendsScreen()
    {
        if (friendsScreen == null)
        {
            friendsScreen = new FriendListScreen(20);
        }
        return friendsScreen;
    }

    public SplashScreen2 getSplashScreen()
    {
        if (countdownScreen == null)
        {
            countdownScreen = new SplashScreen2();
        }
        return countdownScreen;
    }


    /** The join screen that waits for the server to start the round. */
    public ConnectScreen getPlayScreen()
    {
        if (joinScreen == null)
        {
            joinScreen = new ConnectScreen();
        }
        return joinScreen;
    }

    public ConnectScreen getActionPage()
    {
        return getPlayScreen();
    }
}
