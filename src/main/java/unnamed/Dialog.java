package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup dialog that slides in from the bottom of its area to show a message and up to three
 * buttons.
 */
public final class Dialog {
    private ItemList panel;                  // scrollable panel containing the dialog body widget
    private TextLayout messageLabel;         // message body label
    private static Image frameImage = null;  // cached rounded-rect background frame
    private Tween scroller;                  // vertical slide position of the dialog

    private int posX, posY;                  // requested top-left position
    private int width, height;               // requested size
    private int baseX, baseY;                // panel anchor, adjusted to the content height
    private int baseWidth, baseHeight;       // size, adjusted to the content height
    private int marginX, marginY;            // inset used inside the panel
    private int innerWidth, innerHeight;     // usable content area of the panel

    private String pendingText = "";         // body text applied on next show()
    private String pendingFirstLabel = null; // button labels applied on next show()
    private String pendingSecondLabel = null;
    private String pendingThirdLabel = null;
    private int pendingFirstCode = 0;        // button action codes
    private int pendingSecondCode = 0;
    private int pendingThirdCode = 0;
    private boolean pendingButtonsEnabled = false;
    private int pendingDuration = 0;         // display duration applied on next show()
    private int spareCounter = 0;            // unused

    String firstLabel = pendingFirstLabel;   // currently active button labels
    String secondLabel = pendingSecondLabel;
    String thirdLabel = pendingThirdLabel;
    int firstCode = pendingFirstCode;        // currently active button action codes
    int secondCode = pendingSecondCode;
    int thirdCode = pendingThirdCode;
    int duration = pendingDuration;          // active display duration
    int elapsed = 0;                         // time accumulated since the dialog was shown
    boolean shown;                           // true while the dialog is shown
    boolean buttonsEnabled = pendingButtonsEnabled; // whether the dialog's widgets currently accept input

    private boolean dirty = true;            // pending* changed and must be applied on next show()
    private boolean laidOut = false;         // initial layout performed at least once

    Dialog() {
        this.shown = false;
    }

    public final void setBounds(int px, int py, int w, int h) {
        boolean sizeChanged = (this.width != w || this.height != h);
        boolean posChanged = (this.posX != px || this.posY != py);
        if (this.laidOut && !sizeChanged && !posChanged)
            return;

        this.posX = px;
        this.posY = py;
        this.width = w;
        this.height = h;
        this.baseX = px;
        this.baseY = py;
        this.baseWidth = w;
        this.baseHeight = h;
        this.marginX = Widget.MARGIN;
        this.marginY = Widget.MARGIN;
        this.innerWidth = this.baseWidth - (this.marginX << 1);
        this.innerHeight = this.baseHeight - (this.marginY << 1);

        if (this.panel == null) {
            this.panel = new ItemList(px + this.marginX, py + this.marginY, this.innerWidth, this.innerHeight);
            this.panel.getViewport().setColor(Widget.BORDER_COLOR);
            this.messageLabel = new TextLayout("", this.panel.percentOfWidth(100));
            this.messageLabel.setDefaultColor(0, Widget.HIGHLIGHT);
            this.panel.addItem(messageLabel);
        }

        this.updatePanelLayout();

        // A shown dialog sits at its anchor; otherwise it is parked one full height lower, so it
        // starts out of view.
        int targetY = this.shown ? this.baseY : (this.baseY + this.baseHeight);
        if (this.scroller == null) {
            this.scroller = new Tween(targetY);
        } else {
            this.scroller.setValue(targetY);
        }

        int shadowW = w, shadowH = h;
        // The frame image is static and shared by every dialog; it is rebuilt only when the
        // requested size differs from the cached one.
        if (Dialog.frameImage == null || Dialog.frameImage.getWidth() != shadowW
                || Dialog.frameImage.getHeight() != shadowH) {
            Image img = Image.createImage(shadowW, shadowH);
            Graphics g = img.getGraphics();
            g.setColor(Widget.COLOR_KEY);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(Widget.COLOR_FILL);
            g.fillRoundRect(0, 0, shadowW, shadowH, Widget.CORNER_RADIUS, Widget.CORNER_RADIUS);
            g.setColor(Widget.COLOR_STROKE);
            g.drawRoundRect(0, 0, shadowW - 1, shadowH - 1, Widget.CORNER_RADIUS, Widget.CORNER_RADIUS);

            // Pixels are remapped by exact color match. The mask color loses its alpha byte and
            // becomes transparent, and the fill and stroke placeholders are swapped for the real
            // colors.
            int[] rgb = new int[img.getWidth() * img.getHeight()];
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            for (int i = 0; i < rgb.length; i++) {
                if (rgb[i] == Widget.COLOR_KEY) {
                    rgb[i] &= 0xFFFFFF;
                } else if (rgb[i] == Widget.COLOR_FILL) {
                    rgb[i] = Widget.FILL_COLOR;
                } else if (rgb[i] == Widget.COLOR_STROKE) {
                    rgb[i] = Widget.BORDER_COLOR;
                }
            }
            // The last argument keeps the alpha channel, so the cleared mask pixels stay
            // see-through at the rounded corners.
            Dialog.frameImage = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
        }

        this.laidOut = true;
    }

    /**
     * Advances the slide tween and, while the dialog is shown, the elapsed time and the panel
     * content.
     */
    public final void update(long dt) {
        this.scroller.tick(dt);
        // The panel is moved only while the tween runs, so content scrolled inside a settled
        // dialog is not reset every frame.
        if (this.scroller.running) {
            this.panel.setPosition(baseX + marginX, this.scroller.getValue() + marginY);
        }

        // Time and panel updates run only while the dialog is shown.
        if (this.shown) {
            this.elapsed = (int) (this.elapsed + dt);
            this.panel.update(dt);
        }
    }

    /**
     * Draws the dialog background and content clipped to the currently visible slide area.
     */
    public final void render(Graphics g) {
        // Drawing continues during a slide-out, because the tween still runs after shown has been
        // cleared.
        if (!this.shown && !this.scroller.running) {
            return;
        }

        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();

        if (frameImage != null) {
            // This is the part of the dialog above the slide offset. For example, baseHeight 100
            // with the tween 30 below baseY gives 70 rows visible.
            int visibleHeight = this.baseHeight - (this.scroller.getValue() - baseY);
            // The bottom CORNER_RADIUS rows of the visible area are drawn from the frame's bottom
            // rows, so the rounded lower edge stays in place while sliding. If fewer rows are
            // visible than the radius, only the top part is drawn.
            int shadowY = visibleHeight - Widget.CORNER_RADIUS;
            int shadowH = Widget.CORNER_RADIUS;
            if (shadowY < 0) {
                shadowY = visibleHeight;
                shadowH = 0;
            }

            // Top clipped portion of the background frame (above the shadow strip)
            int regionW = frameImage.getWidth();
            int regionH = MathUtil.clampInt(shadowY, 0, frameImage.getHeight());
            if (regionW != 0 && regionH != 0) {
                // The anchor value 20 is TOP|LEFT in Graphics.
                g.drawRegion(frameImage, 0, 0, regionW, regionH, 0, baseX, this.scroller.getValue(), 20);
            }

            // Bottom shadow strip of the background frame
            int shadowSrcY = MathUtil.clampInt(frameImage.getHeight() - shadowH, 0, frameImage.getHeight());
            int shadowSrcH = MathUtil.clampInt(shadowH, 0, frameImage.getHeight() - shadowSrcY);
            if (regionW != 0 && shadowSrcH != 0) {
                g.drawRegion(frameImage, 0, shadowSrcY, regionW, shadowSrcH, 0,
                        baseX, shadowY + this.scroller.getValue(), 20);
            }
        } else {
            // Fallback when no frame image exists
            g.setColor(Widget.FILL_COLOR);
            g.fillRoundRect(baseX, this.scroller.getValue(), width, baseHeight, Widget.CORNER_RADIUS, Widget.CORNER_RADIUS);
        }

        // The clip height shrinks by the slide offset, so panel content never draws below the
        // visible part of the dialog.
        g.setClip(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight() - (this.scroller.getValue() - baseY));
        panel.draw(g);
        // The caller's clip is restored, because panel.draw runs with the narrowed clip.
        g.setClip(savedX, savedY, savedW, savedH);
    }

    /** Forwards a press to the panel when input is enabled. */
    public final boolean pressAt(KeyEvent input) {
        // Input reaches the panel only when buttonsEnabled is set; it was latched from the pending
        // value on the last show().
        return this.buttonsEnabled && this.panel.onPointerPress(input);
    }

    /** Forwards a drag to the panel when input is enabled. */
    public final boolean dragAt(KeyEvent input) {
        return this.buttonsEnabled && this.panel.onPointerDrag(input);
    }

    /** Forwards a release to the panel when input is enabled. */
    public final boolean releaseAt(KeyEvent input) {
        return this.buttonsEnabled && this.panel.onPointerRelease(input);
    }

    /**
     * Makes the dialog visible: latches pending settings (text, buttons, duration) into the active
     * values, rebuilds the panel layout, and starts the slide-in animation.
     */
    final void show() {
        this.shown = true;
        this.elapsed = 0;
        // Pending settings are copied only when a setter has run since the last show. A repeat
        // show() with no changes keeps the current text and scroll position.
        if (this.dirty) {
            this.dirty = false;
            this.buttonsEnabled = this.pendingButtonsEnabled;
            this.duration = this.pendingDuration;
            this.firstLabel = this.pendingFirstLabel;
            this.firstCode = this.pendingFirstCode;
            this.secondLabel = this.pendingSecondLabel;
            this.secondCode = this.pendingSecondCode;
            this.thirdLabel = this.pendingThirdLabel;
            this.thirdCode = this.pendingThirdCode;
            this.messageLabel.setText(this.pendingText);
            // The message is laid out again before updatePanelLayout reads the content height, so
            // the dialog fits the new text.
            this.messageLabel.relayout(0);
            if (this.panel.getViewport() != null)
                this.panel.getViewport().setWholeValue(0);
            if (this.panel.isLayoutPending()) {
                this.panel.arrangeItems();
            }
            this.updatePanelLayout();
        }

        // The slide starts from the current tween value, so a show() during a slide-out reverses
        // smoothly instead of jumping.
        this.scroller.startEaseOutAndPlay(this.scroller.getValue(), this.baseY, 300);
    }

    /**
     * Makes the dialog hidden: either snaps it off-screen or starts the slide-out.
     *
     * @param instant if true, removes the dialog immediately without animation
     */
    public final void hide(boolean instant) {
        // This does nothing when the dialog is already hidden and at rest, so repeated hides don't
        // restart the animation.
        if (this.shown || this.scroller.running) {
            if (instant) {
                this.scroller.setValue(this.baseY + this.baseHeight);
            } else {
                this.scroller.startEaseInAndPlay(this.scroller.getValue(), this.baseY + this.baseHeight, 300);
            }
            this.shown = false;
        }
    }

    /** Sets the body text to be shown on the next show(). */
    public final void setText(String text) {
        this.dirty = true;
        this.pendingText = text;
    }

    /** Sets a title line followed by two newlines and a body line. */
    public final void setTextWithTitle(String title, String body) {
        // StringBuffer.append turns a null title or body into the text "null".
        this.setText(new StringBuffer().append(title).append("\n\n").append(body).toString());
    }

    /** Configures the three button labels and their action codes for the next show(). */
    public final void setButtons(String l1, int a1, String l2, int a2, String l3, int a3) {
        this.dirty = true;
        this.pendingFirstLabel = l1;
        this.pendingFirstCode = a1;
        this.pendingSecondLabel = l2;
        this.pendingSecondCode = a2;
        this.pendingThirdLabel = l3;
        this.pendingThirdCode = a3;
    }

    /**
     * Configures up to three buttons from a bitmask of flags, filling the labels and callback codes
     * from the text table.
     */
    public final void setButtonFlags(int style) {
        // Flag 8 takes precedence over 4 for the second button. Any unset flag leaves its label
        // null and its code 0.
        String l1 = null, l2 = null, l3 = null;
        int a1 = 0, a2 = 0, a3 = 0;

        if ((style & 1) != 0) {
            l1 = TextTable.get(3);
            a1 = -103;
        }
        if ((style & 8) != 0) {
            l2 = TextTable.get(1);
            a2 = -101;
        } else if ((style & 4) != 0) {
            l2 = TextTable.get(0);
            a2 = -100;
        }
        if ((style & 16) != 0) {
            l3 = TextTable.get(2);
            a3 = -102;
        }

        this.setButtons(l1, a1, l2, a2, l3, a3);
    }

    public final void setButtonsEnabled(boolean enabled) {
        this.dirty = true;
        this.pendingButtonsEnabled = enabled;
    }

    /** Sets the display duration for the next show(). */
    public final void setTimeout(int ticks) {
        this.dirty = true;
        this.pendingDuration = ticks;
    }

    /** Sets the display duration to 80 per unit of {@code seconds}, at least 2500. */
    public final void setTimeoutSeconds(int seconds) {
        // For example, 10 seconds gives 800, which is raised to the 2500 minimum; 40 seconds gives
        // 3200.
        this.setTimeout(Math.max(seconds * 80, 2500));
    }

    private void updatePanelLayout() {
        this.innerHeight = this.panel.getContentHeight();

        // The height is capped at the requested height minus both margins, so long content scrolls
        // inside the panel instead of growing the dialog.
        int maxInnerHeight = this.height - (this.marginY << 1);
        if (this.innerHeight > maxInnerHeight) {
            this.innerHeight = maxInnerHeight;
        }

        int totalHeight = this.innerHeight + (this.marginY << 1);
        // The top edge moves up by the change in height, so the dialog stays anchored at its
        // bottom edge. Shorter content lowers the top edge instead.
        this.baseY -= totalHeight - this.baseHeight;
        this.baseHeight = totalHeight;
        this.panel.setBounds(baseX + marginX, baseY + marginY, innerWidth, innerHeight);
    }

    final ItemList getPanel() {
        return this.panel;
    }
}
