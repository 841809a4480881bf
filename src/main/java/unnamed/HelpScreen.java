/*
 * Shows a help topic list of eight soft-key entries, each pairing a label with a hint text.
 * Choosing one through onStop puts its label into a highlighted cursor line and its hint into the
 * text below. onStart leaves for the main menu. labels and hints are parallel arrays indexed by
 * the entry code that addEntry registers.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HelpScreen extends ListScreen
                                   implements StateListener {

    private TextWidget menuCursor;
    private TextLayout label;
    private String[] labels;
    private String[] hints;

    public HelpScreen() {
        Image images = com.zalvedex.client.ImageCache.load("menu_icons");
        int size = images.getWidth() / 4;
        Sprite icons = new Sprite(images, size, size);

        labels = new String[8];
        labels[0] = TextTable.get(324);
        labels[1] = TextTable.get(326);
        labels[2] = TextTable.get(327);
        labels[3] = TextTable.get(328);
        labels[4] = TextTable.get(329);
        labels[5] = TextTable.get(330);
        labels[6] = TextTable.get(331);
        labels[7] = TextTable.get(338);

        hints = new String[8];
        hints[0] = TextTable.get(323);
        hints[1] = TextTable.get(325);
        hints[2] = TextTable.get(332);
        hints[3] = TextTable.get(333);
        hints[4] = TextTable.get(334);
        hints[5] = TextTable.get(335);
        hints[6] = TextTable.get(336);
        hints[7] = TextTable.get(337);

        // soft key bar
        SoftKeyBar softbar = new SoftKeyBar();
        softbar.setTitle(TextTable.get(4), 0);
        // Each entry's code is its array index, and onStop receives that code back. The count of 8
        // must match both array sizes and the bounds check in onStop.
        for (int i=0; i<8; i++) {
            softbar.addEntry(labels[i], i);
        }
        softbar.setCallback(this);
        setFooter(softbar);

        // header
        addIconText(TextTable.get(104), icons, 2);

        ItemList container = getContainer();

        // menu cursor
        menuCursor = new TextWidget(labels[0]);
        container.addItem(menuCursor);
        menuCursor.setFontIndex(1, true);
        menuCursor.syncWidth();
        menuCursor.setLayout(-101, -101, 0, container.percentOfWidth(6), 4);
        menuCursor.setLayer(2);

        // small label
        label = new TextLayout(hints[0], container.percentOfWidth(100));
        container.addItem(label);
    }

    public final void activate() {
        super.activate();
    }

    public final void onStart(int item) {
        menu.switchScreen(menu.getMainMenu(), 3);
    }

    public final void onUpdate(int index) {
    }

    public final void onStop(int key) {
        // defensive
        if (key <0 || key >= 8) {
            return;
        }

        // show the selected entry
        menuCursor.setText(labels[key], true);
        // The width is re-synced after the text changes, so the cursor's layout fits the new
        // label.
        menuCursor.syncWidth();
        menuCursor.setLayout(-101, -101, -100,
            getContainer().percentOfWidth(6), 4);
        label.setText(hints[key]);

        // reset scrolling
        getContainer().getViewport().setWholeValue(0);
    }
}
