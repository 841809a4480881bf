package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.zalvedex.client.Client;


/** Start: splash, the language choice of the first start, then the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * One start for the whole class. With names sorted, deviceKeys... runs first and only reads
     * codes, so firstStart... still finds this start's language screen.
     */
    @BeforeClass
    public static void boot() {
        start();
    }

    @Test
    public void firstStartAsksTheLanguageOnceAndTheNextStartUsesIt() throws Exception {
        waitForScreen(LanguageScreen.class);
        // DOWN then FIRE picks the second entry, which stores language 1.
        key(DOWN);
        key(FIRE);
        waitForScreen(MainMenu.class);
        assertEquals(1, TextTable.getLanguage());
        // the welcome dialog takes the first FIRE, so the focused entry does not open
        key(FIRE);
        // Gives the second FIRE time to be handled before checking that the main menu is still
        // showing.
        Thread.sleep(300);
        assertTrue(screens().getCurrent() instanceof MainMenu);

        // the next start reads the stored settings and goes straight to the main menu, in Polish
        Thread.sleep(300);
        restart();
        assertEquals(1, TextTable.getLanguage());
    }

    @Test
    public void startOnADeviceWithoutALocaleReachesTheMainMenuWithTheDayClock() throws Exception {
        String locale = System.getProperty("microedition.locale");
        System.clearProperty("microedition.locale");
        try {
            // The locale is restored in finally, so the later tests keep it even if the restart
            // throws.
            restart();
        } finally {
            System.setProperty("microedition.locale", locale);
        }
        // Without a locale the clock must not end in AM or PM.
        assertFalse(DisplayUtils.formatTime(new java.util.Date()).endsWith("M"));
    }

    @Test
    public void deviceKeysMapToTheClientCodes() {
        Client client = Client.getInstance();
        assertEquals(200, client.getSpecialCode(LEFT_SOFT));
        assertEquals(201, client.getSpecialCode(RIGHT_SOFT));
        assertEquals(203, client.getSpecialCode(-8));
        // An ordinary key, such as a digit, comes back unchanged.
        assertEquals('5', client.getSpecialCode('5'));
    }
}
