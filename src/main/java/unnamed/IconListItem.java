/*
 * A focusable list row showing a number, a Buddy's name and one frame of a small icon strip picked
 * by the buddy's icon code, plus an extra label for kind-1 buddies. All rows share one lazily
 * loaded Sprite, so each paint sets its position and frame before drawing. The constructor sizes
 * the row from the taller of the name text and the icon. clearLayout later gives the name whatever
 * width the number column and the icon margin leave. refresh re-reads the buddy after it changes.
 */
package unnamed;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.ImageCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class IconListItem extends Widget implements FriendSource {
    /**
     * Loaded when the first row is built; its frames are square, a quarter of the texture width.
     */
    private static Sprite icon = null;

    private Buddy entry;
    private TextWidget numberText;
    private TextWidget nameText;
    private int rightMargin;
    private int iconX;
    private int iconY;

    private int frame;

    public IconListItem(int index, Buddy buddy, int rowWidth) {
        this.entry = buddy;
        focusable = true;
        numberText = new TextWidget(Integer.toString(index) + ".");
        int iconFrame;
        Image iconTexture;
        if (icon == null) {
            iconFrame = (iconTexture = ImageCache.load("special_small_icons")).getWidth() / 4;
            icon = new Sprite(iconTexture, iconFrame, iconFrame);
        }
        nameText = new TextWidget(buddy.getName());
        iconFrame = ((Layer)icon).getHeight();
        int rowHeight;
        int textHeight = nameText.getHeight2();
        int padding;
        // The row is the taller of text and icon plus a small gap above and below. With text
        // height 20, icon height 16 and gap g, the row is 20 + 2g and the icon sits (4 + 2g) / 2 =
        // 2 + g from the top.
        if (textHeight >= iconFrame) {
            padding = (rowHeight = textHeight + (SMALL_GAP << 1)) - iconFrame;
            iconY = padding / 2;
        }
        else {
            rowHeight = iconFrame + (SMALL_GAP << 1);
            iconY = SMALL_GAP;
        }
        setSize(rowWidth, rowHeight, 4);
        padding = ITEM_GAP + SMALL_GAP;
        setLayout(padding, padding, -100, -100, 2);
        // Sizing the number to the string "00." gives every row the same number column width.
        numberText.setBounds(numberText.getFont().stringWidth("00."), rowHeight, 1);
        numberText.setLayout(-101, ITEM_GAP, -101, -101, 4);
        // Space kept at the right for the icon plus a gap; clearLayout subtracts it from the name
        // width.
        rightMargin = ((Layer)icon).getWidth() + TEXT_GAP;
        nameText.setBounds(-100, rowHeight, 1);
        nameText.setLayout(-100, -100, -101, -101, 4);
        // The name starts right after the number column.
        nameText.setOrigin(numberText.getWidth2(), 0);
        refresh();
    }

    public final void refresh() {
        frame = entry.getIconCode();
        // Only kind 1 (not yet a contact) shows the extra label; any other kind clears it.
        if (entry.getKind() != 1) {
            setLabel(null);
            return;
        }
        setLabel(TextTable.get(38) + "..");
    }

    public final void update(long deltaTime) {
        super.update(deltaTime);
        numberText.update(deltaTime);
        nameText.update(deltaTime);
    }

    public final void clearLayout() {
        super.clearLayout();
        int nameWidth;
        nameText.setBounds(nameWidth = (innerWidth - numberText.getWidth2()) - rightMargin, -100, 1);
        // The icon goes right after the name box, inside the margin kept for it.
        iconX = numberText.getWidth2() + nameText.getWidth2();
    }

    public final void paint(Graphics g) {
        g.translate(posX + marginLeft, posY + marginTop);
        if (focused) {
            InputCanvas.fillGradientRect(g, 0, 0, innerWidth, innerHeight, ITEM_FOCUS_COLOR, ITEM_FOCUS_COLOR, true);
        }
        else {
            g.setColor(ITEM_FILL_COLOR);
            g.fillRect(0, 0, innerWidth, innerHeight);
            g.setColor(ITEM_FRAME_COLOR);
            g.drawRect(0, 0, innerWidth - 1, innerHeight);
        }
        numberText.paint(g);
        ((Layer)icon).setPosition(iconX, iconY);
        icon.setFrame(frame);
        icon.paint(g);
        nameText.paint(g);
        // Undoes the translate at the top so the caller's origin is restored.
        g.translate(-posX - marginLeft, -posY - marginTop);
    }

    public final void onFocusGained() {
        super.onFocusGained();
        numberText.setTextColor(ITEM_FOCUS_TEXT_COLOR);
        // Focus swaps both texts to the focus color, and onFocusLost puts the normal color back.
        nameText.setTextColor(ITEM_FOCUS_TEXT_COLOR);
    }

    public final void onFocusLost() {
        super.onFocusLost();
        numberText.setTextColor(ITEM_TEXT_COLOR);
        nameText.setTextColor(ITEM_TEXT_COLOR);
    }

    public final Buddy getFriend() {
        return entry;
    }

}
