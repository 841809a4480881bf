/*
 * Forwards the MIDlet lifecycle to the GameEngine singleton. The first startApp creates and starts
 * it, later ones resume it, pauseApp pauses it and destroyApp shuts it down. A failure during
 * startApp is shown through the engine only if the engine already exists.
 */
package com.zalvedex.client;

import javax.microedition.midlet.MIDlet;

/**
 * ZalvedexMidlet (destroy) -> GameEngine (shutdown) -> Client (stop)
 *
 */
public class ZalvedexMidlet extends MIDlet {

    public ZalvedexMidlet() {
    }

    protected void startApp() {
        try {
            if (!GameEngine.isStarted()) {
                //----------------------
                // initialize the game
                //----------------------
                GameEngine engine = GameEngine.create(this);
                engine.start();
            }
            else {
                //----------------------
                // resume the game
                //----------------------
                GameEngine engine = GameEngine.get();
                engine.resume();
            }
        }
        catch (Throwable t) {
            if (GameEngine.isStarted()) {
                GameEngine engine = GameEngine.get();
                engine.showError("setup: ", t);
            }
        }
    }

    protected void pauseApp() {
        // Throws Error if the platform pauses before the engine was created.
        GameEngine engine = GameEngine.get();
        engine.pause();
    }

    protected void destroyApp(boolean force) {
        GameEngine engine = GameEngine.get();
        // The force flag is ignored; shutdown decides when teardown happens.
        engine.shutdown();
    }
}
