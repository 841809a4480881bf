package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.RecordManager;

/** Contacts from the invite picker: the harmless mistakes, a new contact that is kept, and the pick limit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest extends StandInSession {

    /**
     * A new RecordManager reads the saved store each time, so the count shows what was kept.
     */
    private static int contacts() {
        return new RecordManager(GameEngine.get()).getRecords().size();
    }

    @Test
    public void aNewContactIsCheckedAndKept() throws Exception {
        openRow(0);
        waitForScreen(NewGameScreen.class);
        openRow(0);
        waitForScreen(CompetitionScreen.class);
        openRow(4);
        waitForScreen(FriendListScreen.class);
        // Add: an empty name and the player's own name are refused, then a new contact is saved
        key(RIGHT_SOFT);
        waitForScreen(NameEditScreen.class);
        key(RIGHT_SOFT);
        // Saving with an empty name adds nothing.
        assertEquals(0, contacts());
        enterText("bob");
        key(RIGHT_SOFT);
        // The player's own name is refused too.
        assertEquals(0, contacts());
        enterText("carol");
        key(RIGHT_SOFT);
        waitForScreen(FriendListScreen.class);
        // a new record manager reads the contacts store anew, as the next start does
        assertEquals(1, contacts());
        // A newly added contact is pending.
        assertEquals(Buddy.KIND_PENDING, Buddy.find("carol").getKind());
    }

    private static boolean hasContact(String name) {
        for (Object buddy : new RecordManager(GameEngine.get()).getRecords()) {
            if (((Buddy) buddy).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bContactsAreAddedEditedAndDeletedAfterConfirming() throws Exception {
        // This test runs after a, so carol is already there and dave makes two.
        footerEntry(2);
        waitForScreen(NameEditScreen.class);
        enterText("dave");
        key(RIGHT_SOFT);
        waitForScreen(FriendListScreen.class);
        assertEquals(2, contacts());
        // a name already on the list stays on the form until cancelled
        footerEntry(2);
        waitForScreen(NameEditScreen.class);
        enterText("carol");
        key(RIGHT_SOFT);
        Thread.sleep(300);
        key(LEFT_SOFT);
        waitForScreen(FriendListScreen.class);
        assertEquals(2, contacts());
        footerEntry(1);
        waitForScreen(NameEditScreen.class);
        enterText("erin");
        key(RIGHT_SOFT);
        waitForScreen(FriendListScreen.class);
        assertTrue(hasContact("erin"));
        // Editing renames a contact, so the count stays at two.
        assertEquals(2, contacts());
        footerEntry(0);
        confirm();
        waitFor("the deletion", () -> contacts() == 1);
    }

    @Test
    public void cNoMoreContactsArePickedThanTheGameAllows() throws Exception {
        RecordManager store = GameEngine.get().getContacts();
        // After test b one contact is left. Adding player1 to player20 makes 21, one more than can
        // be picked.
        for (int i = contacts(); i <= 20; i++) {
            store.addRecord(new Buddy(Buddy.KIND_USUAL, "player" + i), Buddy.KIND_PENDING);
        }
        key(LEFT_SOFT);
        waitForScreen(NewGameScreen.class);
        openRow(0);
        waitForScreen(CompetitionScreen.class);
        openRow(4);
        waitForScreen(FriendListScreen.class);
        for (int i = 0; i < 20; i++) {
            key(FIRE);
            key(DOWN);
        }
        // the 21st pick is taken back with its message, and Done keeps twenty invited
        key(FIRE);
        waitFor("the message", () -> SoftKeyBar.getInputField().shown);
        key(LEFT_SOFT);
        waitForScreen(NewGameScreen.class);
        // Twenty picks are kept; the refused 21st is not.
        assertEquals(20, store.getCachedCount());
    }
}
