package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base widget with layout, anchor handling, and paint stubs.
 */
public class Widget {

  /* shared layout values */
  public static int ITEM_HEIGHT;
  public static int ITEM_GAP;
  public static int TEXT_GAP;
  public static int SMALL_GAP;
  public static int LINE_GAP;
  public static int BORDER;
  public static int CORNER_RADIUS;
  public static int BAR_PADDING;
  public static int INSET;
  public static int PADDING;
  public static int MARGIN;
  public static int FADE_COLOR;
  public static int ITEM_FRAME_COLOR;
  public static int LABEL_COLOR;
  public static int MAX_WIDTH;
  public static int INPUT_FOCUS_COLOR;
  public static int ITEM_TEXT_COLOR;
  public static int ITEM_FOCUS_TEXT_COLOR;
  public static int ITEM_FOCUS_COLOR;
  public static int TIMER_BAR_END;
  public static int STATUS_BAR_START;
  public static int STATUS_BAR_END;
  public static int BAR_COLOR;
  public static int BAR_DARK_COLOR;
  public static int EDGE_COLOR;
  public static int FILL_COLOR;
  public static int BORDER_COLOR;
  public static int HIGHLIGHT;
  public static int SHADOW;
  public static int TEXT_COLOR;
  public static int DISABLED_COLOR;
  public static int ACCENT;
  public static int BACKGROUND;
  public static int FOREGROUND;
  public static int PRESSED_END;
  public static int CURSOR_START;
  public static int CURSOR_END;
  public static int ITEM_FILL_COLOR;
  public static int INPUT_FRAME_COLOR;
  public static int INPUT_INNER_COLOR;
  public static int MESSAGE_START;
  public static int MESSAGE_END;

  /* text colours by colour tag number */
  public static int[] TEXT_COLORS = new int[10];

  /* colors (RGB) */
  public static int COLOR_KEY = DisplayUtils.pixelColor(0xffffffff);
  public static int COLOR_FILL = DisplayUtils.pixelColor(0xAD18F3);
  public static int COLOR_STROKE = DisplayUtils.pixelColor(0x489F67);
  public static int COLOR_FOCUS = DisplayUtils.pixelColor(0xffffffff);
  public static int COLOR_BLACK = DisplayUtils.pixelColor(0xff000000);

  /* owner */
  protected ItemList parent = null;
  protected ItemChangeListener owner = null;

  /* geometry */
  protected int posX, posY;
  protected int width, height;
  protected float floatWidth, floatInnerWidth;
  protected boolean needsLayout = false;
  protected int marginLeft, marginTop;
  protected int innerWidth, innerHeight;

  /* layout flags */
  private boolean fillLeft, fillTop, fillRight, fillBottom;

  /* state flags */
  protected boolean focused = false;
  protected boolean focusable = false;
  protected boolean drawable = true;
  protected boolean floating = false;
  private boolean changed = false;
  protected boolean fillsRow = false;

  /* style */
  protected int anchor = 0;
  private int layer = 1;

  /* content */
  protected String label = TextTable.get(5);
  private String tooltip = null;

  /* reserved */
  private boolean extraFlag = false;

  /**
   * Create an empty widget with default layout.
   */
  protected Widget() {
    this.posX = 0;
    this.width = 0;
    this.innerWidth = width;
    this.posY = 0;
    this.height = 0;
    this.innerHeight = height;
    this.floatInnerWidth = 0;
    this.floatWidth = 0;
    this.marginLeft = 0;
    this.marginTop = 0;
    this.fillLeft = false;
    this.fillTop = false;
    this.fillRight = false;
    this.fillBottom = false;
  }

  /**
   * Create a widget with a fixed size.
   */
  public Widget(int width, int height) {
    this.posX = 0;
    this.posY = 0;
    this.width = width;
    this.innerWidth = width;
    this.height = height;
    this.innerHeight = height;
    this.floatInnerWidth = 0;
    this.floatWidth = 0;
    this.marginLeft = 0;
    this.marginTop = 0;
  }

  /**
   * Update widget state.
   */
  public void update(long elapsedMs) {
    if (needsLayout) {
      clearLayout();
    }
  }

  /**
   * Paint the widget content.
   */
  public void paint(Graphics g) {
  }

  /**
   * Called when the widget gains focus.
   */
  public void onFocusGained() {
    if (!focusable) {
      return;
    }
    focused = true;
  }

  /**
   * Called when the widget loses focus.
   */
  public void onFocusLost() {
    if (!focusable) {
      return;
    }
    focused = false;
  }

  public void onAttach() {
  }

  public void clearLayout() {
    needsLayout = false;
  }

  /**
   * Sync width with parent if present.
   */
  public final void syncWidth() {
    if (parent == null) {
      return;
    }
    width = parent.getContentWidth();
    floatWidth = width;
    parent.layoutPending = true;
  }

  /**
   * Update container layout margins.
   */
  public final void setLayout(int ml, int mr, int mt, int mb, int flags) {
    int currentMl = marginLeft;
    int currentMt = marginTop;
    int nextMl = ml;
    int nextMr = mr;
    int nextMt = mt;
    int nextMb = mb;
    // -100 keeps the current margin, -101 fills the remaining space
    if (ml == -100) {
      nextMl = fillLeft ? -101 : marginLeft;
    }
    if (mr == -100) {
      int currentMr = fillRight ? -101 : width - (marginLeft + innerWidth);
      nextMr = currentMr;
    }
    if (mt == -100) {
      nextMt = fillTop ? -101 : marginTop;
    }
    if (mb == -100) {
      nextMb = fillBottom ? -101 : getViewHeight();
    }
    fillLeft = (nextMl == -101);
    fillRight = (nextMr == -101);
    fillTop = (nextMt == -101);
    fillBottom = (nextMb == -101);
    // Remaining space is split evenly among filled sides; for example width 100, inner 60, left
    // filled and right 10 gives left margin 30.
    if (fillLeft || fillRight || fillTop || fillBottom) {
      int fillCountX = 0;
      int fillCountY = 0;
      int remainingWidth = width - innerWidth;
      if (fillLeft) {
        fillCountX++;
      } else {
        remainingWidth -= nextMl;
      }
      if (fillRight) {
        fillCountX++;
      } else {
        remainingWidth -= nextMr;
      }
      // Negative leftover space is clamped to zero so filled margins never go negative.
      if (remainingWidth < 0) {
        remainingWidth = 0;
      }
      int remainingHeight = height - innerHeight;
      if (fillTop) {
        fillCountY++;
      } else {
        remainingHeight -= nextMt;
      }
      if (fillBottom) {
        fillCountY++;
      } else {
        remainingHeight -= nextMb;
      }
      if (remainingHeight < 0) {
        remainingHeight = 0;
      }
      if (fillLeft) {
        nextMl = remainingWidth / fillCountX;
      }
      if (fillTop) {
        nextMt = remainingHeight / fillCountY;
      }
      if (fillRight) {
        nextMr = remainingWidth / fillCountX;
      }
      if (fillBottom) {
        nextMb = remainingHeight / fillCountY;
      }
    }
    // Flag 0x2 keeps the total size and recomputes the inner area from the margins.
    if ((flags & 0x2) != 0) {
      if (nextMl < 0) {
        nextMl = 0;
      }
      if (nextMr < 0) {
        nextMr = 0;
      }
      if (nextMt < 0) {
        nextMt = 0;
      }
      if (nextMb < 0) {
        nextMb = 0;
      }
      int previousInnerWidth = innerWidth;
      int previousInnerHeight = innerHeight;
      marginLeft = nextMl;
      marginTop = nextMt;
      innerWidth = width - (nextMl + nextMr);
      innerHeight = height - (nextMt + nextMb);
      if (innerWidth < 0) {
        innerWidth = 0;
      }
      if (innerHeight < 0) {
        innerHeight = 0;
      }
      if (marginLeft != currentMl || marginTop != currentMt || innerWidth != previousInnerWidth || innerHeight != previousInnerHeight) {
        needsLayout = true;
      }
    } else if ((flags & 0x4) != 0) {
      if (nextMl < 0) {
        nextMl = 0;
      }
      if (nextMr < 0) {
        nextMr = 0;
      }
      if (nextMt < 0) {
        nextMt = 0;
      }
      if (nextMb < 0) {
        nextMb = 0;
      }
      int previousTotalWidth = width;
      int previousTotalHeight = height;
      marginLeft = nextMl;
      marginTop = nextMt;
      width = nextMl + innerWidth + nextMr;
      height = nextMt + innerHeight + nextMb;
      if ((marginLeft != currentMl || marginTop != currentMt || width != previousTotalWidth || height != previousTotalHeight) && parent != null) {
        parent.layoutPending = true;
      }
    }
    floatWidth = width;
    floatInnerWidth = innerWidth;
  }

  /**
   * Resize inner area, optionally updating container sizing.
   */
  public final void setSize(int w, int h, int flags) {
    int nextWidth = w;
    int nextHeight = h;
    if (nextWidth == -100) {
      nextWidth = innerWidth;
    }
    if (nextHeight == -100) {
      nextHeight = innerHeight;
    }
    // No change to the inner size returns early, so no layout flag is set.
    if (innerWidth == nextWidth && innerHeight == nextHeight) {
      return;
    }
    int previousWidth = width;
    int previousHeight = height;
    // The total size moves by the same delta as the inner size, keeping the margins.
    width += nextWidth - innerWidth;
    height += nextHeight - innerHeight;
    innerWidth = nextWidth;
    innerHeight = nextHeight;
    floatWidth = width;
    floatInnerWidth = innerWidth;
    // A parent relayout is requested only if the total size actually changed; otherwise only this
    // widget is marked.
    if (parent == null || (previousWidth == width && previousHeight == height)) {
      needsLayout = true;
    } else {
      parent.layoutPending = true;
    }
  }

  /**
   * Resize total bounds with optional container propagation.
   */
  public final void setBounds(int w, int h, int flags) {
    int nextWidth = w;
    int nextHeight = h;
    if (nextWidth == -100) {
      nextWidth = width;
    }
    if (nextHeight == -100) {
      nextHeight = height;
    }
    if (width == nextWidth && height == nextHeight) {
      return;
    }
    int previousWidth = width;
    int previousHeight = height;
    // Flags 0x1 and 0x2 together set the total and clip the inner area to fit after the fixed left
    // and top margins.
    if ((flags & 0x1) != 0 && (flags & 0x2) != 0) {
      width = nextWidth;
      height = nextHeight;
      if (!fillLeft && innerWidth + marginLeft > width) {
        innerWidth = width - marginLeft;
      }
      if (!fillTop && innerHeight + marginTop > height) {
        innerHeight = height - marginTop;
      }
    } else if ((flags & 0x1) != 0) {
      width = nextWidth;
      height = nextHeight;
      if (!fillLeft && innerWidth + marginLeft > width) {
        width = innerWidth + marginLeft;
      }
      if (!fillTop && innerHeight + marginTop > height) {
        height = innerHeight + marginTop;
      }
    } else if ((flags & 0x2) != 0) {
      innerWidth += nextWidth - width;
      innerHeight += nextHeight - height;
      if (innerWidth < 0) {
        nextWidth -= innerWidth;
        innerWidth = 0;
      }
      if (innerHeight < 0) {
        nextHeight -= innerHeight;
        innerHeight = 0;
      }
      width = nextWidth;
      height = nextHeight;
    }
    floatWidth = width;
    floatInnerWidth = innerWidth;
    // Filled margins are recomputed for the new total by passing keep sentinels with flag 0x2.
    if ((flags & 0x1) != 0 && (fillLeft || fillRight || fillTop || fillBottom)) {
      setLayout(-100, -100, -100, -100, 0x2);
    }
    if (parent == null || (previousWidth == width && previousHeight == height)) {
      needsLayout = true;
    } else {
      parent.layoutPending = true;
    }
  }

  /**
   * Set vertical paint layer.
   */
  public final void setLayer(int value) {
    layer = value;
  }

  /**
   * Return the vertical paint layer.
   */
  public final int getLayer() {
    return layer;
  }

  /**
   * Set position and mark layout dirty.
   */
  public final void setOrigin(int x, int y) {
    posX = x;
    posY = y;
    needsLayout = true;
  }

  /**
   * Set the item owner.
   */
  public final void setOwner(ItemChangeListener owner) {
    this.owner = owner;
  }

  /**
   * Set anchor alignment.
   */
  public final void setAnchor(int value) {
    anchor = value;
  }

  /**
   * Return y position.
   */
  public final int getPosY() {
    return posY;
  }

  /**
   * Return the total width.
   */
  public final int getWidth2() {
    return width;
  }

  /**
   * Return the total height.
   */
  public final int getHeight2() {
    return height;
  }

  /**
   * Return the total height.
   */
  public final int getBottomEdge() {
    return height;
  }

  /**
   * Return the bottom margin height.
   */
  public final int getViewHeight() {
    // Remaining height below the content, that is the bottom margin.
    return height - (marginTop + innerHeight);
  }

  /**
   * Return absolute top of content.
   */
  public final int getContentTop() {
    return posY + marginTop;
  }

  /**
   * Return absolute bottom of content.
   */
  public final int getContentBottom() {
    return posY + marginTop + innerHeight;
  }

  /**
   * True if focused.
   */
  public final boolean isFocused() {
    return focused;
  }

  /**
   * True if content has changed.
   */
  public final boolean isChanged() {
    return changed;
  }

  /**
   * Return anchor flags.
   */
  public final int getAnchor() {
    return anchor;
  }

  /**
   * Mark widget as changed.
   */
  public final void setChanged(boolean value) {
    changed = value;
  }

  /**
   * Set whether the item floats, taking no room in its row, and mark layout dirty.
   */
  public final void setFloating(boolean value) {
    if (floating == value) {
      return;
    }
    floating = value;
    if (parent != null) {
      parent.layoutPending = true;
    }
  }

  /**
   * Set the drawable flag.
   */
  public final void setDrawable(boolean value) {
    drawable = value;
  }

  /**
   * Set the tooltip text.
   */
  public final void setTooltip(String text) {
    this.tooltip = text;
  }

  /**
   * Return the tooltip text.
   */
  public final String getTooltip() {
    return tooltip;
  }

  /**
   * True if a tooltip is configured.
   */
  public final boolean hasTooltip() {
    return (tooltip != null);
  }

  /**
   * Set the label and update menu when focused.
   */
  public final void setLabel(String text) {
    // The middle soft key text is refreshed only when this widget is the focused item and the menu
    // is enabled.
    this.label = text;
    if (parent == null || parent.listener == null) {
      return;
    }
    SoftKeyBar menu = parent.listener;
    if (parent.getFocusedItem() == this && menu.isEnabled()) {
      Widget item = parent.getFocusedItem();
      menu.setMiddleText(item.label, item.anchor);
    }
  }

  /**
   * Return the label.
   */
  public final String getLabel() {
    return label;
  }

  /**
   * Return the owning item list.
   */
  public final ItemList getParent() {
    return parent;
  }
}
