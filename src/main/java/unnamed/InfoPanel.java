/*
 * List item that draws a second, scrolling line of text above its main label. It sizes its row to
 * fit two label lines or the icon, and switches the scrolling text between a faded and a
 * highlighted color as focus changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

public final class InfoPanel extends ListItem {

    private ScrollingLabel text;
    private int textX;
    private int textY;
    private int normalColor;
    private int highlightColor;

    public InfoPanel(ItemGroup parent, String text, String textKey, int style) {
        super(parent, textKey, style);

        this.text = null;
        this.text = new ScrollingLabel(text);
        this.text.setFont(label2.getFont(), false);
        normalColor = InputCanvas.blendColors(parent.textColor, Widget.FADE_COLOR, 0.6f);
        highlightColor = InputCanvas.blendColors(parent.focusTextColor, parent.focusColor, 0.3f);

        this.text.setColor(normalColor);
    }

    protected final void updateHeight() {
        int textReqHeight = 0;
        if (label2 != null) {
            textReqHeight = label2.getFontHeight() << 1;
        }
        int rowHeight = textReqHeight;
        if (icon != null) {
            rowHeight = Math.max(rowHeight, ((Layer)icon).getHeight());
        }
        setRowHeight(rowHeight);

        // Row height is twice the label font height or the icon height, whichever is larger, plus
        // padding on both sides: a 12-pixel font, a 20-pixel icon and padding 3 give 24 + 6 = 30.
        // setSize runs only when this differs from innerHeight.
        int height = rowHeight + (padding << 1);
        if (height != innerHeight) {
            setSize(-100, height, 4);
        }
    }

    protected final void layoutContents() {
        super.layoutContents();

        // top align lines of text box

        if (label2 != null) {

            textX = labelX;

            // The label moves down half a font height and the scrolling line sits one font height
            // above it, so labelY 10 with a 12-pixel font becomes 16, giving textY 4.
            labelY += label2.getFontHeight() / 2;
            textY = labelY - label2.getFontHeight();
            if (text != null) { text.setViewSize(label2.getViewWidth(), text.getFontHeight(), true); }
        }
    }

    public final void update(long tick) {
        super.update(tick);
        if (text != null) { text.tick(tick); }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        text.paint(g, textX, textY);
    }

    public final void onFocusGained() {
        super.onFocusGained();
        if (label2 != null) { text.setColor(highlightColor); }
    }

    public final void onFocusLost() {
        super.onFocusLost();
        if (label2 != null) { text.setColor(normalColor); }
    }
}
