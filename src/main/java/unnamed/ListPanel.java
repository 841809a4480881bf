package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drop-down list panel that animates from a pinned position to a target
 * rectangle.
 */
public final class ListPanel {

  private Image frameImage = null;

  /* owner */
  private SoftKeyBar menu;

  /* data group */
  ItemGroup list;

  /* container */
  private ItemList container = null;

  /* animation state */
  private Tween scroller = null;

  /* layout */
  private int boundX;
  private int boundY;
  private int boundW;
  private int boundH;
  private int originX;
  private int originY;
  private int originW;
  private int originH;
  private int padX;
  private int padY;
  private int innerW;
  private int innerH;

  /* state */
  private boolean pending = false;
  boolean expanded;

  /**
   * Create panel with no active animation.
   */
  protected ListPanel(SoftKeyBar menu) {
    this.menu = menu;
    this.expanded = false;
  }

  /**
   * Change panel bounds and prepare pinned origin for animation.
   */
  public final void setBounds(int x, int y, int w, int h) {
    this.boundX = x;
    this.boundY = y;
    this.boundW = w;
    this.boundH = h;
    this.originX = x;
    this.originY = y;
    this.originW = w;
    this.originH = h;

    this.padX = Widget.PADDING;
    this.padY = Widget.PADDING;
    this.innerW = originW - (padX << 1);
    this.innerH = originH - (padY << 1);

    if (container == null) {
      container = new ItemList(x, y, w, h);
      container.setListener(menu, false);
      container.getViewport().setColor(Widget.BORDER_COLOR);
    }
    relayout();

    if (list == null) {
      list = new ItemGroup(4, container.percentOfWidth(100));
    } else {
      list.setGap(container.percentOfWidth(100));
    }

    // The slide position is the top edge; collapsed means shifted down by the full panel height so
    // the frame sits below the origin.
    int targetY = expanded ? originY : originY + originH;
    if (scroller == null) {
      scroller = new Tween(targetY);
    } else {
      scroller.setValue(targetY);
    }

    // Each panel keeps its own frame image, rebuilt only when the bounds change size.
    int frameW = this.boundW;
    int frameH = this.boundH;
    if (frameImage != null && frameImage.getWidth() == frameW && frameImage.getHeight() == frameH) {
      return;
    }
    createSlideRegion(frameW, frameH);
  }

  /**
   * Draws the rounded frame in marker colors, then swaps markers for the real colors per pixel;
   * key pixels get alpha cleared so the corners outside the round rectangle become transparent.
   */
  private void createSlideRegion(int w, int h) {
    Image frame = Image.createImage(w, h);
    Graphics fg = frame.getGraphics();
    fg.setColor(Widget.COLOR_KEY);
    fg.fillRect(0, 0, frame.getWidth(), frame.getHeight());
    fg.setColor(Widget.COLOR_FILL);
    fg.fillRoundRect(0, 0, w, h, Widget.CORNER_RADIUS, Widget.CORNER_RADIUS);
    fg.setColor(Widget.COLOR_STROKE);
    fg.drawRoundRect(0, 0, w - 1, h - 1, Widget.CORNER_RADIUS, Widget.CORNER_RADIUS);
    int[] data = new int[frame.getWidth() * frame.getHeight()];
    frame.getRGB(data, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
    for (int i = 0; i < data.length; i++) {
      if (data[i] == Widget.COLOR_KEY) {
        // Masking with 0x00FFFFFF keeps the RGB but zeroes alpha, making the pixel fully
        // transparent in the alpha-enabled RGB image.
        data[i] = data[i] & 0x00FFFFFF;
      } else if (data[i] == Widget.COLOR_FILL) {
        data[i] = Widget.FILL_COLOR;
      } else if (data[i] == Widget.COLOR_STROKE) {
        data[i] = Widget.BORDER_COLOR;
      }
    }
    frameImage = Image.createRGBImage(data, frame.getWidth(), frame.getHeight(), true);
  }


  /**
   * Advance slide animation when expanding.
   */
  public final void update(long elapsedMs) {
    scroller.tick(elapsedMs);
    if (scroller.running) {
      container.setPosition(originX + padX, scroller.getValue() + padY);
    }
    if (expanded) {
      container.update(elapsedMs);
    }
  }

  /**
   * Render the panel when active.
   */
  public final void paint(Graphics g) {
    if (expanded || scroller.running) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      if (frameImage != null) {
        // Visible height is the panel height minus how far the slide has moved down; for example
        // originH 100 and value originY+40 gives 60.
        int clipLen = originH - (scroller.getValue() - originY);
        int cornerH = Widget.CORNER_RADIUS;
        int midH = clipLen - Widget.CORNER_RADIUS;
        // When less than a corner radius is visible, the whole visible part is drawn from the top
        // slice and the separate bottom-corner slice is skipped.
        if (midH < 0) {
          midH = clipLen;
          cornerH = 0;
        }
        int drawW = frameImage.getWidth();
        int drawH = MathUtil.clampInt(midH, 0, frameImage.getHeight());
        if (drawW != 0 && drawH != 0) {
          g.drawRegion(frameImage, 0, 0, drawW, drawH, 0, originX, scroller.getValue(), Graphics.TOP | Graphics.LEFT);
        }
        // The bottom slice is taken from the last cornerH rows so the rounded bottom corners stay
        // attached under the middle part.
        int bottomY = MathUtil.clampInt(frameImage.getHeight() - cornerH, 0, frameImage.getHeight());
        drawW = frameImage.getWidth();
        drawH = MathUtil.clampInt(cornerH, 0, frameImage.getHeight() - bottomY);
        if (drawW != 0 && drawH != 0) {
          g.drawRegion(frameImage, 0, bottomY, drawW, drawH, 0, originX, midH + scroller.getValue(), Graphics.TOP | Graphics.LEFT);
        }
      } else {
        g.setColor(Widget.FILL_COLOR);
        g.fillRoundRect(originX, scroller.getValue(), boundW, originH, Widget.CORNER_RADIUS, Widget.CORNER_RADIUS);
      }
      // Clips the container by the slide offset so items below the panel's moving bottom edge are
      // not drawn; the previous clip is restored afterwards.
      g.setClip(container.getX(), container.getY(), container.getWidth(), container.getHeight() - (scroller.getValue() - originY));
      container.draw(g);
      g.setClip(clipX, clipY, clipW, clipH);
    }
  }

  /**
   * Forward pointer press to container.
   */
  public final boolean pressAt(KeyEvent event) {
    return container.onPointerPress(event);
  }

  /**
   * Forward pointer drag to container.
   */
  public final boolean dragAt(KeyEvent event) {
    return container.onPointerDrag(event);
  }

  /**
   * Forward pointer release to container.
   */
  public final boolean releaseAt(KeyEvent event) {
    return container.onPointerRelease(event);
  }

  /**
   * Slide expand animation.
   */
  public final void show() {
    expanded = true;
    // Slides from the collapsed position up to the origin over 300 ms.
    scroller.startEaseOutAndPlay(originY + originH, originY, 300);
  }

  /**
   * Collapse the panel, either at once or with a slide animation.
   */
  public final void hide(boolean immediate) {
    // Does nothing when already collapsed and not animating.
    if (expanded || scroller.running) {
      int startY = originY;
      int targetY = originY + originH;
      if (immediate) {
        scroller.setValue(targetY);
      } else {
        scroller.startEaseInAndPlay(startY, targetY, 300);
      }
      expanded = false;
    }
  }

  /**
   * Add item to the panel.
   */
  public final ListItem addItem(int index, String text) {
    ListItem item = new ListItem(index, list, null, 0, 0, text, 0);
    container.insertItem(index, item);
    if (container.isLayoutPending()) {
      container.arrangeItems();
    }
    relayout();
    // Selection is reset to the first item after every insert.
    container.selectIndex(0);
    return item;
  }

  /**
   * Remove item from panel.
   */
  public final void removeItem(int index) {
    container.removeItem(index);
    list.removeItem(index);
    if (container.isLayoutPending()) {
      container.arrangeItems();
    }
    relayout();
  }

  /**
   * Clear panel items.
   */
  public final void clearItems() {
    container.clear();
    list.clear();
    if (container.isLayoutPending()) {
      container.arrangeItems();
    }
    relayout();
  }

  /**
   * Return selected item.
   */
  public final ListItem getSelected() {
    return (ListItem) container.getFocusedItem();
  }

  /**
   * Return list group.
   */
  public final ItemGroup getList() {
    return list;
  }

  /**
   * Return item count.
   */
  public final int getCount() {
    return list.getSize();
  }

  final ItemList getContainer() {
    return container;
  }

  /**
   * Shrinks or grows the panel to fit content, capped at the bounds height less padding, and moves
   * originY up by the growth so the bottom edge stays fixed.
   */
  private void relayout() {
    this.innerH = container.getContentHeight();
    int maxH = boundH - (padY << 1);
    if (innerH > maxH) {
      innerH = maxH;
    }
    int newH = innerH + (padY << 1);
    // For example originH 50 growing to 80 moves originY up by 30.
    originY -= newH - originH;
    originH = newH;
    container.setBounds(originX + padX, originY + padY, innerW, innerH);
  }
}
