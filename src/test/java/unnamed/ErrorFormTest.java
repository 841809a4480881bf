package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.zalvedex.client.GameEngine;
import com.zalvedex.client.ImageCache;

/** A missing image shows the error form; its command closes the program. */
public class ErrorFormTest {

    /**
     * Both casts assume a Form whose first item is a StringItem; anything else throws
     * ClassCastException and fails the test.
     */
    static String firstText(Display display) {
        return ((StringItem) ((Form) display.getCurrent()).get(0)).getText();
    }

    @Test
    public void missingImageShowsTheErrorFormAndCloseEndsTheProgram() throws Exception {
        Display display = Display.getDisplay(start());
        waitForScreen(LanguageScreen.class);
        // The missing image is loaded through the engine's postTask rather than on the test
        // thread.
        GameEngine.get().postTask(() -> ImageCache.load("no_such_image"));
        waitFor("the error form", () -> display.getCurrent() instanceof Form);
        assertTrue(firstText(display).startsWith(TextTable.get(37)));
        command(TextTable.get(9));
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != start());
        assertFalse(start() == MIDletBridge.getCurrentMIDlet());
    }
}
