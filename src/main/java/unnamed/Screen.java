/*
 * Base for screens: each one picks up the shared game engine and its screen manager when
 * constructed, and tracks whether it is active through activate and deactivate. Subclasses
 * override both and call through to them. getDisplayable supplies what is shown.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public abstract class Screen {

    protected com.zalvedex.client.GameEngine game;
    protected ScreenManager menu;
    protected boolean active;

    public Screen() {
        game = com.zalvedex.client.GameEngine.get();
        menu = game.getScreens();
        active = false;
    }

    public void draw() {
    }

    public void update(long time) {
    }

    public void activate() {
        active = true;
    }

    public boolean deactivate(Screen other) {
        active = false;
        return true;
    }

    public abstract Displayable getDisplayable();
}
