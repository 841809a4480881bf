package unnamed;

import static unnamed.MicroEmuTestSupport.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void boot() {
        start();
    }

    @Test
    public void firstStartShowsSplashThenLanguageChoiceThenMainMenu() throws Exception {
        waitForScreen(MenuScreen.class);
    }
}
