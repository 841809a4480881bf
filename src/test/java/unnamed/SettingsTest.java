/*
 * Changes settings through the settings screen and checks them after restarts, with the tests in
 * name order because they share the stored settings record and the last one ends the program.
 * openSettingsAt always first climbs to the top row, the fast login toggle, then walks down to the
 * asked row. This way the number of key presses does not depend on where the focus was left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.zalvedex.client.Client;

/** Settings: each is stored and shown again after a restart; restoring the defaults ends the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void toMainMenu() throws Exception {
        startInEnglish();
    }

    /** Opens the settings and moves the focus to the row held in the named field. */
    private static SettingsScreen openSettingsAt(String row) throws Exception {
        SettingsScreen settings = openMenuEntry(3, SettingsScreen.class);
        ItemList list = settings.getContainer();
        Widget first = item(settings, "fastLoginItem");
        Widget target = item(settings, row);
        // Both walks are capped at 12 presses; assertSame then fails if the row was never reached.
        for (int i = 0; i < 12 && list.getFocusedItem() != first; i++) {
            key(UP);
        }
        for (int i = 0; i < 12 && list.getFocusedItem() != target; i++) {
            key(DOWN);
        }
        assertSame(target, list.getFocusedItem());
        return settings;
    }

    private static ListItem item(SettingsScreen settings, String name) throws Exception {
        java.lang.reflect.Field field = SettingsScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ListItem) field.get(settings);
    }

    @Test
    public void aTogglesAreSavedAndShownAgainAfterARestart() throws Exception {
        Client client = Client.getInstance();
        // The fast login value is read first and then flipped, so the test holds whichever value
        // an earlier run stored.
        boolean fastLogin = client.isFastLogin();
        openSettingsAt("fastLoginItem");
        key(FIRE);
        key(DOWN);
        // DOWN then FIRE toggles the row below, auto tips; expecting it on afterward assumes it
        // starts off.
        key(FIRE);
        key(RIGHT_SOFT);
        waitForScreen(MainMenu.class);
        assertEquals(!fastLogin, client.isFastLogin());
        assertTrue(client.isAutoTips());

        // The restart reloads from the store, so equal values show that RIGHT_SOFT saved them.
        restart();
        assertEquals(!fastLogin, client.isFastLogin());
        assertTrue(client.isAutoTips());
        SettingsScreen settings = openSettingsAt("fastLoginItem");
        assertEquals(!fastLogin, item(settings, "fastLoginItem").isSelected());
        assertTrue(item(settings, "autoTipsItem").isSelected());
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
    }

    @Test
    public void bRemoveLoginDataAsksThenClearsTheStoredLogin() throws Exception {
        Client client = Client.getInstance();
        client.setCredentials("bob", "secret77");
        client.saveToStore();
        openSettingsAt("removeLoginItem");
        key(FIRE);
        // The first FIRE only asks; nothing is cleared until the confirmation.
        assertEquals("bob", client.getUserName());
        confirm();
        Thread.sleep(300);
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
        restart();
        assertEquals("", client.getUserName());
        assertEquals("", client.getPassword());
    }

    @Test
    public void cChangeLanguageStoresTheChoiceForTheNextStart() throws Exception {
        openSettingsAt("changeLanguageItem");
        key(FIRE);
        waitForScreen(LanguageScreen.class);
        key(DOWN);
        key(FIRE);
        // The choice is stored but not applied: English (0) stays until the next start, which
        // gives 1.
        assertEquals(0, TextTable.getLanguage());
        key(FIRE);
        waitForScreen(SettingsScreen.class);
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
        restart();
        assertEquals(1, TextTable.getLanguage());
    }

    @Test
    public void cSavingAgainKeepsTheSettingsInOneRecord() throws Exception {
        Client.getInstance().saveToStore();
        Client.getInstance().saveToStore();
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("zalvedex", false);
        try {
            // Two saves in a row must still leave one record, so a save overwrites rather than
            // adds.
            assertEquals(1, store.getNumRecords());
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void dRestoreDefaultsAsksThenResetsAndEndsTheProgram() throws Exception {
        openSettingsAt("restoreDefaultsItem");
        key(FIRE);
        // Auto tips is still on from the first test, so turning it off marks the reset.
        assertTrue(Client.getInstance().isAutoTips());
        confirm();
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != start());
        assertFalse(Client.getInstance().isAutoTips());
        assertNotSame(start(), MIDletBridge.getCurrentMIDlet());
    }
}
