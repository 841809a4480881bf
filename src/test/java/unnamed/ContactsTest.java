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

/** Contacts from the invite picker: the harmless mistakes, then a new contact that is kept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest extends StandInSession {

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

    /** Opens the footer's list (Delete, Edit, Add while a contact is focused) on the given entry. */
    private static void footerEntry(int index) throws Exception {
        key(RIGHT_SOFT);
        key(UP);
        key(UP);
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(FIRE);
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
        assertEquals(2, contacts());
        footerEntry(0);
        confirm();
        waitFor("the deletion", () -> contacts() == 1);
    }
}
