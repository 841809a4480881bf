package unnamed;

import static unnamed.MicroEmuTestSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.GameServer;

/**
 * Base of the test classes that run with the stand-in started, the account bob registered and
 * logged in from the main menu; the stand-in stops after the class.
 */
public abstract class StandInSession {

    static GameServer server;

    @BeforeClass
    public static void startStandInAndLogIn() throws Exception {
        // The server must be up, and bob registered on it, before the client starts and logs in;
        // this instance is stopped after the class.
        server = startStandIn();
        server.register("bob", "secret77", "bob@example.org");
        startInEnglish();
        logIn("bob", "secret77");
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }
}
