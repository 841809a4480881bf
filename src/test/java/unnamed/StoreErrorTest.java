/*
 * Drives the error form shown for a settings-store failure: first raised directly through
 * showFatalError, then by a store file that cannot be read. Delete must reset the settings and end
 * the program. startAgain clears the static singletons so a later start builds a fresh engine,
 * client and MIDlet within the same JVM.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

/** The settings-store error form: its Delete command restores the defaults and closes the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreErrorTest {

    /** Starts the program anew in this JVM, as after it has ended: the engine and client go first. */
    private static Display startAgain() throws Exception {
        // The three static fields are set to null so start() and the getters create new instances
        // instead of returning the ended ones.
        for (Field single : new Field[] {GameEngine.class.getDeclaredField("instance"),
                Client.class.getDeclaredField("instance"), MicroEmuTestSupport.class.getDeclaredField("midlet")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        return Display.getDisplay(start());
    }

    @Test
    public void deleteRestoresTheDefaultsAndEndsTheProgram() throws Exception {
        Display display = Display.getDisplay(start());
        waitForScreen(LanguageScreen.class);
        // Auto tips is turned on first, so the reset to the default (off) can be seen afterward.
        Client.getInstance().setAutoTips(true);
        // The error is raised on the engine's task queue, the same thread that would meet a real
        // store failure.
        GameEngine.get().postTask(() -> GameEngine.get().showFatalError(null, new RecordStoreException("full")));
        waitFor("the error form", () -> display.getCurrent() instanceof Form);
        // Only the first ten characters of text 34 are compared, as a prefix of the form's first
        // text.
        assertTrue(ErrorFormTest.firstText(display).startsWith(TextTable.get(34).substring(0, 10)));
        command(TextTable.get(36));
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != start());
        assertFalse(Client.getInstance().isAutoTips());
    }

    @Test
    public void theSettingsStoreThatCannotBeOpenedIsWrittenAnewByDelete() throws Exception {
        // the store's file holds junk: the start shows the form, and so does every start until Delete
        File home = Files.createTempDirectory("home").toFile();
        // MicroEmulator keeps file-based record stores under user.home in .microemulator; the
        // three bytes cannot be read as a store.
        File suite = new File(home, ".microemulator/suite-null");
        suite.mkdirs();
        Files.write(new File(suite, "zalvedex.rs").toPath(), new byte[] {1, 2, 3});
        System.setProperty("user.home", home.getPath());
        // Both properties are set before startAgain, so the new emulator start uses the temporary
        // home and file-based storage.
        System.setProperty("rms", "file");
        Display display = startAgain();
        waitFor("the error form", () -> display.getCurrent() instanceof Form);
        assertTrue(ErrorFormTest.firstText(display).startsWith(TextTable.get(34).substring(0, 10)));
        command(TextTable.get(36));
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != start());
        // This start reaching the main menu shows that Delete rewrote the store; with the old file
        // the form would appear again.
        startAgain();
        waitFor("the start", () -> GameEngine.isStarted() && screens() != null);
        waitForScreen(MainMenu.class);
    }
}
