/*
 * Checks the main menu without a server: each entry's screen opens and back returns to the menu,
 * help shows eight different topics, and exit ends the MIDlet. The tests run in name order, so the
 * z test that ends the program comes last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.zalvedex.client.Client;

/** The main menu and the screens it reaches offline; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @BeforeClass
    public static void toMainMenu() throws Exception {
        startInEnglish();
    }

    @Test
    public void entriesOpenTheirScreensAndBackReturns() throws Exception {
        // Entries 0, 2 and 3 open their screens, and the right soft key on the main menu opens
        // About.
        openMenuEntry(0, LoginChoiceScreen.class);
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
        openMenuEntry(2, HelpScreen.class);
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
        openMenuEntry(3, SettingsScreen.class);
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
        key(RIGHT_SOFT);
        waitForScreen(AboutScreen.class);
        assertEquals("1.0.0", Client.getInstance().appVersion);
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
    }

    @Test
    public void helpShowsEachOfItsEightTopics() throws Exception {
        openMenuEntry(2, HelpScreen.class);
        // The help text sits in private fields, so reflection reads the label's character array to
        // tell the topics apart.
        java.lang.reflect.Field label = HelpScreen.class.getDeclaredField("label");
        java.lang.reflect.Field text = TextLayout.class.getDeclaredField("text");
        label.setAccessible(true);
        text.setAccessible(true);
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int topic = 0; topic < 8; topic++) {
            // the topic list opens on the topic shown last
            key(RIGHT_SOFT);
            if (topic > 0) {
                key(DOWN);
            }
            key(FIRE);
            shown.add(new String((char[]) text.get(label.get(screens().getCurrent()))));
        }
        // Eight distinct texts show that each pick opened a different topic.
        assertEquals(8, shown.size());
        key(LEFT_SOFT);
        waitForScreen(MainMenu.class);
    }

    @Test
    public void zExitAsksThenEndsTheProgram() throws Exception {
        waitForScreen(MainMenu.class);
        // The left soft key only opens the exit dialog, so the main menu stays current until the
        // dialog is confirmed.
        key(LEFT_SOFT);
        Thread.sleep(300);
        assertTrue(screens().getCurrent() instanceof MainMenu);
        confirm();
        // start returns the MIDlet cached at the first start, so a different current MIDlet shows
        // that the program ended.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != start());
        assertNotSame(start(), MIDletBridge.getCurrentMIDlet());
    }
}
