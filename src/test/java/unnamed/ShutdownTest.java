/*
 * Checks that shutting down from a task on the engine stops the client only after the current
 * frame. The state read inside the task is still 2, and once the MIDlet has ended it is 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

/** Ending the program while the engine runs: the session stops once the running frame is over. */
public class ShutdownTest {

    @Test
    public void shutdownDuringAFrameStopsTheSessionAfterTheFrame() throws Exception {
        start();
        waitForScreen(LanguageScreen.class);
        Client client = Client.getInstance();
        // A one-element array lets the lambda store the state it reads.
        int[] stateInTheFrame = {-1};
        GameEngine.get().postTask(() -> {
            GameEngine.get().shutdown();
            stateInTheFrame[0] = client.getState();
        });
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != start());
        assertEquals(2, stateInTheFrame[0]);
        assertEquals(0, client.getState());
    }
}
