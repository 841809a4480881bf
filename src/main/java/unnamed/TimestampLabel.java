/*
 * Shows a message as a list item with its title on one line and a scrolling time line below it.
 * The time comes from a MatchResult's start time for type 1 messages and otherwise from the
 * message id read as milliseconds. Read messages get a badge frame drawn over the icon's
 * bottom-right corner, and the unfocused background color depends on the unread flag.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TimestampLabel extends ListItem {
    private NetMessage source;
    private Sprite icon2;
    private int iconX2;
    private int iconY2;
    private int textX;
    private int textY;
    private ScrollingLabel timeText = null;

    public TimestampLabel(ItemGroup group, NetMessage message, Sprite badge, int index) {
        super(group, message.getTitle(), 100);
        this.source = message;
        this.icon2 = badge;
        String time;
        if (message.getType() == 1) {
            time = DisplayUtils.formatTime(new Date(((MatchResult)message).getStartTime()));
        } else {
            time = DisplayUtils.formatTime(new Date(message.getId()));
        }

        this.timeText = new ScrollingLabel(time);
        this.timeText.setFont(this.label2.getFont(), false);
        this.timeText.setColor(this.label2.getColor());
        this.setLayout(0, 0, 0, 0, 4);
    }

    /**
     * Height is two text lines or the icon, whichever is taller, plus padding on both sides: font
     * 14, icon 32 and padding 3 give 38. setSize runs only when that differs from the current
     * inner height.
     */
    protected final void updateHeight() {
        int height = 0;
        if (this.label2 != null) {
            // room for the title line and the time line
            height = this.label2.getFontHeight() << 1;
        }

        if (this.icon != null) {
            height = Math.max(height, this.icon.getHeight());
        }

        this.setRowHeight(height);
        if ((height += this.padding << 1) != this.innerHeight) {
            this.setSize(-100, height, 4);
        }

    }

    protected final void layoutContents() {
        super.layoutContents();
        if (this.icon != null) {
            // Aligns the badge's bottom-right corner with the icon's.
            this.iconX2 = this.iconX + this.icon.getWidth() - this.icon2.getWidth();
            this.iconY2 = this.iconY + this.icon.getHeight() - this.icon2.getHeight();
        }

        if (this.label2 != null) {
            this.textX = this.labelX;
            // Moves the title up half a line so title and time together stay centered where the
            // title alone was.
            this.labelY -= this.label2.getFontHeight() / 2;
            this.textY = this.labelY + this.label2.getFontHeight();
            if (this.timeText != null) {
                // The time line's view is as wide as the title's and one line of its own font
                // tall.
                this.timeText.setViewSize(this.label2.getViewWidth(), this.timeText.getFontHeight(), true);
            }
        }

    }

    public final void update(long time) {
        super.update(time);
        if (this.timeText != null) {
            this.timeText.tick(time);
        }

    }

    public final void paint(Graphics g) {
        if (!this.focused) {
            // Only unfocused items get this background, chosen by the unread flag.
            g.setColor(this.source.isUnread() ? Widget.ITEM_FRAME_COLOR : -35);
            g.fillRect(this.posX + this.marginLeft, this.posY + this.marginTop, this.innerWidth, this.innerHeight);
        }

        super.paint(g);
        if (this.icon != null && !this.source.isUnread()) {
            this.icon2.setPosition(this.iconX2, this.iconY2);
            this.icon2.setFrame(4);
            this.icon2.paint(g);
        }

        this.timeText.paint(g, this.textX, this.textY);
    }

    public final void onFocusGained() {
        super.onFocusGained();
        if (this.label2 != null) {
            // Copies label2's color after the superclass's focus handling, so the time line
            // matches the title in both focus states.
            this.timeText.setColor(this.label2.getColor());
        }

    }

    public final void onFocusLost() {
        super.onFocusLost();
        if (this.label2 != null) {
            this.timeText.setColor(this.label2.getColor());
        }

    }
}
