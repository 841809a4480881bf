/*
 * Lays out and draws a sliding strip of up to six slots beside a NumericKeypad it owns, passing
 * pointer input and update calls on to the keypad. addSprite and setLabel only record data;
 * refreshLayout or setBounds must run afterwards, because the strip size and label offsets come
 * from slotCount and the label metrics. The strip stays at its start position until startHold is
 * called; once 5000 of game time has passed after that, update eases both tweens to the end
 * position over 500.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Panel of up to 12 sprites placed in numbered slots, slid in from an edge by two tweens. The edge
 * follows the keypad's isAlongBottom(): a row along the bottom when true, a column along the right
 * when false.
 */
public final class SpriteSlotPanel implements GameModel {
    /**
     * True until the slide has been started; setBounds puts the tweens at the start while true and
     * at the end afterwards.
     */
    private boolean animating = true;
    /**
     * Game time after which update starts the slide; 0 until startHold, so no slide happens before
     * that.
     */
    private long holdUntil = 0L;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int innerWidth;
    private int rowHeight;
    private int anchorX;
    private int anchorY;
    private int anchorWidth;
    private int anchorHeight;
    private String label = null;
    private Font labelFont = null;
    private int labelWidth = 0;
    private int labelTextHeight = 0;
    private int slotCount = 0;
    private int spriteCount = 0;
    /**
     * Parallel arrays for up to 12 sprites: the sprite, its frame and the slot row it is drawn in;
     * sprites sharing a row overlap.
     */
    private Sprite[] slotSprites = new Sprite[12];
    private int[] slotFrames = new int[12];
    private int[] slotRows = new int[12];
    private int slotStepX;
    private int slotStepY;
    private Tween xTrack = new Tween();
    private Tween yTrack = new Tween();
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int labelOffsetX;
    private int labelOffsetY;
    /**
     * Offset between consecutive slots, along x in a row layout and along y in a column layout.
     */
    private int stepX;
    private int stepY;
    private int trackWidth;
    private int trackHeight;
    private int panelWidth;
    private int panelHeight;
    private boolean horizontal;
    private NumericKeypad keypad;

    public SpriteSlotPanel(MiniGameScreen screen, int panelWidth, int panelHeight) {
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.keypad = new NumericKeypad(screen);
    }

    /**
     * Caches the anchor rectangle for refreshLayout before the keypad's share is subtracted.
     */
    public final void setBounds(int x, int y, int width, int height) {
        this.anchorX = x;
        this.anchorY = y;
        this.anchorWidth = width;
        this.anchorHeight = height;
        this.keypad.setBounds(x, y, width, height);
        // The keypad's height (horizontal) or width (vertical) comes off the space the slots
        // can use.
        if (this.keypad.isAlongBottom()) {
            height -= this.keypad.getReservedHeight();
        } else {
            width -= this.keypad.getReservedWidth();
        }

        this.horizontal = this.keypad.isAlongBottom();
        this.slotStepX = this.panelWidth + 2;
        this.slotStepY = this.panelHeight + 2;
        if (this.horizontal) {
            // slots laid out in a row along the bottom edge
            this.trackWidth = this.slotStepX * this.slotCount;
            this.trackHeight = this.slotStepY;
            this.innerWidth = width;
            this.rowHeight = Math.max(this.slotStepY, this.labelTextHeight);
            this.boxWidth = this.innerWidth;
            // One row tall plus the keypad's reserved height and 1, set against the anchor's
            // bottom edge; the slide moves the strip down by rowHeight.
            this.boxHeight = this.rowHeight + this.keypad.getReservedHeight() + 1;
            this.boxX = x;
            this.boxY = y + this.anchorHeight - this.boxHeight;
            this.startX = this.boxX + (this.boxWidth - this.trackWidth) / 2;
            this.startY = this.boxY;
            this.endX = this.startX;
            this.endY = this.boxY + this.rowHeight;
            this.xTrack.setValue(this.animating ? this.startX : this.endX);
            this.yTrack.setValue(this.animating ? this.startY : this.endY);
            this.stepX = this.slotStepX;
            this.stepY = 0;
            if (this.label != null) {
                // Offsets are relative to the tween position, so the label sits above the strip
                // and its x resolves to boxX + (boxWidth - labelWidth) / 2, centered in the box.
                this.labelOffsetY = -(this.rowHeight - this.labelTextHeight) / 2 - this.labelTextHeight;
                this.labelOffsetX = (this.boxWidth - this.labelWidth) / 2 - (this.boxWidth - this.trackWidth) / 2;
            }
        } else {
            // slots laid out in a column along the right edge
            this.trackWidth = this.slotStepX;
            // Column layout: the box is as wide as a slot or the label, whichever is wider, plus
            // the keypad's reserved width, hugs the anchor's right edge, and the slide moves the
            // strip right by innerWidth.
            this.trackHeight = this.slotStepY * this.slotCount;
            this.innerWidth = Math.max(this.slotStepX, this.labelWidth);
            this.rowHeight = height;
            this.boxWidth = this.innerWidth + this.keypad.getReservedWidth();
            this.boxHeight = this.rowHeight;
            this.boxX = x + this.anchorWidth - this.boxWidth;
            this.boxY = y;
            this.startX = this.boxX;
            this.startY = this.boxY + (this.boxHeight - this.trackHeight) / 2;
            this.endX = this.boxX + this.innerWidth;
            this.endY = this.startY;
            this.xTrack.setValue(this.animating ? this.startX : this.endX);
            this.yTrack.setValue(this.animating ? this.startY : this.endY);
            this.stepX = 0;
            this.stepY = this.slotStepY;
            if (this.label != null) {
                this.labelOffsetY = (this.boxHeight - this.labelTextHeight) / 2 - (this.boxHeight - this.trackHeight) / 2;
                // Puts the label to the left of the strip, vertically centered in the box.
                this.labelOffsetX = -(this.innerWidth - this.labelWidth) / 2 - this.labelWidth;
            }
        }

    }

    public final void refreshLayout() {
        this.setBounds(this.anchorX, this.anchorY, this.anchorWidth, this.anchorHeight);
    }

    public final void onLayout() {
    }

    public final void setVisible(boolean visible) {
    }

    public final boolean isComplete() {
        return false;
    }

    public final boolean isAlongBottom() {
        return this.horizontal;
    }

    /**
     * Snaps the strip back to its start position and schedules the slide for 5000 after the
     * current game time.
     */
    public final void startHold(int index) {
        this.animating = true;
        this.holdUntil = GameEngine.get().getStartTime() + 5000L;
        this.xTrack.setValue(this.startX);
        this.yTrack.setValue(this.startY);
    }

    /**
     * Throws Error for a 13th sprite or a row of 6 or more; slotCount grows to the highest row
     * plus one, so row 4 alone still shows five slots.
     */
    public final void addSprite(int row, Sprite sprite, int frame, boolean flag) {
        if (this.spriteCount >= 12) {
            throw new Error();
        } else if (row >= 6) {
            throw new Error();
        } else {
            this.slotSprites[this.spriteCount] = sprite;
            this.slotFrames[this.spriteCount] = frame;
            this.slotRows[this.spriteCount] = row;
            ++this.spriteCount;
            if (row >= this.slotCount) {
                this.slotCount = row + 1;
            }

        }
    }

    /**
     * Only resets the counts; draw stops reaching the old array entries.
     */
    public final void clearSprites() {
        this.slotCount = 0;
        this.spriteCount = 0;
    }

    public final void setLabel(String text, boolean flag) {
        this.label = text;
        // The bold font is fetched even for a null label, whose metrics then count as zero in the
        // layout.
        this.labelFont = Client.getInstance().getBoldFont();
        if (text != null) {
            this.labelWidth = this.labelFont.stringWidth(text);
            this.labelTextHeight = this.labelFont.getHeight();
        } else {
            this.labelWidth = 0;
            this.labelTextHeight = 0;
        }

    }

    public final void update(long time) {
        this.keypad.update(time);
        this.xTrack.tick(time);
        this.yTrack.tick(time);
        // once the hold time has passed, slide the panel to its resting position
        if (this.animating && this.holdUntil > 0L && GameEngine.get().getStartTime() > this.holdUntil) {
            SpriteSlotPanel panel = this;
            if (this.animating) {
                panel.xTrack.startEaseInAndPlay(panel.startX, panel.endX, 500);
                panel.yTrack.startEaseInAndPlay(panel.startY, panel.endY, 500);
            } else {
                panel.xTrack.setValue(panel.endX);
                panel.yTrack.setValue(panel.endY);
            }

            // Cleared so the slide starts only once and later layouts use the end position.
            panel.animating = false;
        }

    }

    public final void draw(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Drawing is clipped to the box, and the caller's clip is restored at the end.
        g.clipRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(Widget.BAR_COLOR);
        g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        int slotColor = Widget.BAR_COLOR;

        for(int slot = 0; slot < this.slotCount; ++slot) {
            // Each slot is a gradient rectangle inset 2 pixels on every side of its pitch, so a 32
            // pitch gives a 28-pixel fill.
            InputCanvas.fillGradientRect(g, this.xTrack.getValue() + 1 + 1 + slot * this.stepX, this.yTrack.getValue() + 1 + 1 + slot * this.stepY, this.slotStepX - 2 - 2, this.slotStepY - 2 - 2, -1, slotColor, this.horizontal);
        }

        for(int index = 0; index < this.spriteCount; ++index) {
            // Sprites are placed by their slot row, 1 pixel in from the slot corner.
            int spriteX = this.xTrack.getValue() + this.slotRows[index] * this.stepX;
            int spriteY = this.yTrack.getValue() + this.slotRows[index] * this.stepY;
            if (this.slotSprites[index] != null) {
                Sprite sprite;
                (sprite = this.slotSprites[index]).setFrame(this.slotFrames[index]);
                sprite.setPosition(spriteX + 1, spriteY + 1);
                sprite.paint(g);
            }
        }

        if (this.label != null) {
            g.setColor(Widget.ACCENT);
            g.setFont(this.labelFont);
            g.drawString(this.label, this.xTrack.getValue() + this.labelOffsetX, this.yTrack.getValue() + this.labelOffsetY, 20);
        }

        this.keypad.draw(g);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final boolean onPointerRelease(KeyEvent data) {
        return this.keypad.onPointerRelease(data);
    }

    public final boolean onPointerPress(KeyEvent data) {
        return this.keypad.onPointerPress(data);
    }

    public final boolean onPointerDrag(KeyEvent data) {
        return this.keypad.onPointerDrag(data);
    }

    /**
     * The whole box, keypad share included, is reported as the space this panel takes.
     */
    public final int getReservedWidth() {
        return this.boxWidth;
    }

    public final int getReservedHeight() {
        return this.boxHeight;
    }
}
