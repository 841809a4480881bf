/*
 * Tests the toolkit's widgets outside any screen: list focus and layout, group selection, row
 * alignment and progress-bar painting. The emulator is booted only so that fonts and images are
 * available. Each test builds its own widgets, so the tests do not depend on one another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The toolkit's widgets on their own: lists, groups, rows and bars, with the emulator booted. */
public class WidgetTest {

    @BeforeClass
    public static void boot() throws Exception {
        MicroEmuTestSupport.start();
        MicroEmuTestSupport.waitForScreen(LanguageScreen.class);
    }

    @Test
    public void directionKeyOnAnEmptyListSettlesTheViewport() {
        // An empty list gets a key event with action 6; after update(20), the viewport must not
        // hold the focus.
        ItemList list = new ItemList(0, 0, 100, 100);
        KeyEvent down = new KeyEvent();
        down.action = 6;
        list.onPointerPress(down);
        list.update(20);
        assertFalse(list.getViewport().isFocused());
    }

    @Test
    public void clearedChangeFlagKeepsTheItemOnItsRow() {
        ItemList list = new ItemList(0, 0, 200, 100);
        Widget first = new Widget(50, 20);
        Widget second = new Widget(50, 20);
        list.addItem(first);
        list.addItem(second);
        second.setChanged(true);
        // Setting the change flag and clearing it again must leave no trace: two 50-pixel items
        // fit in a 200-pixel row, so the second stays at y 0.
        second.setChanged(false);
        list.arrangeItems();
        assertEquals(0, second.getPosY());
    }

    @Test
    public void resizeSpreadsTheWidthOverItemsWithUnsetFloatSizes() {
        ItemList list = new ItemList(0, 0, 200, 100);
        Widget item = new Widget(100, 20);
        list.addItem(item);
        // Widening the list from 200 to 300 gives the extra 100 pixels to the single item, so it
        // grows from 100 to 200.
        list.setBounds(0, 0, 300, 100);
        assertEquals(200, item.getWidth2());
    }

    @Test
    public void checkGroupsTakeTheirTextColour() {
        assertEquals(Widget.ITEM_TEXT_COLOR, new ItemGroup(1, 100).textColor);
        assertEquals(Widget.ITEM_TEXT_COLOR, new ItemGroup(5, 100).textColor);
    }

    @Test
    public void rowTextFollowsTheAlignmentAsked() {
        // With group type 4, alignments 1, 2 and 3 must put the label at increasing x: left,
        // centre, right.
        ListItem item = new ListItem(new ItemGroup(4, 200), "ab");
        item.setAlignment(2);
        int centred = item.labelX;
        item.setAlignment(1);
        assertTrue(item.labelX < centred);
        item.setAlignment(3);
        assertTrue(item.labelX > centred);
    }

    @Test
    public void plainGroupKeepsItsSelectionAfterAToggleOffAndARemoval() {
        ItemGroup group = new ItemGroup(4, 200);
        ListItem a = new ListItem(group, "a");
        ListItem b = new ListItem(group, "b");
        a.setSelected(true);
        a.setSelected(false);
        b.setSelected(true);
        assertSame(b, group.getSelectedItem());
        b.setSelected(false);
        // Removing index 1 takes out b, and a must still be selectable afterward.
        group.removeItem(1);
        a.setSelected(true);
        assertSame(a, group.getSelectedItem());
    }

    @Test
    public void removingASelectedItemOfAMultiSelectGroupLowersTheCount() {
        // A type 2 group holds several selections; removing a selected item must lower the count
        // from 2 to 1.
        ItemGroup group = new ItemGroup(2, 200);
        new ListItem(group, "a").setSelected(true);
        new ListItem(group, "b").setSelected(true);
        group.removeItem(0);
        assertEquals(1, group.getSelectionCount());
    }

    @Test
    public void barFillsAlongItsThickness() {
        ProgressBar bar = new ProgressBar(4, 40, 0);
        // A value of 20 out of 80 is a quarter, which is 10 of the bar's 40 pixels, so the pixel
        // at y 5 falls inside the fill.
        bar.setValue(20);
        bar.setMaximum(80);
        bar.setColor(0xff0000);
        Image image = Image.createImage(4, 40);
        bar.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 1, 5, 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }

    @Test
    public void barWithZeroMaximumPaints() {
        // A maximum of 0 with a value of 20 passes when paint returns without throwing.
        ProgressBar bar = new ProgressBar(4, 10, 0);
        bar.setValue(20);
        bar.setMaximum(0);
        bar.paint(Image.createImage(4, 40).getGraphics());
    }
}
