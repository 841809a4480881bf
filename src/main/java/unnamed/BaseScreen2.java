package unnamed;

import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen2 {

    protected com.zalvedex.client.GameEngine game;
    protected ScreenManager menu;
    protected boolean active;

    public BaseScreen2() {
        game = com.zalvedex.client.GameEngine.get();
        menu = game.getScreens();
        active = false;
    }

    public void onInit() {
    }

    public void update(long time) {
    }

    public void activate() {
        active = true;
    }

    public boolean deactivate(BaseScreen2 other) {
        active = false;
        return true;
    }

    public abstract Displayable getDisplayable();
}
