/*
 * Drives the emulated client through online use against a local GameServer, with the tests run in
 * name order (a to f) because each one starts from the screen and server state the previous one
 * leaves behind. The server is one static instance. boot starts it with alice already registered.
 * The last test replaces it, so stop ends whichever instance is current. Screens are reached only
 * by key presses and waits. Private state that the UI does not show, such as the register form's
 * pending code and settings rows, is read through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

import stubs.GameServer;

/** Online against the stand-in server: registration, login, logout, fast login, update offer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    /**
     * Reassigned by the refused-version test, so the AfterClass stop always targets the server
     * that is running at that point.
     */
    static GameServer server;

    @BeforeClass
    public static void boot() throws Exception {
        server = startStandIn();
        // Having alice on the server lets registration pass the client's own checks for that name
        // and still be refused by the server for a taken name (code 604 in register).
        server.register("alice", "secret77", "alice@example.org");
        startInEnglish();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Reads the form's private pendingCode by reflection, so the test sees which check Next failed
     * without reading on-screen text.
     */
    private static short pendingCode(RegisterScreen form) throws Exception {
        java.lang.reflect.Field code = RegisterScreen.class.getDeclaredField("pendingCode");
        code.setAccessible(true);
        return code.getShort(form);
    }

    @Test
    public void aRegisterWithMistakesThenTheFirstLoginFollows() throws Exception {
        openMenuEntry(0, LoginChoiceScreen.class);
        key(DOWN);
        key(FIRE);
        RegisterScreen form = waitForScreen(RegisterScreen.class);
        // The code word is typed into the login field and switches on the client's secret options;
        // the final assertion expects the local socket server to be the one in use.
        enterText("!secrets");
        assertTrue(Client.isSecretsEnabled());
        // Two characters fall below the three-to-sixteen letters and digits that a name needs, so
        // the first check fails with 601.
        enterText("ab");
        key(DOWN);
        enterText("secret77");
        key(DOWN);
        enterText("bob@example");
        // Next checks the fields in order: the short login first, then the e-mail
        key(RIGHT_SOFT);
        assertEquals(601, pendingCode(form));
        // Two UPs go from the e-mail field back to the login field; the order is login, password,
        // e-mail.
        key(UP);
        key(UP);
        enterText("alice");
        key(RIGHT_SOFT);
        // The name alice now passes the local check, so the next failing field is the e-mail
        // without a dot, which gives 603.
        assertEquals(603, pendingCode(form));
        key(DOWN);
        key(DOWN);
        enterText("bob@example.org");
        key(DOWN);
        key(FIRE);
        // declining the terms stays on the form
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        // The pause leaves time for any screen change, so the identity check shows the form really
        // stayed current.
        Thread.sleep(300);
        assertTrue(screens().getCurrent() == form);
        // the login is taken: the server's answer, then back to the form
        key(RIGHT_SOFT);
        confirm();
        waitForScreen(ConnectingScreen.class);
        // One account on the server means the alice registration was refused; the new non-register
        // screen with an input field carries that answer.
        waitFor("the server's answer", () -> SoftKeyBar.getInputField() != null && !(screens().getCurrent() instanceof RegisterScreen)
                && server.accountCount() == 1, 5000);
        Thread.sleep(1500);
        key(FIRE);
        waitForScreen(RegisterScreen.class);
        // The refused attempt must not create bob by accident.
        assertNull(server.account("bob"));
        // Three UPs go from the last field up to the login field, which then takes the free name
        // bob.
        key(UP);
        key(UP);
        key(UP);
        enterText("bob");
        key(RIGHT_SOFT);
        confirm();
        waitForScreen(ConnectingScreen.class);
        waitFor("the account", () -> server.account("bob") != null, 5000);
        Thread.sleep(500);
        key(FIRE);
        waitForScreen(HomeMenu.class);
        assertTrue(server.connection("bob").isLoggedIn());
        // The connection in use is the local socket on the server's default port 7777.
        assertEquals("socket://localhost:7777", Client.getInstance().getCurrentServer().getGameUrl());
    }

    @Test
    public void bLogoutFromHomeEndsTheConnection() throws Exception {
        waitForScreen(HomeMenu.class);
        // the ad exchanged after login is kept, and the status bar counts the data
        assertTrue(Client.getInstance().getAdvert().getId() != 0);
        assertTrue(GameEngine.get().getConnection().getBytesReceived() > 0);
        key(RIGHT_SOFT);
        confirm();
        waitForScreen(MainMenu.class);
        // Logout is proven on the server side: onEvent removes the session on event 6 and the run
        // loop then drops the user from online.
        waitFor("the logout", () -> server.onlineUsers().isEmpty());
        assertEquals(0, GameEngine.get().getConnectionState());
    }

    @Test
    public void cFastLoginOnTheNextStartThenLogoutFromSettings() throws Exception {
        // After the restart, fast login is on, so menu entry 0 skips the login form and connects
        // at once.
        restart();
        openMenuEntry(0, ConnectingScreen.class);
        waitForScreen(HomeMenu.class);
        assertNotNull(server.connection("bob"));
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
        SettingsScreen settings = openMenuEntry(3, SettingsScreen.class);
        // The loop is capped at 12 presses, so a row that is never reached ends the loop instead
        // of hanging.
        for (int i = 0; i < 12 && settings.getContainer().getFocusedItem() != settingsItem(settings, "logoutItem"); i++) {
            key(DOWN);
        }
        key(FIRE);
        confirm();
        waitFor("the logout", () -> server.onlineUsers().isEmpty());
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
    }

    @Test
    public void dWrongPasswordShowsTheErrorOnTheFormThenTheRightOneLogsIn() throws Exception {
        openMenuEntry(3, SettingsScreen.class);
        // Six UPs reach the top row of the settings, the fast login toggle.
        for (int i = 0; i < 6; i++) {
            key(UP);
        }
        // fast login off, so the online entry offers the login form
        key(FIRE);
        key(RIGHT_SOFT);
        waitForScreen(MainMenu.class);
        openMenuEntry(0, LoginChoiceScreen.class);
        key(UP);
        key(FIRE);
        waitForScreen(LoginScreen.class);
        key(DOWN);
        // A wrong password fails the challenge check in onChallengeAnswer; the server sends 5 and
        // closes the connection, so nobody stays online.
        enterText("wrong777");
        key(RIGHT_SOFT);
        waitForScreen(ConnectingScreen.class);
        waitForScreen(LoginScreen.class);
        assertTrue(server.onlineUsers().isEmpty());
        // the error is shown on the form until it is confirmed
        key(FIRE);
        enterText("secret77");
        key(RIGHT_SOFT);
        waitForScreen(ConnectingScreen.class);
        waitForScreen(HomeMenu.class);
        assertTrue(server.connection("bob").isLoggedIn());
    }

    @Test
    public void eADroppedConnectionReconnects() throws Exception {
        waitForScreen(HomeMenu.class);
        long session = server.connection("bob").sessionId();
        // kick only closes the socket; the session id stays in the server's sessions map, so the
        // client can resume it.
        server.kick("bob");
        for (int i = 0; i < 5; i++) {
            key(UP);
        }
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitForScreen(StatsScreen.class);
        key(RIGHT_SOFT);
        // The long timeout covers the client noticing the drop and reconnecting on its own.
        waitFor("the reconnect", () -> server.connection("bob") != null && server.connection("bob").isLoggedIn(), 15000);
        // An unchanged session id shows a resume: onChallengeAnswer keeps the id only when
        // sessions maps it to the same user.
        assertEquals(session, server.connection("bob").sessionId());
        key(LEFT_SOFT);
        waitForScreen(HomeMenu.class);
    }

    @Test
    public void fARefusedVersionOffersTheUpdate() throws Exception {
        key(RIGHT_SOFT);
        confirm();
        waitForScreen(MainMenu.class);
        // The new server refuses version 1.0.0; onHello answers with event 8 and closes the
        // connection before any account check.
        server.stop();
        server = startStandIn("--refuse-version", "1.0.0");
        openMenuEntry(0, LoginChoiceScreen.class);
        key(FIRE);
        waitForScreen(LoginScreen.class);
        key(RIGHT_SOFT);
        waitForScreen(ConnectingScreen.class);
        waitForScreen(LoginScreen.class);
        assertTrue(server.onlineUsers().isEmpty());
        // Yes on the offer hands the update link to the platform and ends the program
        confirm();
        // Accepting the update offer ends the program, so the bridge's current MIDlet stops being
        // the one that start() gives.
        waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != start());
    }

    /**
     * Reads a private row field of the settings screen, so the focus can be compared with that row
     * by identity.
     */
    private static ListItem settingsItem(SettingsScreen settings, String name) throws Exception {
        java.lang.reflect.Field field = SettingsScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ListItem) field.get(settings);
    }
}
