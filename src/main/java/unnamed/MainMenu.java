/*
 * Builds the main menu screen from a logo, four navigation buttons in a style-3 ItemGroup and a
 * softkey bar, and registers itself as the bar's callback. Numeric codes attached to buttons and
 * softkeys come back through the StateListener methods: onUpdate switches screens for codes 8 to
 * 11 or shuts down on 21, onStart opens the exit dialog on 5, and onStop opens the about screen on
 * 12. A dialog asked for with requestDialog is held until the next activate, which fills the
 * shared Dialog and enters input mode.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import com.zalvedex.client.ImageCache;

/**
 * The main menu screen: logo, four menu buttons and a softkey bar. Also shows a dialog requested
 * via {@link #requestDialog()}.
 */
public final class MainMenu extends ListScreen implements StateListener {
    private boolean dialogPending;

    public MainMenu() {
        Image buttonIcons = ImageCache.load("menu_icons");
        // Frames are squares a quarter of the sheet width wide; a 128-pixel-wide sheet gives 32 by
        // 32 frames, of which indices 0 to 3 are used below.
        int iconSize = buttonIcons.getWidth() / 4;
        Sprite buttonSprites = new Sprite(buttonIcons, iconSize, iconSize);
        setBackground(menu.getDefaultBackground());
        SoftKeyBar softKeys = new SoftKeyBar();
        softKeys.setTitle(TextTable.get(9), 5);
        softKeys.addEntry(TextTable.get(10), 12);
        softKeys.setCallback(this);
        setFooter(softKeys);
        ItemList content = getContainer();

        Widget logo = new TextWidget(ImageCache.load("logo"));
        content.addItem(logo);
        logo.syncWidth();
        logo.setLayout(-101, -101, content.percentOfWidth(4), content.percentOfWidth(5), 4);
        logo.setLayer(2);

        // The gap passed to the group equals the full container width.
        ItemGroup navButtons = new ItemGroup(3, content.percentOfWidth(100));
        ListItem tasksBtn = addButton(navButtons, TextTable.get(126), buttonSprites, 0, 8);
        tasksBtn.setTooltip(TextTable.get(128));
        ListItem playBtn = addButton(navButtons, TextTable.get(127), buttonSprites, 1, 9);
        playBtn.setTooltip(TextTable.get(129));
        ListItem labelsBtn = addButton(navButtons, TextTable.get(104), buttonSprites, 2, 10);
        labelsBtn.setTooltip(TextTable.get(130));
        Widget usBtn = addButton(navButtons, TextTable.get(131), buttonSprites, 3, 11);
        usBtn.setTooltip(TextTable.get(132));
        usBtn.setLayout(-100, -100, -100, usBtn.getViewHeight() * 5, 4);
    }

    /** Flags that a dialog should be shown the next time this screen activates. */
    public final void requestDialog() {
        this.dialogPending = true;
    }

    /** Activates the screen and, if a dialog was requested, shows it. */
    public final void activate() {
        super.activate();
        if (this.dialogPending) {
            this.dialogPending = false;
            // The Dialog setters only store pending values, which Dialog.show copies into the
            // active ones, so they are filled in before input mode is entered; flag 4 gives one
            // middle button with code -100.
            Dialog input = SoftKeyBar.getInputField();
            input.setTextWithTitle(TextTable.get(320), TextTable.get(133));
            input.setButtonFlags(4);
            input.setButtonsEnabled(true);
            input.setTimeout(0);
            getFooter().enterInputMode();
        }
    }

    public final void onStart(int menuId) {
        switch (menuId) {
            case 5: {
                Dialog dialog = SoftKeyBar.getInputField();
                dialog.setText(TextTable.get(134));
                // Only the middle and right buttons are set; the middle one carries code 21, which
                // onUpdate turns into shutdown, and the right one -102.
                dialog.setButtons(null, 0, TextTable.get(1), 21, TextTable.get(2), -102);
                dialog.setButtonsEnabled(true);
                dialog.setTimeout(0);
                getFooter().enterInputMode();
                break;
            }
        }
    }

    public final void onUpdate(int menuId) {
        switch (menuId) {
            case 8: {
                menu.switchScreen(menu.getOnlineScreen(), 2);
                break;
            }
            case 9: {
                menu.switchScreen(menu.getTrainingScreen(), 2);
                break;
            }
            case 10: {
                menu.switchScreen(menu.getHelpScreen(), 2);
                break;
            }
            case 11: {
                menu.switchScreen(menu.getSettingsScreen(), 2);
                break;
            }
            case 21: {
                game.shutdown();
                break;
            }
        }
    }

    public final void onStop(int menuId) {
        switch (menuId) {
            case 12: {
                menu.switchScreen(menu.getAboutScreen(), 2);
            }
        }
    }
}
