/*
 * Lays out a screen made of a background, an optional status-bar header, an optional soft-key
 * footer and a scrolling item list, and slides it in and out when screens change. update()
 * computes the content rectangle between header and footer and passes it to each part.
 * update(long) runs every frame: it advances any slide, drains canvas events, then updates the
 * parts. draw() paints them in layers. activate() and deactivate(next) start slides chosen by
 * menu.getTransitionType(); an outgoing slide keeps the next screen until the tween ends.
 * Subclasses fill the list through the protected add helpers, which need a screen built with a
 * list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements ItemChangeListener so that scroll changes in the list's viewport reach onItemChanged,
 * which moves the background with them.
 */
public abstract class ListScreen extends RefreshableScreen implements ItemChangeListener
{
    private Background              background;
    /**
     * Background X at activation minus the viewport value at that moment; onItemChanged adds the
     * current viewport value back to it.
     */
    private int                     bottomOffset;
    /**
     * Background Y captured in activate() or deactivate(); during a slide the background is placed
     * at this value minus the tween delta.
     */
    private int                     backgroundHeight;
    private StatusBar               header;
    private ItemList                container;
    private SoftKeyBar              footer;

    protected int                   scrollX;
    /**
     * Content rectangle below the header and above the footer, recomputed by every call to
     * update().
     */
    protected int                   contentTop;
    protected int                   contentWidth;
    protected int                   contentHeight;

    /**
     * True while a slide tween is being applied each frame.
     */
    private boolean                 transitioning;
    /**
     * Screen to switch to when an outgoing slide ends; null for incoming slides and instant
     * switches.
     */
    private Screen                  nextScreen;
    private Tween                   animator;

    public ListScreen()
    {
        this(true);
    }

    public ListScreen(boolean withContainer)
    {
        bottomOffset = 0;
        backgroundHeight = 0;
        this.background = menu.getDefaultBackground();
        this.header = menu.getHeader();
        this.footer = null;
        // Runs before the list exists, so the rectangle it computes comes from the header alone;
        // the footer is still null here.
        update();
        if(withContainer)
        {
            container = new ItemList(0, contentTop, contentWidth, contentHeight);
            // Registers this screen with the list's viewport; onItemChanged matches incoming
            // events against this same viewport.
            container.getViewport().setOwner(this);
        }
        else
        {
            container = null;
        }
        transitioning = false;
        nextScreen = null;
        animator = new Tween(0);
    }

    public void update(long time)
    {
        super.update(time);
        // The slide is applied before the parts update, so the list's offset for this frame is
        // already set when container.update runs.
        if(transitioning)
        {
            advanceTransition(time);
        }
        canvas.processEvents();
        if(header != null)
        {
            header.update(time);
        }
        if(footer != null)
        {
            footer.update(time);
        }
        if(container != null)
        {
            container.update(time);
        }
        return;
    }

    // Slides the content and the background while a screen transition runs
    private void advanceTransition(long time)
    {
        animator.tick(time);
        if(container != null)
        {
            // Shifts the list horizontally by the tween value. For an incoming slide with width
            // 240, the value runs from 240 to 0 over 150, so the list enters from the right.
            container.setScrollOffset(animator.getValue(), 0);
        }
        if(background != null)
        {
            background.setY(backgroundHeight - (int) animator.getDelta());
        }
        // When the slide ends, the stored next screen is shown. Only outgoing slides set
        // nextScreen, so incoming slides just stop.
        if(!animator.isRunning())
        {
            transitioning = false;
            if(nextScreen != null)
            {
                menu.switchScreen(nextScreen, menu.getTransitionType());
            }
        }
        return;
    }

    public final void draw()
    {
        // No frame is painted while the layout is marked dirty; update() clears the flag after
        // recomputing bounds.
        if(dirty)
        {
            return;
        }
        Graphics g;
        if((g = canvas.getGraphics()) == null)
        {
            return;
        }
        // Resets any translation and clip left on the shared Graphics, so each layer paints from
        // the canvas origin over the whole canvas.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        if(background != null)
        {
            background.paint(g);
        }
        else
        {
            // With no background the screen is cleared to black, so earlier frames do not show
            // through.
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        }
        // The content is painted before the header and footer, so both bars sit on top of list
        // items that scroll under them.
        paintContent(g);
        if(header != null)
        {
            header.draw(g);
        }
        if(footer != null)
        {
            footer.draw(g);
        }
        canvas.flushGraphics();
        return;
    }

    protected void paintContent(Graphics g)
    {
        if(container != null)
        {
            container.draw(g);
        }
        return;
    }

    /**
     * Example: height 320, header 30, footer bar 40 gives contentTop 30 and contentHeight 250. The
     * header gets the full rectangle and the footer gets the one below the header, each before its
     * own height is removed.
     */
    public void update()
    {
        dirty = false;
        scrollX = 0;
        contentTop = 0;
        contentWidth = width;
        contentHeight = height;
        if(header != null)
        {
            header.setBounds(0, contentTop, contentWidth, contentHeight);
            contentTop += header.getHeight();
            contentHeight -= header.getHeight();
        }
        if(footer != null)
        {
            footer.setBounds(0, contentTop, contentWidth, contentHeight);
            contentHeight -= footer.getBarHeight();
        }
        if(container != null)
        {
            container.setBounds(0, contentTop, contentWidth, contentHeight);
        }
        if(background != null)
        {
            background.onSizeChanged(width, height);
        }
        return;
    }

    public void activate()
    {
        super.activate();
        bottomOffset = 0;
        backgroundHeight = 0;
        if(background != null)
        {
            backgroundHeight = background.getY();
            bottomOffset = background.getX();
        }
        if(container != null)
        {
            container.setScrollOffset(0, 0);
            // Example: background X 10 and viewport value 30 give bottomOffset -20. A later value
            // of 50 places the background at X 30, so it tracks the scroll relative to activation.
            bottomOffset -= container.getViewport().getValue();
        }
        if(footer != null)
        {
            footer.onLayout();
        }
        if(header != null)
        {
            header.onLayout();
        }
        if(container != null)
        {
            container.onLayout();
        }
        // Set before the switch so that case 1 can clear it for an instant change. Cases 2 and 3
        // slide in from +width and from -width to 0.
        transitioning = true;
        nextScreen = null;
        switch (menu.getTransitionType())
        {
            case 1:
                transitioning = false;
                return;

            case 2:
                animator.startEaseOutAndPlay(width, 0, 150);
                // Applies the tween's starting offset at once, so the first frame drawn already
                // shows the screen off to the side.
                advanceTransition(0L);
                return;

            case 3:
                animator.startEaseOutAndPlay(-width, 0, 150);
                advanceTransition(0L);
                break;

            default:
                break;
        }
        return;
    }

    public boolean deactivate(Screen next)
    {
        // If the screen is already inactive, the parts are made visible again and the switch is
        // reported as done.
        if(!active)
        {
            if(footer != null)
            {
                footer.setVisible(true);
            }
            if(header != null)
            {
                header.setVisible(true);
            }
            if(container != null)
            {
                container.setVisible(true);
            }
            return true;
        }
        super.deactivate(next);
        // Captured here because an outgoing slide moves the background relative to its current Y.
        backgroundHeight = background == null ? 0 : background.getY();
        transitioning = true;
        nextScreen = next;
        switch (menu.getTransitionType())
        {
            case 1:
                transitioning = false;
                nextScreen = null;
                break;

            case 2:
                // Cases 2 and 3 slide out to -width and to +width, the opposite directions of the
                // matching incoming slides.
                animator.startEaseInAndPlay(0, -width, 150);
                advanceTransition(0L);
                break;

            case 3:
                animator.startEaseInAndPlay(0, width, 150);
                advanceTransition(0L);
                break;

            default:
                break;
        }
        if(footer != null)
        {
            // Header, footer and list are hidden while an outgoing slide runs, and made visible
            // again for an instant switch.
            footer.setVisible(!transitioning);
        }
        if(header != null)
        {
            header.setVisible(!transitioning);
        }
        if(container != null)
        {
            container.setVisible(!transitioning);
        }
        if(transitioning)
        {
            // False means the switch is still pending; advanceTransition calls menu.switchScreen
            // once the tween stops.
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * The footer gets the first chance at each pointer event and the list the second; input is
     * ignored while the screen is inactive. Of the three pointer handlers, only this one is not
     * final.
     */
    public boolean onPointerPressed(KeyEvent e)
    {
        if(!active)
        {
            return false;
        }
        if(footer != null && footer.onPointerPress(e))
        {
            return true;
        }
        if(container != null && container.onPointerPress(e))
        {
            return true;
        }
        return false;
    }

    public final boolean onPointerDragged(KeyEvent e)
    {
        if(!active)
        {
            return false;
        }
        if(footer != null && footer.onPointerDrag(e))
        {
            return true;
        }
        if(container != null && container.onPointerDrag(e))
        {
            return true;
        }
        return false;
    }

    public final boolean onPointerReleased(KeyEvent e)
    {
        if(!active)
        {
            return false;
        }
        if(footer != null && footer.onPointerRelease(e))
        {
            return true;
        }
        if(container != null && container.onPointerRelease(e))
        {
            return true;
        }
        return false;
    }

    public void onItemChanged(Widget item)
    {
        if(item == container.getViewport())
        {
            if(background != null)
            {
                // Keeps the background's horizontal position tied to the list scroll, using the
                // baseline computed in activate().
                background.setX(bottomOffset + container.getViewport().getValue());
            }
        }
        return;
    }

    public final void setBackground(Background background)
    {
        this.background = background;
        return;
    }

    public final void removeHeader(boolean finished)
    {
        header = null;
        // Requests a relayout, because the content rectangle in update() grows upward once the
        // header height no longer applies.
        markDirty();
        return;
    }

    public final void setFooter(SoftKeyBar footer)
    {
        this.footer = footer;
        if(container != null)
        {
            // Links the list to the new footer as its listener, passing true as the second
            // argument.
            container.setListener(footer, true);
        }
        // Relayout is needed because the footer's bar height shrinks contentHeight in update().
        markDirty();
        return;
    }

    public final SoftKeyBar getFooter()
    {
        return footer;
    }

    public final ItemList getContainer()
    {
        return container;
    }

    /**
     * This and the other add helpers use container directly, so they assume the screen was built
     * with a list.
     */
    protected final MessagePanel addText(String text)
    {
        MessagePanel messagepanel = new MessagePanel(text, null, 0);
        container.addItem(messagepanel);
        return messagepanel;
    }

    protected final MessagePanel addIconText(String text, Sprite image, int subIndex)
    {
        MessagePanel messagepanel = new MessagePanel(text, image, subIndex);
        container.addItem(messagepanel);
        return messagepanel;
    }

    protected final TextWidget addLine(String text)
    {
        return addLabel(text, false);
    }

    protected final TextWidget addLabel(String text, boolean larger)
    {
        TextWidget textwidget = new TextWidget();
        container.addItem(textwidget);
        textwidget.setFlags((byte) 1);
        textwidget.setLayer(0);
        textwidget.setText(text, true);
        // Both margins use ITEM_GAP + SMALL_GAP; the third argument is 5% of the list width when
        // larger is set and 10% otherwise.
        textwidget.setLayout(Widget.ITEM_GAP + Widget.SMALL_GAP, Widget.ITEM_GAP + Widget.SMALL_GAP,
                             container.percentOfWidth(larger ? 5 : 10), container.percentOfWidth(5), 4);
        return textwidget;
    }

    protected final ListItem addButton(ItemGroup group, String text, Sprite image, int subIndex, int index)
    {
        // The group's current size is the first constructor argument, and subIndex is passed
        // twice.
        ListItem listitem = new ListItem(group.getSize(), group, image, subIndex, subIndex, text, index);
        container.addItem(listitem);
        listitem.setLayout(Widget.INSET, Widget.INSET, -100, -100, 2);
        listitem.setLayout(-100, -100, Widget.TEXT_GAP, Widget.TEXT_GAP, 4);
        return listitem;
    }

    protected final ListItem addTextButton(ItemGroup group, String text, int index)
    {
        ListItem listitem = new ListItem(group.getSize(), group, null, 0, 0, text, index);
        container.addItem(listitem);
        // Same layout as addButton but with no image and alignment 2.
        listitem.setAlignment(2);
        listitem.setLayout(Widget.INSET, Widget.INSET, -100, -100, 2);
        listitem.setLayout(-100, -100, Widget.TEXT_GAP, Widget.TEXT_GAP, 4);
        return listitem;
    }

    /**
     * Builds one row from a label taking 50% of the list width, a value taking 40% and an optional
     * icon. Each is added to the list separately and then given a shared row height.
     */
    public final TextWidget addLabeledRow(String label, String value, Sprite icon, int subIndex, boolean autoIcon)
    {
        ItemList itemlist;
        Widget textwidget;
        (textwidget = new TextWidget(label, (itemlist = container).percentOfWidth(50))).setLayout
        (-100, itemlist.percentOfWidth(5), -100, -100, 4);
        textwidget.setChanged(true);
        textwidget.setLayer(1);
        itemlist.addItem(textwidget);
        TextWidget textwidget1;
        (textwidget1 = new TextWidget(value, itemlist.percentOfWidth(40))).setAlign(4);
        textwidget1.setLayer(1);
        itemlist.addItem(textwidget1);
        Widget widget2 = null;
        if(icon != null)
        {
            (widget2 = new TextWidget(icon, subIndex)).setLayout(0, 0, 0, 0, 2);
            itemlist.addItem(widget2);
        }
        // Space left for the label is the list's content width minus the value width and the icon
        // width. Example: 200 - 60 - 16 = 124.
        int i = itemlist.getContentWidth() - textwidget1.getWidth2();
        if(icon != null)
        {
            i -= widget2.getWidth2();
        }
        // The row height is the larger of the icon height (0 when there is no icon) and the label
        // height, so all widgets in the row line up.
        int j = Math.max(icon != null ? icon.getHeight() : 0, textwidget.getHeight2());
        textwidget.setBounds(i, j, 2);
        textwidget1.setBounds(-100, j, 2);
        if(icon != null)
        {
            widget2.setBounds(-100, j, 2);
        }
        // The value widget is returned so the caller can change the shown value later.
        return textwidget1;
    }
}
