/*
 * Runs a soft-key bar at the bottom of the screen with left, middle and right cells, plus a pop-up
 * entry list (ListPanel) and a shared pop-up Dialog drawn above it. mode selects what the cells
 * mean: 0 shows the title, the focused item's label and the entry list's label, 1 shows fixed
 * labels while the list is open, and 2 shows the dialog's three button labels. A key or pointer
 * press only marks a cell as pressed, and the matching release runs that cell's action and calls
 * the StateListener. update must be called every frame so that timed dialogs close, a held item's
 * tooltip opens after 500 and the auto-scroll cursor steps. draw paints the bar, then the dialog,
 * then the list.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar implements Renderable, SelectListener {
    private static Image pressedImage = null;  // Semi-transparent image drawn over pressed button
    /**
     * Cursor highlight drawn behind the focused cell in auto-scroll mode; static like the other
     * two images, so every bar shares them, and setBounds rebuilds them when the cell or bar size
     * differs.
     */
    private static Image cursorImage = null;
    private static Image backgroundImage = null; // Full-width background image
    private ItemList itemSource = null;
    /**
     * 0 normal labels, 1 entry list open, 2 dialog with buttons open; setBounds, update and the
     * press and release handlers branch on it.
     */
    private int mode = 0;
    private StateListener callback = null;
    private Font font;
    private String leftLabel;
    private boolean pressedLeft;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private int textBaseline;
    private int textWidth;
    private String middleLabel;
    private boolean pressedMiddle;
    private int dotWidth;
    private String rightLabel;
    private boolean pressedRight;
    /**
     * x of the cursor highlight in bar coordinates; only created when autoScroll is set, and
     * focusIndex stays -1 otherwise, so draw never reads it then.
     */
    private Tween marquee = null;
    /**
     * Set when the client reports neither ready keys nor pointer events; a cursor then moves
     * between the cells, and code 8 acts on the focused cell.
     */
    private boolean autoScroll;
    private int leftX;
    private int middleX;
    private int rightX;
    /**
     * Clock value of the last cursor step; update steps again each 200 after it while
     * scrollDirection is nonzero.
     */
    private long lastScrollTime;
    /**
     * -1, 0 or 1: direction the cursor keeps stepping in; reset to 0 at either end and on any
     * release nothing consumed.
     */
    private int scrollDirection = 0;
    private int cellWidth;
    private int hitTop;
    private int hitHeight;
    private boolean enabled = true;
    /**
     * True when the hold came from pressing the middle cell, false when onItemUpdated started it;
     * only a hold from a press draws the progress arc and is released before the tooltip opens.
     */
    private boolean holdRepeat = false;
    private boolean holding = false;
    /**
     * Passed to onUpdate when the middle cell is activated in mode 0; onItemUpdated sets it from
     * the item's anchor.
     */
    private int middleIndex;
    private long holdStart;
    private String middleText = null;
    /**
     * Cell under the auto-scroll cursor: 0 left, 1 middle, 2 right, -1 none.
     */
    private int focusIndex = -1;
    /**
     * Static, so every bar shares one Dialog; getInputField exposes it.
     */
    private static Dialog inputField = null;
    private String titleText = null;
    private ListPanel menuPanel = null;
    /**
     * Passed to onStart when the left cell is activated in mode 0.
     */
    private int titleIndex;
    /**
     * Set while a timed tooltip dialog is up; the next press closes it before anything else
     * handles that press.
     */
    private boolean pendingInput = false;
    private DragTracker dragTracker = null;
    private GameEngine clock = null;

    public SoftKeyBar() {
        clock = GameEngine.get();
        if (menuPanel == null) {
            menuPanel = new ListPanel(this);
        }
        if (inputField == null) {
            inputField = new Dialog();
        }
        Client client = Client.getInstance();
        font = client.getBoldFont();
        // Width of the '.' that truncate appends.
        dotWidth = font.charWidth('.');
        if (client.isKeysReady() || client.hasPointerEvents()) {
            autoScroll = false;
        } else {
            autoScroll = true;
        }
        // Made before setBounds, which moves it onto the bar; the zero bounds here are replaced
        // there.
        dragTracker = new DragTracker(this, barX, barY, barWidth, barHeight);
        dragTracker.enabled = false;
        Canvas canvas = GameEngine.get().getScreens().getCanvas();
        
        // The font, menuPanel, inputField and dragTracker must exist first, because setBounds
        // reads the font and resizes the other three. The bar spans the whole canvas width and
        // sits at its bottom.
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        this.pressedLeft = false;
        this.pressedMiddle = false;
        this.pressedRight = false;
    }

    public final void setBounds(int x, int y, int width, int height) {
        Canvas canvas = GameEngine.get().getScreens().getCanvas();
        Client client = Client.getInstance();
        // Compared before barWidth is overwritten; barWidth starts at 0, so the first call counts
        // as a change unless width is 0.
        boolean widthChanged = barWidth != width;
        barWidth = width;
        barHeight = client.getBoldFont().getHeight();
        // Bold font height plus BAR_PADDING above and below.
        barHeight += Widget.BAR_PADDING << 1;
        // With pointer input the bar is at least a tenth of the longest screen side tall, e.g. 32
        // on a 320-pixel side.
        if (client.hasPointerEvents()) {
            int sizeLimit = client.getMaxSide() / 10;
            barHeight = Math.max(barHeight, sizeLimit);
        }
        barX = x;
        // Anchored to the bottom of the given area.
        barY = y + height - barHeight;
        // Example: width 240 gives cellWidth 80, middleX (240 - 80) / 2 = 80 and rightX 160; a
        // width not divisible by 3 leaves small gaps between the cells.
        cellWidth = barWidth / 3;
        // Each label keeps one INSET at its outer edge.
        textWidth = cellWidth - Widget.INSET + 1;
        hitHeight = barHeight;
        hitTop = 0;
        // Vertical offset that centres one line of the bold font in the bar.
        textBaseline = (barHeight - font.getHeight()) / 2;
        leftX = 0;
        middleX = (barWidth - cellWidth) / 2;
        rightX = barWidth - cellWidth;

        if (menuPanel != null) {
            // The entry list takes two thirds of the canvas width and half its height,
            // right-aligned one pixel inside the bar's right edge and resting on the bar's top.
            int menuWidth = ((canvas.getWidth() << 1) / 3);
            int menuHeight = canvas.getHeight() / 2;
            int menuX = this.barX + this.barWidth - menuWidth - 1;
            int menuY = barY - menuHeight;
            menuPanel.setBounds(menuX, menuY, menuWidth, menuHeight);
        }
        if (inputField != null) {
            // The dialog spans the canvas less one pixel on each side and half its height,
            // directly above the bar.
            int inputWidth = canvas.getWidth() - 2;
            int inputHeight = canvas.getHeight() / 2;
            int inputX = this.barX + 1;
            int inputY = barY - inputHeight;
            inputField.setBounds(inputX, inputY, inputWidth, inputHeight);
        }
        // Only the labels of the current mode are rebuilt, because truncation depends on textWidth
        // and cellWidth.
        if (widthChanged) {
            if (mode == 0) {
                refreshLabels();
            } else if (mode == 1) {
                showBrowseLabels();
            } else if (mode == 2) {
                showPlaybackLabels();
            }
        }

        dragTracker.setBounds(barX, barY, barWidth, barHeight);

        // The pressed overlay is a gradient inset by 2 pixels on a COLOR_KEY fill whose key pixels
        // are then made transparent, leaving a 2-pixel clear border around the cell.
        if ((pressedImage == null) || (pressedImage.getWidth() != cellWidth) || (pressedImage.getHeight() != barHeight)) {
            Image image = Image.createImage(cellWidth, barHeight);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Widget.COLOR_KEY);
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            InputCanvas.fillGradientRect(graphics, 2, 2, image.getWidth() - 4, image.getHeight() - 4, Widget.FOREGROUND, Widget.PRESSED_END, true);
            int[] data = new int[image.getWidth() * image.getHeight()];
            image.getRGB(data, 0, image.getWidth(), 0, 0,
                    image.getWidth(), image.getHeight());
            int index = 0;
            // key-colored pixels become fully transparent
            while (index < data.length) {
                if (data[index] == Widget.COLOR_KEY) {
                    data[index] &= 0x00FFFFFF;
                }
                index++;
            }
            // The true flag makes createRGBImage keep the alpha values cleared above.
            pressedImage = Image.createRGBImage(data, image.getWidth(), image.getHeight(), true);
        }

        if (autoScroll) {
            // Same construction as pressedImage with the cursor gradient; only built when the
            // cursor is used.
            if ((cursorImage == null) || (cursorImage.getWidth() != cellWidth) || (cursorImage.getHeight() != barHeight)) {
                Image image = Image.createImage(cellWidth, barHeight);
                Graphics graphics = image.getGraphics();
                graphics.setColor(Widget.COLOR_KEY);
                graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                InputCanvas.fillGradientRect(graphics, 2, 2, image.getWidth() - 4, image.getHeight() - 4, Widget.CURSOR_START, Widget.CURSOR_END, true);
                int[] data = new int[image.getWidth() * image.getHeight()];
                image.getRGB(data, 0, image.getWidth(), 0, 0,
                        image.getWidth(), image.getHeight());
                int index = 0;
                while (index < data.length) {
                    if (data[index] == Widget.COLOR_KEY) {
                        data[index] &= 0x00FFFFFF;
                    }
                    index++;
                }
                cursorImage = Image.createRGBImage(data, image.getWidth(), image.getHeight(), true);
            }
            if (marquee == null) {
                marquee = new Tween(0);
            }
            // Needs marquee, created just above, because it sets the cursor position.
            updateFocus();
        }
        // The background is opaque: a gradient over the whole bar with a one-pixel BORDER_COLOR
        // line along the top.
        if ((backgroundImage == null) || (backgroundImage.getWidth() != barWidth) || (backgroundImage.getHeight() != barHeight)) {
            Image image = Image.createImage(barWidth, barHeight);
            Graphics graphics = image.getGraphics();
            InputCanvas.fillGradientRect(graphics, 0, 0, barWidth, barHeight, Widget.BAR_COLOR, Widget.BAR_DARK_COLOR, true);
            graphics.setColor(Widget.BORDER_COLOR);
            graphics.drawLine(0, 0, barWidth - 1, 0);
            backgroundImage = image;
        }
    }

    public final void update(long time) {
        menuPanel.update(time);
        inputField.update(time);
        // Closes a timed dialog that is shown and whose elapsed time has reached its duration. A
        // duration of 0 means it never times out.
        if (inputField.shown && inputField.duration>0 && inputField.elapsed >= inputField.duration) {
            exitInputMode(false);
        }
        // A hold opens the focused item's tooltip once 500 has passed on the clock since
        // holdStart, and only in mode 0 with a source attached.
        if ((itemSource != null) && (mode == 0)) {
            if (holding) {
                if ((holdStart + 500L) <= clock.getStartTime()) {
                    beginEdit();
                }
            }
        }
        if (autoScroll) {
            if ((scrollDirection != 0) && (clock.getStartTime() > (lastScrollTime + 200L))) {
                // Advancing by a fixed 200 instead of jumping to the clock keeps the steps evenly
                // spaced while a direction is held; moveFocus resets lastScrollTime to the clock
                // when the cursor actually moves.
                lastScrollTime += 200L;
                moveFocus(focusIndex + scrollDirection, true);
            }
            marquee.tick(time);
        }
    }

    /**
     * Fits text into maxWidth by dropping characters from the end until the rest fits with a '.'
     * after it, then trims and appends the dot. Example: maxWidth 60, dotWidth 4 and a text 80
     * wide lose characters until the width is at most 56, so the result is at most 60 wide. Null
     * gives null; text that fits, or has one character, comes back unchanged.
     */
    private String truncate(String text, int maxWidth) {
        if (text == null) {
            return null;
        }
        int width = font.stringWidth(text);
        if ((width > maxWidth) && (text.length() > 1)) {
            int limit = maxWidth - dotWidth;
            String trimmed = text;
            while ((width > limit) && (trimmed.length() > 1)) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
                width = font.stringWidth(trimmed);
            }
            String result = new StringBuffer(String.valueOf(trimmed.trim())).append('.').toString();
            return result;
        }
        return text;
    }

    /**
     * Mode 0 labels: left from the title, middle from the focused item's text, and right from the
     * entry list, either its only entry's second label, TextTable text 6 when there are several,
     * or nothing when the list is empty.
     */
    private void refreshLabels() {
        leftLabel = truncate(titleText, textWidth);
        middleLabel = truncate(middleText, textWidth);
        rightLabel = null;
        ItemGroup list = menuPanel.list;
        if (list.getSize() > 0) {
            if (list.getSize() == 1) {
                rightLabel = truncate(list.getItem(0).getLabel2(), textWidth);
            } else {
                rightLabel = truncate(TextTable.get(6), textWidth);
            }
        }
        // Labels may have appeared or vanished, so the cursor snaps to a cell that still has one.
        if (autoScroll) {
            updateFocus();
        }
    }

    private void showBrowseLabels() {
        leftLabel = truncate(TextTable.get(3), textWidth);
        // Unlike the other labels, the middle one here may use the whole cell width.
        middleLabel = truncate(TextTable.get(5), cellWidth);
        rightLabel = null;
        if (autoScroll) {
            updateFocus();
        }
    }

    private void showPlaybackLabels() {
        // Mode 2 labels are the dialog's three button labels, matching the codes the activate
        // methods report.
        leftLabel = truncate(inputField.firstLabel, textWidth);
        middleLabel = truncate(inputField.secondLabel, textWidth);
        rightLabel = truncate(inputField.thirdLabel, textWidth);
        if (autoScroll) {
            updateFocus();
        }
    }

    /**
     * Opens the focused item's tooltip in a timed dialog without buttons; enterInputMode then
     * leaves mode at 0, and pendingInput lets the next press close it.
     */
    private void beginEdit() {
        // A hold from a middle press is released first, so the later key release does not also
        // activate the item.
        if (holdRepeat) {
            releaseMiddle();
        }
        Widget focused = itemSource.getFocusedItem();
        holding = false;
        if (focused != null && focused.hasTooltip()) {
            String text = focused.getTooltip();
            inputField.setText(text);
            inputField.setButtonsEnabled(false);
            // The timeout argument is the tooltip's character count.
            inputField.setTimeoutSeconds(text.length());
            pendingInput = true;
            enterInputMode();
        }
    }

    public final void draw(Graphics graphics) {
        // Bar contents use bar-relative coordinates; the translate is undone before the dialog and
        // the list, which use the canvas coordinates set in setBounds.
        graphics.translate(barX, barY);
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, 0, 0, 20);// top left anchor
        } else {
            graphics.setColor(Widget.BAR_COLOR);
            graphics.fillRect(0, 0, barWidth, barHeight);
        }
        // The cursor is hidden while any cell is pressed, so only the pressed overlay shows;
        // marquee gives its x.
        if (focusIndex != -1 && !pressedLeft && !pressedMiddle && !pressedRight) {
            graphics.drawImage(cursorImage, marquee.getValue(), 0, 20);
        }
        // The left label sits INSET from the bar's left edge, the middle one is centred in its
        // cell, and the right one ends INSET from the right edge.
        if (leftLabel != null) {
            // A pressed cell gets the overlay and draws its text in the background colour.
            if (pressedLeft) {
                graphics.drawImage(pressedImage, 0, 0, 20);
                graphics.setColor(Widget.BACKGROUND);
            } else {
                graphics.setColor(Widget.ACCENT);
            }
            graphics.setFont(font);
            graphics.drawString(leftLabel, 0 + Widget.INSET, textBaseline, 20);
        }
        if (middleLabel != null) {
            if (pressedMiddle) {
                graphics.drawImage(pressedImage, middleX, 0, 20);
                graphics.setColor(Widget.BACKGROUND);
            } else {
                graphics.setColor(Widget.ACCENT);
            }
            graphics.setFont(font);
            graphics.drawString(middleLabel, middleX + (cellWidth - font.stringWidth(middleLabel)) / 2, textBaseline, 20);
        }
        if (rightLabel != null) {
            if (pressedRight) {
                graphics.drawImage(pressedImage, rightX, 0, 20);
                graphics.setColor(Widget.BACKGROUND);
            } else {
                graphics.setColor(Widget.ACCENT);
            }
            graphics.setFont(font);
            graphics.drawString(rightLabel, rightX + cellWidth - font.stringWidth(rightLabel) - Widget.INSET, textBaseline, 20);
        }
        // The arc is drawn only for holds started by a press.
        if (holding && holdRepeat) {
            // hold progress arc above the middle button
            int arcWidth = itemSource.percentOfWidth(5);
            int arcHeight = itemSource.percentOfWidth(5);
            int arcX = barWidth / 2 - arcWidth / 2;
            int arcY = -arcHeight - itemSource.percentOfWidth(2);
            int elapsed = (int) (GameEngine.get().getStartTime() - holdStart);
            // The sweep grows 400 degrees per 500 of hold time and is clamped, so the circle is
            // full at 450, before update opens the tooltip at 500; e.g. 250 elapsed gives 200
            // degrees, counter-clockwise from the top.
            int sweep = MathUtil.clampInt((elapsed * 400) / 500, 0, 360);
            graphics.setColor(Widget.BAR_COLOR);
            graphics.fillArc(arcX, arcY, arcWidth, arcHeight, 90, sweep);
            graphics.setColor(Widget.BAR_DARK_COLOR);
            graphics.drawArc(arcX, arcY, arcWidth, arcHeight, 90, sweep);
        }
        graphics.translate(-barX, -barY);
        // The list is painted after the dialog, so it covers the dialog where they overlap.
        inputField.render(graphics);
        menuPanel.paint(graphics);
    }

    /**
     * Moves the cursor to cell index, sliding it over 100 when animate is set. Indexes out of
     * range clamp to 0 or 2 and stop the repeat. A cell with no label keeps the focus where it
     * was, except the middle cell, which is skipped: from 0, index 1 with no middle label calls
     * moveFocus(2), and from 2 it calls moveFocus(0).
     */
    private void moveFocus(int index, boolean animate) {
        // Focus stays put while a cell is pressed, so a code 8 release still reaches the pressed
        // cell.
        if (pressedLeft || pressedMiddle || pressedRight) {
            return;
        }
        if (index < 0) {
            index = 0;
            scrollDirection = 0;
        }
        if (index > 2) {
            index = 2;
            scrollDirection = 0;
        }
        if (index == 1) {
            if (middleLabel != null) {
                if (animate) {
                    marquee.startEaseOutAndPlay(marquee.getValue(), middleX, 100);
                }
                focusIndex = 1;
                lastScrollTime = clock.getStartTime();
            } else {
                int delta = index - focusIndex;
                if (Math.abs(delta) == 1) {
                    moveFocus(index + delta, animate);
                }
            }
        } else if (index == 0) {
            if (leftLabel != null) {
                if (animate) {
                    marquee.startEaseOutAndPlay(marquee.getValue(), 0, 100);
                }
                focusIndex = 0;
                lastScrollTime = clock.getStartTime();
            }
        } else {
            if (rightLabel != null) {
                if (animate) {
                    marquee.startEaseOutAndPlay(marquee.getValue(), rightX, 100);
                }
                focusIndex = 2;
                lastScrollTime = clock.getStartTime();
            }
        }
    }

    /**
     * Snaps the cursor without animation to the middle cell, else the right, else the left, and
     * stops any repeat; with no label at all focusIndex becomes -1 and draw shows no cursor.
     */
    private void updateFocus() {
        if (middleLabel != null) {
            marquee.setValue(middleX);
            focusIndex = 1;
            scrollDirection = 0;
        } else if (rightLabel != null) {
            marquee.setValue(rightX);
            focusIndex = 2;
            scrollDirection = 0;
        } else if (leftLabel != null) {
            marquee.setValue(0);
            focusIndex = 0;
            scrollDirection = 0;
        } else {
            focusIndex = -1;
        }
    }

    private void pressLeft() {
        if (leftLabel != null) {
            pressedLeft = true;
        }
    }

    /**
     * Marks the middle cell pressed and, when the source's focused item has focus and a tooltip,
     * starts a hold that update turns into the tooltip after 500 and draw shows as an arc.
     */
    public final void pressMiddle() {
        if (middleLabel != null) {
            pressedMiddle = true;
            if (itemSource != null) {
                Widget focused = itemSource.getFocusedItem();
                if (focused != null && focused.isFocused()) {
                    if (focused.hasTooltip()) {
                        startHold(true);
                    }
                }
            }
        }
    }

    private void startHold(boolean repeat) {
        holding = true;
        holdStart = clock.getStartTime();
        holdRepeat = repeat;
    }

    private void pressRight() {
        if (rightLabel != null) {
            pressedRight = true;
        }
    }

    /**
     * Ends a hold only together with the middle press; a hold started by onItemUpdated without a
     * press is left running.
     */
    public final void releaseMiddle() {
        if (pressedMiddle) {
            pressedMiddle = false;
            holding = false;
        }
    }

    /**
     * Runs only if pressLeft marked the cell, so a release without a matching press does nothing.
     * Mode 0 reports titleIndex through onStart, mode 1 closes the list, and mode 2 closes the
     * dialog and reports its first button's code.
     */
    private void activateLeft() {
        if (pressedLeft) {
            switch (mode) {
                case 0:
                    if (callback != null) {
                        callback.onStart(titleIndex);
                    }
                    break;
                case 1:
                    leaveMode(false);
                    break;
                case 2:
                    // The dialog is closed before the callback, so a shown dialog has already set
                    // mode back to 0 when the listener runs.
                    exitInputMode(false);
                    if (callback != null) {
                        callback.onStart(inputField.firstCode);
                    }
                    break;
            }
            pressedLeft = false;
            // Snapping afterwards keeps the cursor on a cell with a label after a mode change.
            if (autoScroll) {
                updateFocus();
            }
        }
    }

    /**
     * Mode 0 activates the source's selected item and reports middleIndex through onUpdate. Mode 1
     * closes the list, activates its selected entry and reports that entry's anchor through
     * onStop. Mode 2 closes the dialog, activates its selected button and reports secondCode
     * through onUpdate.
     */
    public final void activateMiddle() {
        if (pressedMiddle) {
            switch (mode) {
                case 0:
                    if (itemSource != null) {
                        itemSource.activateSelected();
                    }
                    if (callback != null) {
                        callback.onUpdate(middleIndex);
                    }
                    break;
                case 1:
                    leaveMode(false);
                    menuPanel.getContainer().activateSelected();
                    if (callback != null) {
                        callback.onStop(menuPanel.getSelected().getAnchor());
                    }
                    break;
                case 2:
                    exitInputMode(false);
                    inputField.getPanel().activateSelected();
                    if (callback != null) {
                        callback.onUpdate(inputField.secondCode);
                    }
                    break;
            }
            pressedMiddle = false;
            // Clearing holding here cancels a tooltip not yet opened, so a quick press and release
            // activates instead.
            holding = false;
            if (autoScroll) {
                updateFocus();
            }
        }
    }

    /**
     * In mode 0 several entries open the list, while a single entry is reported at once through
     * onStop with its anchor, the code given to insertEntry.
     */
    private void activateRight() {
        if (pressedRight) {
            switch (mode) {
                case 0:
                    if (menuPanel.getCount() > 1) {
                        enterListMode();
                    } else {
                        if (callback != null) {
                            callback.onStop(menuPanel.getList().getItem(0).getAnchor());
                        }
                    }
                    break;
                case 1:
                    leaveMode(false);
                    break;
                case 2:
                    exitInputMode(false);
                    if (callback != null) {
                        callback.onStop(inputField.thirdCode);
                    }
                    break;
            }
            pressedRight = false;
            if (autoScroll) {
                updateFocus();
            }
        }
    }

    /**
     * Handles a key or pointer press, and returning true consumes it. Order: close a pending
     * tooltip, then the auto-scroll direction keys, then the open list or dialog, then the cell
     * mapping by mappedCode.
     */
    public final boolean onPointerPress(KeyEvent data) {
        if (pendingInput) {
            exitInputMode(false);
        }
        if (autoScroll) {
            // In auto-scroll mode, codes 2 and 5 only set the direction; update then steps the
            // cursor every 200 until a release resets it.
            if (data.mappedCode == 2) {
                scrollDirection = -1;
                return true;
            }
            if (data.mappedCode == 5) {
                scrollDirection = 1;
                return true;
            }
            // Codes 1 and 6 snap the cursor back to its default cell, and handling carries on.
            if (data.mappedCode == 1 || data.mappedCode == 6) {
                updateFocus();
            }
        }
        switch (mode) {
            case 1:
                if (menuPanel.pressAt(data)) {
                    return true;
                }
                break;
            case 2:
                if (inputField.pressAt(data)) {
                    return true;
                }
                break;
        }
        switch (data.mappedCode) {
            case 8:
                // Without auto-scroll, code 8 always means the middle cell; with it, the focused
                // cell. The code is consumed even when no cell is focused.
                if (!autoScroll) {
                    pressMiddle();
                    return true;
                }
                if (focusIndex == 1) {
                    pressMiddle();
                    return true;
                }
                if (focusIndex == 0) {
                    pressLeft();
                    return true;
                }
                if (focusIndex == 2) {
                    pressRight();
                    return true;
                }
                return true;
            case 35:
                // Code 35 opens the tooltip at once instead of waiting out the hold.
                if ((itemSource != null) && (mode == 0)) {
                    beginEdit();
                    return true;
                }
                break;
            case 200:
            case 202:
                pressLeft();
                return true;
            case 201:
                pressRight();
                return true;
            case 210:
                // Code 210 is offered to the drag tracker first.
                if (dragTracker.press(data.timestamp, data.x, data.y)) {
                    return true;
                }
                break;
        }
        // A code 210 press of event type 4 that nothing took is swallowed while the list or dialog
        // is open; it also closes the list, but an open dialog stays.
        if ((mode != 0) && (data.mappedCode == 210) && (data.eventType == 4)) {
            if (mode == 1) {
                leaveMode(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Counterpart of onPointerPress: the release runs the action of the cell the press marked. In
     * mode 1 code 204 closes the list before the list sees it; in mode 0 it opens the list when
     * there are several entries.
     */
    public final boolean onPointerRelease(KeyEvent data) {
        switch (mode) {
            case 1:
                if (data.mappedCode == 204) {
                    leaveMode(false);
                    return true;
                }
                if (menuPanel.releaseAt(data)) {
                    return true;
                }
                break;
            case 2:
                if (inputField.releaseAt(data)) {
                    return true;
                }
                break;
        }
        switch (data.mappedCode) {
            case 8:
                if (!autoScroll) {
                    activateMiddle();
                    return true;
                }
                if (focusIndex == 1) {
                    activateMiddle();
                    return true;
                }
                if (focusIndex == 0) {
                    activateLeft();
                    return true;
                }
                if (focusIndex == 2) {
                    activateRight();
                    return true;
                }
                return true;
            case 200:
            case 202:
                activateLeft();
                return true;
            case 201:
                activateRight();
                return true;
            case 204:
                if (enterListMode()) {
                    return true;
                }
                break;
            case 210:
                // The drag release is not consumed, so it falls through to the reset below.
                dragTracker.release(data.timestamp, data.x, data.y);
                break;
        }
        // Any release nothing consumed stops auto-scroll stepping, including the release of codes
        // 2 and 5.
        if (autoScroll) {
            scrollDirection = 0;
        }
        return false;
    }

    /**
     * The open list or dialog gets drags first; otherwise code 210 drags feed the tracker, and the
     * drag is not consumed here.
     */
    public final boolean onPointerDrag(KeyEvent data) {
        switch (mode) {
            case 1:
                if (menuPanel.dragAt(data)) {
                    return true;
                }
                break;
            case 2:
                if (inputField.dragAt(data)) {
                    return true;
                }
                break;
        }
        if (data.mappedCode == 210) {
            dragTracker.drag(data.timestamp, data.x, data.y);
        }
        return false;
    }

    public final void onScroll(int amount) {
    }

    /**
     * Tests x and y against the three cells measured from the bar's top-left corner; the ranges
     * are inclusive, so with width 240 a point at x 80 lies in both the left and middle cells and
     * goes to the left one.
     */
    public final void onPress(int x, int y) {
        if ((y >= 0) && (y <= (0 + hitHeight))) {
            if ((x >= 0) && (x <= (0 + cellWidth))) {
                pressLeft();
            } else if ((x >= middleX) && (x <= (middleX + cellWidth))) {
                pressMiddle();
            } else if ((x >= rightX) && (x <= (rightX + cellWidth))) {
                pressRight();
            }
        }
    }

    /**
     * Same hit test as onPress; it clears the cell's pressed state without running its action.
     */
    public final void onCancel(int x, int y) {
        if ((y >= 0) && (y <= (0 + hitHeight))) {
            if ((x >= 0) && (x <= (0 + cellWidth))) {
                this.pressedLeft = false;
            } else if ((x >= middleX) && (x <= (middleX + cellWidth))) {
                releaseMiddle();
            } else if ((x >= rightX) && (x <= (rightX + cellWidth))) {
                this.pressedRight = false;
            }
        }
    }

    /**
     * Same hit test; an action runs only if that cell was pressed, so pressing one cell and
     * releasing on another runs neither action.
     */
    public final void onRelease(int x, int y) {
        if ((y >= 0) && (y <= (0 + hitHeight))) {
            if ((x >= 0) && (x <= (0 + cellWidth))) {
                activateLeft();
            } else if ((x >= middleX) && (x <= (middleX + cellWidth))) {
                activateMiddle();
            } else if ((x >= rightX) && (x <= (rightX + cellWidth))) {
                activateRight();
            }
        }
    }

    /**
     * Re-reports the focused item so the middle label is rebuilt.
     */
    public final void onLayout() {
        if (itemSource != null) {
            Widget focused = itemSource.getFocusedItem();
            if (focused != null && focused.isFocused()) {
                onItemUpdated(focused);
            }
        }
    }

    /**
     * Closes the dialog and the list; visible only chooses whether the list hides with animation.
     */
    public final void setVisible(boolean visible) {
        exitInputMode(false);
        leaveMode(visible);
    }

    public final void setTitle(String text, int index) {
        this.titleText = text;
        this.titleIndex = index;
        // Outside mode 0 the text is only stored, and it shows once exitInputMode or leaveMode
        // returns to mode 0 and calls refreshLabels.
        if (mode == 0) {
            refreshLabels();
        }
    }

    public final void setMiddleText(String text, int index) {
        this.middleText = text;
        this.middleIndex = index;
        if (mode == 0) {
            refreshLabels();
        }
    }

    public final ListItem addEntry(String text, int code) {
        return insertEntry(menuPanel.getCount(), text, code);
    }

    public final ListItem insertEntry(int index, String text, int code) {
        ListItem entry = menuPanel.addItem(index, text);
        // The code is kept as the entry's anchor and is later reported through onStop when this
        // entry is chosen.
        entry.setAnchor(code);
        if (mode == 0) {
            refreshLabels();
        }
        return entry;
    }

    /**
     * Shows a dialog with the buttons chosen by flags and timeout 0; enterInputMode switches to
     * mode 2.
     */
    public final void beginInput(String text, int flags) {
        inputField.setText(text);
        inputField.setButtonFlags(flags);
        inputField.setButtonsEnabled(true);
        inputField.setTimeout(0);
        enterInputMode();
    }

    /**
     * Shows text as a timed tooltip without buttons, as beginEdit does, closed by the next press
     * or by its timeout.
     */
    public final void beginInput(String text) {
        inputField.setText(text);
        inputField.setButtonsEnabled(false);
        inputField.setTimeoutSeconds(text.length());
        pendingInput = true;
        enterInputMode();
    }

    /**
     * Back to mode 0 only when the dialog reports shown. hide is called every time.
     */
    public final void exitInputMode(boolean animate) {
        if (inputField.shown) {
            if (mode == 2) {
                mode = 0;
                // Labels are rebuilt because mode 2 had replaced them with the dialog's button
                // labels.
                refreshLabels();
            }
            pendingInput = false;
        }
        inputField.hide(false);
    }

    /**
     * Returns to mode 0 only if the list is expanded while in mode 1; hide is called every time,
     * with animation or not as asked.
     */
    private void leaveMode(boolean animate) {
        if ((menuPanel.expanded) && (mode == 1)) {
            mode = 0;
            refreshLabels();
        }
        menuPanel.hide(animate);
    }

    public final void enterInputMode() {
        inputField.show();
        // Only dialogs with buttons change the mode. A timed tooltip leaves the normal labels in
        // place; a dialog with buttons that replaces one waits for its buttons, not for any key.
        if (inputField.buttonsEnabled) {
            mode = 2;
            pendingInput = false;
            showPlaybackLabels();
        }
    }

    /**
     * Opens the list only when there is more than one entry and reports whether it did, so callers
     * can fall through when it did not.
     */
    private boolean enterListMode() {
        if (menuPanel.getCount() > 1) {
            mode = 1;
            showBrowseLabels();
            menuPanel.show();
            return true;
        }
        return false;
    }

    /**
     * Accepts only the first source; once one is set, every later call returns false.
     */
    public final boolean attach(ItemList source) {
        if (this.itemSource != null) {
            return false;
        }
        this.itemSource = source;
        return true;
    }

    public final void setCallback(StateListener listener) {
        callback = listener;
    }

    public final int getBarHeight() {
        return barHeight;
    }

    public static Dialog getInputField() {
        return inputField;
    }

    public final void clearEntries() {
        menuPanel.clearItems();
        if (mode == 0) {
            refreshLabels();
        }
    }

    public final boolean removeEntry(int index) {
        if ((index >= 0) && (index < menuPanel.getCount())) {
            menuPanel.removeItem(index);
            if (mode == 0) {
                refreshLabels();
            }
            return true;
        }
        return false;
    }

    /**
     * Looks entries up by id in the list; hasEntry is true for any index found, including 0.
     */
    public final int indexOfEntry(int id) {
        return menuPanel.getList().indexOfId(id);
    }

    public final boolean hasEntry(int id) {
        ItemGroup group = menuPanel.getList();
        int index = id;
        return (group.indexOfId(index) >= 0);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * False only when dismissed and in mode 0; an open list or dialog keeps the bar active after
     * dismiss.
     */
    public final boolean isActive() {
        if (!enabled && mode == 0) {
            return false;
        }
        return true;
    }

    /**
     * The first call clears the middle text; every call leaves enabled false, so onItemUpdated and
     * onItemRemoved ignore items afterwards.
     */
    public final void dismiss(boolean clear) {
        if (enabled) {
            middleText = null;
            middleIndex = 0;
            if (mode == 0) {
                refreshLabels();
            }
        }
        enabled = false;
    }

    /**
     * Only items whose parent is the attached source update the middle label and index.
     */
    public final void onItemUpdated(Widget item) {
        if (enabled && item.getParent() == itemSource) {
            setMiddleText(item.getLabel(), item.getAnchor());
            // With isAutoTips set, an item with a tooltip starts a hold without a key press, so the
            // tooltip opens after 500 ms.
            if (Client.getInstance().isAutoTips() && item.hasTooltip()) {
                startHold(false);
            }
        }
    }

    /**
     * Clears the middle label; if the item had a tooltip, any shown dialog is closed, because
     * exitInputMode does not check which item opened it.
     */
    public final void onItemRemoved(Widget item) {
        if (enabled && item.getParent() == itemSource) {
            setMiddleText(null, 0);
            if (item.hasTooltip()) {
                exitInputMode(false);
            }
        }
    }
}
