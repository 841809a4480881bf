package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

/** The settings-store error form: its Delete command restores the defaults and closes the program. */
public class StoreErrorTest {

    @Test
    public void deleteRestoresTheDefaultsAndEndsTheProgram() throws Exception {
        Display display = Display.getDisplay(start());
        waitForScreen(MenuScreen.class);
        Client.getInstance().setFlagV(true);
        GameEngine.get().postTask(() -> GameEngine.get().showFatalError(null, new RecordStoreException("full")));
        waitFor("the error form", () -> display.getCurrent() instanceof Form);
        assertTrue(ErrorFormTest.firstText(display).startsWith(TextTable.get(34).substring(0, 10)));
        command(TextTable.get(36));
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != start());
        assertFalse(Client.getInstance().isFlagV());
    }
}
