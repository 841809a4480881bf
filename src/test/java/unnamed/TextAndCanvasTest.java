/*
 * Exercises text layout, text widgets and the canvas gradient on the emulator's real fonts and
 * images, so the emulator is booted once before the tests. The layout helper adds the widget
 * margins to the width it gets, so each test can state the pixel width of the lines it wants.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.MicroEmuTestSupport.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text layout, text widgets and the canvas's gradient fill, on the emulator's fonts and images. */
public class TextAndCanvasTest {

    @BeforeClass
    public static void boot() throws Exception {
        start();
        waitForScreen(LanguageScreen.class);
    }

    /** A laid-out text whose lines are the given number of pixels wide. */
    private static TextLayout layout(String text, int lineWidth) {
        // The margins are added so the lines themselves get lineWidth pixels.
        TextLayout layout = new TextLayout(text,
                2 * Widget.ITEM_GAP + Widget.LINE_GAP + lineWidth);
        layout.update(0);
        return layout;
    }

    /**
     * The timeout turns a layout that never ends on these inputs into a failure instead of a hang.
     */
    @Test(timeout = 10000)
    public void textLayoutEndsOnAnUnclosedTagAndOnAWordWiderThanTheLine() {
        layout("Bold <b", 1000);
        Font plain = TextLayout.deriveFonts(TextLayout.defaultFont())[0];
        // Twenty m's at five per line give four lines, so the height is four font heights plus one
        // LINE_GAP.
        TextLayout word = layout("mmmmmmmmmmmmmmmmmmmm", 5 * plain.charWidth('m'));
        // twenty letters, five a line
        assertEquals(4 * plain.getHeight() + Widget.LINE_GAP, word.innerHeight);
    }

    @Test
    public void mergedWordsLeaveTheLastRunAtTheEndOfTheChain() throws Exception {
        TextLayout layout = layout("two words", 1000);
        Field first = TextLayout.class.getDeclaredField("firstRun");
        Field last = TextLayout.class.getDeclaredField("lastRun");
        first.setAccessible(true);
        last.setAccessible(true);
        // Walks the run chain to its end; after merging, lastRun must be that last run.
        TextState run = (TextState) first.get(layout);
        while (run.next != null) {
            run = run.next;
        }
        assertSame(run, last.get(layout));
    }

    @Test
    public void scrollingLabelPaintsATextSetAfterItsView() {
        Graphics g = Image.createImage(20, 20).getGraphics();
        ScrollingLabel label = new ScrollingLabel();
        label.setViewSize(10, 10, true);
        label.setText("a text wider than its view", false);
        label.paint(g, 0, 0);
        // Clearing the text and setting it again after a paint must still let the label paint
        // without throwing.
        label.setText(null, false);
        label.setText("a text wider than its view", false);
        label.paint(g, 0, 0);
    }

    @Test
    public void textWidgetTakesTheStyleAskedFor() {
        TextWidget widget = new TextWidget("abc");
        int width = widget.getWidth2();
        // Font index 2 must give italic without changing the width; flag 4 then makes the next
        // setText use underline.
        widget.setFontIndex(2, false);
        assertEquals(Font.STYLE_ITALIC, widget.getFont().getStyle());
        assertEquals(width, widget.getWidth2());
        widget.setFlags((byte) 4);
        widget.setText("abc", false);
        assertEquals(Font.STYLE_UNDERLINED, widget.getFont().getStyle());
    }

    @Test
    public void textInputLaysOutTheAlignmentAskedFor() throws Exception {
        TextInput input = new TextInput("title", "abc", 200);
        input.setAlignment(1);
        Field textX = TextInput.class.getDeclaredField("textX");
        textX.setAccessible(true);
        // Alignment 1 puts the text at the left edge, LINE_GAP past the left margin.
        assertEquals(Widget.LINE_GAP + input.marginLeft, textX.getInt(input));
    }

    @Test
    public void gradientFillsALineOnePixelHighOrWide() {
        Image image = Image.createImage(4, 4);
        Graphics g = image.getGraphics();
        // Each fill is one pixel thick: a 4x1 horizontal row at y 0 and a 1x3 vertical column from
        // y 1. The pixel at (0,0) and the one at (0,1) must hold each gradient's start colour.
        InputCanvas.fillGradientRect(g, 0, 0, 4, 1, 0xff0000, 0x0000ff, true);
        InputCanvas.fillGradientRect(g, 0, 1, 1, 3, 0x00ff00, 0x0000ff, false);
        int[] rgb = new int[2];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 2);
        // The mask drops the alpha byte that getRGB returns.
        assertEquals(0xff0000, rgb[0] & 0xffffff);
        assertEquals(0x00ff00, rgb[1] & 0xffffff);
    }
}
