/*
 * Lays out and draws a row of up to six icon slots in a bar along the bottom of the screen, and
 * turns taps on a slot into the matching digit key event. setBounds computes every position from
 * the icon size, the slot count and whether the device has pointer events. setIcon and addItem
 * re-run it whenever those change. Press, drag and release share the selected index: a press picks
 * a slot, dragging off it cancels, and releasing on it sends the digit to the screen. Without
 * pointer events each slot also gets a digit label beneath it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A menu item that displays a list of icons.
 */
public final class SlotGrid implements GameModel {

    /**
     * w and h are the icon frame size, replaced by the real sprite size in setIcon.
     */
    private Sprite icon = null;
    private int w;
    private int h;
    private int count = 0;

    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int itemWidth;
    private int itemHeight;
    private int textOffset;

    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;

    private int itemX;
    private int itemY;
    private int itemWidth2;
    private int itemHeight2;

    private Font font;
    /**
     * Sprite frame per slot. There are six entries, so addItem can be called at most six times
     * before clear.
     */
    private int[] frames;
    /**
     * -1 means no slot is selected.
     */
    private int selected = -1;
    private MiniGameScreen screen;
    private final boolean iconMode;
    private boolean active;

    public SlotGrid(MiniGameScreen screen, int w, int h) {
        this.screen = screen;
        iconMode = com.zalvedex.client.Client.getInstance().hasPointerEvents();
        font = com.zalvedex.client.Client.getInstance().getNormalFont();
        this.w = w;
        this.h = h;
        frames = new int[6];
        Canvas canvas = screen.getCanvas();
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public final boolean isComplete() {
        return false;
    }

    public final boolean isAlongBottom() {
        return active;
    }

    /**
     * Example without pointer events: w = h = 16, font height 12, count 3 and an area of 240x320
     * give itemHeight 18, barHeight 32, slot width 18, itemWidth 54, barY 288 and offsetX 93. In
     * icon mode with count 4, each slot is 60 wide and textOffset 21 centres the icon. In icon
     * mode with count 0, width keeps its old value and itemWidth becomes 0.
     */
    public final void setBounds(int x, int y, int w, int h) {
        itemX = x;
        itemY = y;
        itemWidth2 = w;
        itemHeight2 = h;

        active = true;
        itemHeight = this.h + 2;
        height = itemHeight;
        barWidth = w;
        barHeight = height;
        int slotWidth = this.w + 2;

        // in (large) icon mode, width is based on number of icons
        if (!iconMode) {
            barHeight += font.getHeight() + 2;
            width = slotWidth;
            textOffset = 0;
        } else if (count > 0) {
            width = barWidth / count;
            textOffset = (width - slotWidth) / 2;
        }
        itemWidth = width * count;

        barX = x;
        barY = y + h - barHeight;
        offsetX = (barWidth - itemWidth) / 2;
        offsetY = barY;
    }

    public final void update(long time) {
    }

    public final void draw(Graphics g) {
        g.setColor(Widget.BAR_COLOR);
        g.fillRect(barX, barY, barWidth, barHeight);

        for (int i=0; i<count; i++) {
            int x = offsetX + i * width;
            int y = offsetY;

            // draw background
            int l = i==selected ? Widget.TEXT_COLOR : -1;
            int r = i==selected ? Widget.DISABLED_COLOR : Widget.ITEM_FRAME_COLOR;
		    InputCanvas.fillGradientRect(g, x + 1 + 1, y + 1 + 1,
			                      width - 2 - 2, itemHeight - 2 - 2,
                                  l, r, true);
            g.setColor(Widget.BAR_DARK_COLOR);
            g.drawRoundRect(x + 1, y + 1,
                width - 2 - 1, itemHeight - 2 - 1,
                 Widget.BORDER, Widget.BORDER);

            // draw icon
            if (icon!=null) {
                icon.setFrame(frames[i]);
                icon.setPosition(x + textOffset + 1, y + 1);
                icon.paint(g);
            }

            if (!iconMode) {
                int text = i;
                g.setColor(Widget.ACCENT);
                g.setFont(font);
                // Slots are labelled 1 to 9 and then 0, the same digit that release sends for the
                // slot.
                g.drawString(Integer.toString((text+1)%10),
                    x+width/2, y+itemHeight + 1,
                    Graphics.TOP|Graphics.HCENTER);
            }
        }
    }

    /**
     * icon must be non-null. The layout is recomputed only when the sprite size differs from the
     * current w and h.
     */
    public final void setIcon(Sprite icon) {
        this.icon = icon;
        if (icon.getWidth() != w ||
            icon.getHeight() != h) {
            w = icon.getWidth();
            h = icon.getHeight();
            setBounds(itemX, itemY, itemWidth2, itemHeight2);
        }
    }

    /**
     * Returns the new slot's index. The layout is redone, so the bar re-centres for the new count.
     */
    public final int addItem(int object) {
        frames[count] = object;
        count++;
        setBounds(itemX, itemY, itemWidth2, itemHeight2);
        return count-1;
    }

    /**
     * Only resets the count; stale frames are overwritten by later addItem calls, which also redo
     * the layout.
     */
    public final void clear() {
        count = 0;
    }

    public final boolean onPointerPress(KeyEvent state) {
        // Events with action 210 are hit-tested by position. Other events treat mappedCode as a
        // digit: 49 ('1') selects slot 0 and 50 selects slot 1, while anything outside 0 to
        // count-1 gives -1 but is still reported as handled.
        if (state.action == 210) {
            selected = indexAt(state.x, state.y);
            if (selected >= 0) {
                return true;
            } else {
                return false;
            }
        }

        selected = state.mappedCode-48-1;
        selected = selected >= 0 && selected < count ? selected : -1;
        return true;
    }    

    public final boolean onPointerRelease(KeyEvent event) {
        if (event.action == 210) {
            if (selected >= 0) {
                int key = selected;
                // Maps the slot back to a digit character: slot 2 gives 3 % 10 + 48 = 51 ('3'),
                // and slot 9 would give 48 ('0').
                key = (key + 1) % 10 + 48;
                selected = -1;
                // The same event object is refilled with code 3 and the digit, then handed to
                // screen.handleKey.
                screen.getCanvas().fillEvent(event,
                    3,
                    key);
                screen.handleKey(
                    event);
                return true;
            }
        } else if (selected >= 0) {
            selected = -1;
        }

        return false;
    }

    public final boolean onPointerDrag(KeyEvent event) {
        if (event.action == 210) {
            if (selected >= 0) {
                int index = indexAt(event.x, event.y);
                // Moving off the pressed slot cancels it, and moving back does not select it
                // again.
                if (index != selected) {
                    selected = -1;
                }
                return true;
            }
        }

        return false;
    }

    public final void onLayout() {
    }

    public final void setVisible(boolean b) {
    }

    /**
     * The y range includes its lower edge and the x range excludes its right edge. When itemWidth
     * is 0 (no slots, or a width that divided down to 0) the x test fails, so the division never
     * runs.
     */
    private int indexAt(int x, int y) {
        if (x >= offsetX &&
            x < offsetX + itemWidth &&
            y >= offsetY &&
            y <= offsetY + height) {
            return (x - offsetX) / width;
        }

        return -1;
    }

    public final int getReservedWidth() {
        return barWidth;
    }

    public final int getReservedHeight() {
        return barHeight;
    }
}
