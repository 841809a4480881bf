package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

/**
 * Boots MicroEmulator headless in the test JVM once (its state is static) and starts the real
 * MIDlet from the JAD; helpers send keys and wait for the engine's frames.
 */
public final class MicroEmuTestSupport {

    private static MIDlet midlet;

    // key codes of MicroEmulator's default device
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int FIRE = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    private MicroEmuTestSupport() {
    }

    static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    };

    /** Starts the MIDlet once per JVM, with in-memory record stores unless the property rms says file. */
    public static synchronized MIDlet start() {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            // MicroEmulator's class loader answers these for the MIDlet; the system class loader does not.
            System.setProperty("microedition.configuration", "CLDC-1.1");
            System.setProperty("microedition.locale", "en-US");
            System.setProperty("microedition.platform", "MicroEmulator");
            System.setProperty("microedition.encoding", "ISO-8859-1");
            Common common = new Common(CONTEXT);
            common.initParams(new ArrayList<>(Arrays.asList("--rms", System.getProperty("rms", "memory"), "--usesystemclassloader",
                    "com.zalvedex.client.ZalvedexMidlet", "--propertiesjad", "src/main/jad/Zalvedex.jad")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            common.initMIDlet(true);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Starts, picks English on the first start's language choice and closes the welcome dialog. */
    public static void startInEnglish() throws Exception {
        start();
        waitForScreen(LanguageScreen.class);
        key(FIRE);
        waitForScreen(MainMenu.class);
        key(FIRE);
    }

    public static ScreenManager screens() {
        return GameEngine.get().getScreens();
    }

    /** Waits until the condition holds, failing after five seconds or the given time. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 5000);
    }

    public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; current screen "
                        + screens().getCurrent());
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the given screen class is current and active. */
    public static <T> T waitForScreen(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(screens().getCurrent()) && screens().getCurrent().active);
        // lets the slide-in end
        Thread.sleep(250);
        return type.cast(screens().getCurrent());
    }

    /**
     * Starts the program's settings again as a new start does: the language is reset, the client
     * reads its record store anew and the splash leads on; waits for the main menu.
     */
    public static void restart() throws Exception {
        java.lang.reflect.Field state = Client.class.getDeclaredField("state");
        state.setAccessible(true);
        GameEngine.get().postTask(() -> {
            TextTable.setLanguage(0);
            try {
                state.setInt(Client.getInstance(), 0);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Client.getInstance().init();
            screens().setScreen(new SplashScreen());
        });
        waitFor("splash", () -> screens().getCurrent() instanceof SplashScreen);
        waitForScreen(MainMenu.class);
    }

    /** From the main menu, focuses entry index (0 to 3) and opens it. */
    public static <T> T openMenuEntry(int index, Class<T> screen) throws Exception {
        for (int i = 0; i < 4; i++) {
            key(UP);
        }
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(FIRE);
        return waitForScreen(screen);
    }

    /** Edits the focused text field: its editor opens on fire, takes the text and closes on Ok. */
    public static void enterText(String text) throws Exception {
        key(FIRE);
        DisplayAccess da = MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
        waitFor("the text editor", () -> da.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        ((javax.microedition.lcdui.TextBox) da.getCurrent()).setString(text);
        command(TextTable.get(0));
        waitFor("the screen after editing", () -> screens().getCurrent() instanceof ListScreen
                && screens().getCurrent().active);
        Thread.sleep(200);
    }

    /**
     * Starts the stand-in game server on the port the client's local server entry names, with an
     * ephemeral registration port that the HTTP proxy setting points at, as the README does.
     */
    public static stubs.GameServer startStandIn(String... options) throws Exception {
        java.io.File data = java.io.File.createTempFile("stand-in", ".txt");
        data.delete();
        java.util.List<String> args = new ArrayList<>(Arrays.asList("--port", "7777", "--http-port", "0",
                "--data", data.getPath()));
        args.addAll(Arrays.asList(options));
        stubs.GameServer server = stubs.GameServer.start(args.toArray(new String[0]));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(server.httpPort()));
        return server;
    }

    /**
     * From the main menu, logs in through the login form on the stand-in: the secret settings are
     * turned on with "!secrets" in the login field and the local server picked; waits for the home.
     */
    public static HomeMenu logIn(String name, String password) throws Exception {
        openMenuEntry(0, LoginChoiceScreen.class);
        key(UP);
        key(FIRE);
        waitForScreen(LoginScreen.class);
        enterText("!secrets");
        enterText(name);
        key(DOWN);
        enterText(password);
        key(DOWN);
        key(FIRE);
        key(RIGHT_SOFT);
        waitForScreen(ConnectingScreen.class);
        return waitForScreen(HomeMenu.class);
    }

    /** On a screen with a list, focuses row index counted from the first row, then presses fire. */
    public static void openRow(int index) throws Exception {
        for (int i = 0; i < 8; i++) {
            key(UP);
        }
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Opens the footer's list (as the contacts' Delete, Edit, Add) on the given entry. */
    public static void footerEntry(int index) throws Exception {
        key(RIGHT_SOFT);
        key(UP);
        key(UP);
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Runs the command with the given label of the current LCDUI screen, as its soft key does. */
    public static void command(String label) throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
        javax.microedition.lcdui.Displayable current = da.getCurrent();
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(current)) {
            if (((javax.microedition.lcdui.Command) c).getLabel().equals(label)) {
                da.commandAction((javax.microedition.lcdui.Command) c, current);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** From the picker: the game's rules on the Info key, then Select shows them with Play. */
    public static <T extends MiniGameScreen> T play(int row, Class<T> screen) throws Exception {
        TrainingScreen picker = waitForScreen(TrainingScreen.class);
        for (int i = 0; i < 3; i++) {
            key(UP);
        }
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(RIGHT_SOFT);
        key(FIRE);
        if (screens().getCurrent() != picker) {
            throw new AssertionError("the rules did not close");
        }
        key(FIRE);
        key(RIGHT_SOFT);
        waitForScreen(CountdownScreen.class);
        return waitForScreen(screen);
    }

    public static void type(int number) throws Exception {
        String digits = Integer.toString(number);
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    /** Answers the dialog that the last key opened with its middle button, once it is shown. */
    public static void confirm() throws Exception {
        answer(FIRE);
    }

    /** Answers the dialog that the last key opened with the given key, once it is shown. */
    public static void answer(int keyCode) throws Exception {
        waitFor("the dialog", () -> SoftKeyBar.getInputField().shown);
        Thread.sleep(400);
        key(keyCode);
    }

    /** Presses and releases a key on the shared canvas, then lets a few frames run. */
    public static void key(int keyCode) throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
        da.keyPressed(keyCode);
        Thread.sleep(60);
        da.keyReleased(keyCode);
        Thread.sleep(120);
    }
}
