package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.RecordManager;

import stubs.GameServer;

/** Contacts from the invite picker: the harmless mistakes, then a new contact that is kept. */
public class ContactsTest {

    static GameServer server;

    @BeforeClass
    public static void boot() throws Exception {
        server = startLoggedIn();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static int contacts() {
        return new RecordManager(GameEngine.get()).getRecords().size();
    }

    @Test
    public void aNewContactIsCheckedAndKept() throws Exception {
        openRow(0);
        waitForScreen(MainMenuScreen3.class);
        openRow(0);
        waitForScreen(IconMenu2.class);
        openRow(4);
        waitForScreen(FriendListScreen.class);
        // Add: an empty name and the player's own name are refused, then a new contact is saved
        key(RIGHT_SOFT);
        waitForScreen(NameEditScreen.class);
        key(RIGHT_SOFT);
        assertEquals(0, contacts());
        enterText("bob");
        key(RIGHT_SOFT);
        assertEquals(0, contacts());
        enterText("carol");
        key(RIGHT_SOFT);
        waitForScreen(FriendListScreen.class);
        // a new record manager reads the contacts store anew, as the next start does
        assertEquals(1, contacts());
        assertEquals(Buddy.KIND_PENDING, Buddy.find("carol").getKind());
    }
}
