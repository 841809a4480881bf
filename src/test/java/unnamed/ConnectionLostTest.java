package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.Test;

/** A session ended for good while a screen of the online section shows leaves it for the main menu. */
public class ConnectionLostTest extends StandInSession {

    @Test
    public void myAccountLeavesForTheMainMenuWhenTheConnectionIsLostForGood() throws Exception {
        openRow(4);
        waitForScreen(StatsScreen.class);
        // the stand-in stops; Refresh finds the connection gone, the client retries three times and gives up
        server.stop();
        key(RIGHT_SOFT);
        // Three retries take longer than the default wait, so this waits up to 20 seconds.
        waitFor("the main menu", () -> screens().getCurrent() instanceof MainMenu, 20000);
        // the next Play online says why
        openMenuEntry(0, LoginScreen.class);
        waitFor("the message", () -> SoftKeyBar.getInputField().shown);
        // The dialog's pending text is private, so it is read by reflection.
        java.lang.reflect.Field text = Dialog.class.getDeclaredField("pendingText");
        text.setAccessible(true);
        assertTrue(((String) text.get(SoftKeyBar.getInputField())).startsWith(TextTable.get(300)));
    }
}
