/*
 * Focusable list row that shows an optional icon sprite, an optional scrolling text label and an
 * optional indicator sprite from its group's style. Construction registers the row with its
 * ItemGroup and builds the label. updateHeight then sizes the row from the label font and icon
 * height plus padding, and layoutContents places the icon at the left, the label after it and the
 * indicator at the right. The label gets whatever width is left. paint draws a background chosen
 * by focus and the style flags, then the icon frame for the active or focused state, the label,
 * and an indicator frame for the focused and selected flags. The text color is recomputed whenever
 * focus or the active flag changes.
 */
package unnamed;

import com.zalvedex.client.Client;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class ListItem extends Widget
{
    protected ItemGroup style;
    protected int index;
    protected boolean selected;
    protected boolean active;
    /**
     * Null when the row was built without text; every label access checks for this.
     */
    protected ScrollingLabel label2 = null;
    protected int labelX;
    protected int labelY;
    protected Sprite icon = null;
    /**
     * Frame used while inactive. The image-and-text constructor never sets it, so such rows show
     * frame 0 when inactive unless setIcon is called.
     */
    private int iconFrameIdle;
    private int iconFrame;
    private int iconFrameSelected;
    protected int iconX;
    protected int iconY;
    private int indicatorX;
    private int indicatorY;
    /**
     * Vertical padding on each side of the content; setRowHeight recomputes it.
     */
    protected int padding;
    /**
     * Horizontal gap used at the left, at the right and around the icon.
     */
    private int inset;
    /**
     * 1 leaves the label at the left (the default). 2 centres it in the free space. Any other
     * value pushes it fully right.
     */
    private int alignment;

    // only TEXT
    public ListItem(ItemGroup NewOptions, String text)
    {
        this(NewOptions, text, 0);
    }

    public ListItem(ItemGroup NewOptions, String buff, int optionsSyn)
    {
        // Appends at the end of the group, because the position is its current itemCount; no icon
        // is used.
        this(NewOptions.itemCount, 
            NewOptions,
            null,// image 
            0, //opt indexPos 
            0, //opt indexSelect 
            buff, //buffer
            optionsSyn);
    }

    // image + text
    public ListItem(
        int position, ItemGroup NewOptions, Sprite Img, int indexPos, int indexSel, String Buff, int firstPlacePosition)
    {
        // The group is required, and at least one of image and text must be given; otherwise an
        // Error is thrown.
        if (NewOptions == null)
        {
            throw new Error("list can't be null there!");
        }
        if (Img == null && Buff == null)
        {
            throw new Error("image and label can't be null at one time");
        }
        focusable = true;
        active = true;
        index = -1;
        alignment = 1;
        anchor = firstPlacePosition;
        icon = Img;
        iconFrame = indexPos;
        iconFrameSelected = indexSel;
        NewOptions.insertItem(position, this);
        if (Buff != null)
        {
            label2 = new ScrollingLabel(Buff);
            label2.setFont(NewOptions.font, false);
            label2.setColor(pickTextColor());
        }
        setBounds(NewOptions.gap, 20, 2);
        setLayout(Widget.ITEM_GAP, Widget.ITEM_GAP, 0, 0, 2);
        // The height is settled before layoutContents, which centres the icon and label using
        // innerHeight.
        updateHeight();
        layoutContents();
    }

    private int pickTextColor()
    {
        // Four cases: active or inactive, each with a focused and an unfocused color.
        if (active)
        {
            if (focused)
            {
                return style.focusTextColor;
            }
            else
            {
                return style.textColor;
            }
        }
        if (focused)
        {
            return style.inactiveFocusTextColor;
        }
        else
        {
            return style.inactiveTextColor;
        }
    }

    public void update(long dt)
    {
        super.update(dt);
        if (label2 != null)
        {
            label2.tick(dt);
        }
    }

    public void paint(Graphics g)
    {
        if (focused)
        {
            // A focused row draws nothing unless focusFilled is set. Rounded rows use a solid
            // focusColor; square rows use a gradient from focusColor to focusEndColor.
            if (style.focusFilled)
            {
                if (style.rounded)
                {
                    if (style.outlined)
                    {
                        // The outline is drawn before the fill. drawRect spans one pixel more than
                        // fillRect with the same size, so only the outline's right and bottom
                        // edges stay visible.
                        g.setColor(style.outlineColor);
                        g.drawRoundRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight, style.cornerRadius, style.cornerRadius);
                    }
                    g.setColor(style.focusColor);
                    g.fillRoundRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight, style.cornerRadius, style.cornerRadius);
                }
                else
                {
                    if (style.outlined)
                    {
                        g.setColor(style.outlineColor);
                        g.drawRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight);
                    }
                    InputCanvas.fillGradientRect(g, posX + marginLeft, posY + marginTop, innerWidth, innerHeight, style.focusColor, style.focusEndColor, true);
                }
            }
        }
        else
        {
            if (style.filled)
            {
                if (style.rounded)
                {
                    if (style.outlined)
                    {
                        g.setColor(style.outlineColor);
                        g.drawRoundRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight, style.cornerRadius, style.cornerRadius);
                    }
                    g.setColor(style.fillColor);
                    g.fillRoundRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight, style.cornerRadius, style.cornerRadius);
                    // The frame is drawn after the fill, one pixel narrower, so it stays on top.
                    if (style.framed)
                    {
                        g.setColor(style.frameColor);
                        g.drawRoundRect(posX + marginLeft, posY + marginTop, innerWidth - 1, innerHeight, style.cornerRadius, style.cornerRadius);
                    }
                }
                else
                {
                    if (style.outlined)
                    {
                        g.setColor(style.outlineColor);
                        g.drawRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight);
                    }
                    g.setColor(style.fillColor);
                    g.fillRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight);
                }
            }
            if (style.framed)
            {
                g.setColor(style.frameColor);
                g.drawRect(posX + marginLeft, posY + marginTop, innerWidth - 1, innerHeight);
            }
        }
        if (icon != null)
        {
            // Inactive rows use the idle frame, focused active rows the selected frame, and other
            // rows the normal frame. A negative frame hides the icon.
            int frame = iconFrame;
            if (!active)
            {
                frame = iconFrameIdle;
            }
            else if (focused)
            {
                frame = iconFrameSelected;
            }
            if (frame >= 0)
            {
                icon.setPosition(iconX, iconY);
                icon.setFrame(frame);
                icon.paint(g);
            }
        }
        if (label2 != null)
        {
            label2.paint(g, labelX, labelY);
        }
        if (style.icon != null)
        {
            // Indicator frames: 0 for neither flag, 1 for focused, 2 for selected and 3 for both.
            int frame = 0;
            if (!focused && selected)
            {
                frame = 2;
            }
            else if (focused && selected)
            {
                frame = 3;
            }
            else if (focused && !selected)
            {
                frame = 1;
            }
            style.icon.setFrame(frame);
            style.icon.setPosition(indicatorX, indicatorY);
            style.icon.paint(g);
        }
    }

    public final void setLabel2(String newLabel)
    {
        if (label2 == null)
        {
            // The label is created lazily so a row without text can gain one. The font, color,
            // height and layout are refreshed because new text may change them.
            label2 = new ScrollingLabel();
        }
        label2.setText(newLabel, false);
        label2.setFont(style.font, false);
        label2.setColor(pickTextColor());
        updateHeight();
        layoutContents();
    }

    public final void setIcon(Sprite newIcon, int newIconFrameIdle, int newIconFrame, int newIconFrameSelected)
    {
        icon = newIcon;
        iconFrameIdle = newIconFrameIdle;
        iconFrame = newIconFrame;
        iconFrameSelected = newIconFrameSelected;
        updateHeight();
        layoutContents();
    }

    public final void setIcon(Sprite newIcon, int newIconFrame, int newIconFrameSelected)
    {
        // Uses the normal frame for the inactive state as well.
        setIcon(newIcon, newIconFrame, newIconFrame, newIconFrameSelected);
    }

    // on pointer devices the padding grows so the row reaches a minimum touch height
    protected final void setRowHeight(int h)
    {
        // Both gaps are reset on every call. For example, with a screen side of 234 the minimum is
        // 26. With padding 2 and content 12, the row is 16, so padding grows by 5 to 7 and the row
        // becomes 26. An odd shortfall loses one pixel to the integer division.
        padding = Widget.SMALL_GAP;
        inset = Widget.SMALL_GAP;
        if (Client.getInstance().hasPointerEvents())
        {
            int minTouchable = Client.getInstance().getMinSide() / 9;
            h = h + (padding << 1);
            if (h < minTouchable)
            {
                padding += (minTouchable - h) / 2;
            }
        }
    }

    protected void updateHeight()
    {
        // The content height is the larger of the label font height and the icon height.
        // setRowHeight gets a copy, so the padding is added again here.
        int h = 0;
        if (label2 != null)
        {
            h = label2.getFontHeight();
        }
        if (icon != null)
        {
            h = Math.max(h, icon.getHeight());
        }
        setRowHeight(h);
        h += (padding << 1);
        // setSize is only called when the height actually changes.
        if (h != innerHeight)
        {
            setSize(-100, h, 4);
        }
    }

    protected void layoutContents()
    {
        // Starts as the inner width minus the inset on both sides. The icon and indicator widths
        // are then taken off, and the rest becomes the label's view width.
        int w = innerWidth - (inset << 1);
        if (icon != null)
        {
            iconY = posY + marginTop + (innerHeight - icon.getHeight()) / 2;
            iconX = posX + marginLeft + inset;
            w -= icon.getWidth();
        }
        if (label2 != null)
        {
            if (icon == null)
            {
                labelX = inset;
            }
            else
            {
                // There is a double inset between the icon and the label; with an inset of 2 and a
                // 16-pixel icon, the label starts 22 pixels in.
                labelX = inset + icon.getWidth() + (inset << 1);
            }
            labelY = (innerHeight - label2.getFontHeight()) / 2;
            if (alignment != 1)
            {
                int freeSpace = innerWidth - labelX;
                // The free space is clamped at 0, so text wider than the row stays at its base
                // position instead of shifting left.
                int remaining = freeSpace - label2.getTextWidth();
                if (remaining < 0)
                {
                    remaining = 0;
                }
                if (alignment == 2)
                {
                    remaining /= 2;
                }
                labelX += remaining;
            }
            // Positions are computed relative to the row and converted to absolute coordinates
            // here.
            labelX += posX + marginLeft;
            labelY += posY + marginTop;
        }
        if (style.icon != null)
        {
            indicatorY = (innerHeight - style.icon.getHeight()) / 2;
            // The indicator is right-aligned, one inset in from the inner right edge, and centred
            // vertically.
            indicatorX = posX + marginLeft + innerWidth - style.icon.getWidth() - inset;
            indicatorY = posY + marginTop + indicatorY;
            w -= style.icon.getWidth();
        }
        if (label2 != null)
        {
            label2.setViewSize(w, label2.getFontHeight(), true);
        }
    }

    public final void clearLayout()
    {
        super.clearLayout();
        // The contents are re-laid after the base class resets layout, because icon, label and
        // indicator positions are absolute.
        layoutContents();
    }

    public void onFocusGained()
    {
        super.onFocusGained();
        if (label2 != null)
        {
            label2.setColor(pickTextColor());
        }
    }

    public void onFocusLost()
    {
        super.onFocusLost();
        if (label2 != null)
        {
            label2.setColor(pickTextColor());
        }
    }

    public final void onAttach()
    {
        super.onAttach();
        style.selectItem(this);
    }

    public final boolean isActive()
    {
        return active;
    }

    public final void setActive(boolean value)
    {
        active = value;
        if (label2 != null)
        {
            label2.setColor(pickTextColor());
        }
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final void setSelected(boolean value)
    {
        // Only an actual change reaches the group's toggleItem; this method never writes the
        // selected field itself.
        if (selected && !value || !selected && value)
        {
            style.toggleItem(this);
        }
    }

    public final String getLabel2()
    {
        return label2 == null ? null : label2.getText();
    }

    public final Sprite getIcon()
    {
        return icon;
    }

    public final int getFrameIdle()
    {
        return iconFrameIdle;
    }

    public final int getFrame()
    {
        return iconFrame;
    }

    public final int getFrameSelected()
    {
        return iconFrameSelected;
    }

    public final void setAlignment(int newAlignment)
    {
        alignment = newAlignment;
        layoutContents();
    }

    public final int getIndex()
    {
        return index;
    }
}
