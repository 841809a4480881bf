/*
 * Lays out a scrolling list of widgets that flow left to right into rows, and moves focus between
 * them from direction keys, pointer taps, drags and scroll amounts. A ProgressBar acts as the
 * viewport: its value is the scroll position in content pixels and its maximum is the content
 * height. A DragTracker handles pointer drags. Adding, replacing or removing items and calling
 * setBounds only set layoutPending. The next update or resize runs arrangeItems, and draw paints
 * nothing until then. selectedIndex names the focused widget, while focusIndex moves ahead of it
 * during key scrolling. Focus changes are reported to an optional SoftKeyBar.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

public final class ItemList implements Renderable, SelectListener {
   // Milliseconds a direction key must be held before auto-scrolling starts.
   private static int holdThreshold;
   private GameEngine engine;
   protected SoftKeyBar listener = null;
   private int itemCount = 0;
   /**
    * Only the first itemCount slots are in use. The array starts with 10 slots, and insertItem
    * keeps it at least one slot longer than itemCount.
    */
   private Widget[] items;
   /**
    * Key scrolling moves this index first, and focusNext/PrevSelectable then bring selectedIndex
    * up to it.
    */
   private int focusIndex = 0;
   private int selectedIndex = 0;
   private ProgressBar viewport = null;
   private int x;
   private int y;
   private int width;
   private int height;
   /**
    * Equals the list width minus the width of the viewport bar drawn along the right edge.
    */
   private int contentWidth;
   private int contentHeight;
   private int scrollOffset;
   /**
    * Subtracted from the viewport value wherever the visible range is worked out. setScrollOffset
    * resets it to 0.
    */
   private int scrollBase;
   private boolean upHeld = false;
   private long upHeldSince;
   private boolean downHeld = false;
   private long downHeldSince;
   /**
    * 1 means scrolling down and -1 means scrolling up, set by the last direction press.
    */
   private int dragDirection;
   /**
    * The viewport value at the last direction press. snapToNearest compares it to tell whether the
    * viewport has moved since that press.
    */
   private int dragOrigin;
   /**
    * setBounds derives these three from the height: for height 160, edgeMargin is 20, snapStart is
    * 140 and snapRange is 120.
    */
   private int edgeMargin;
   private int snapStart;
   private int snapRange;
   /**
    * updateBounds recomputes these four in content coordinates each time the viewport value may
    * have changed.
    */
   private int topBound;
   private int snapMinTop;
   private int lowerBound;
   private int upperBound;
   private int flingSpeed;
   /**
    * With 1, items stay at the top. When the content is shorter than the list, 2 centres it and 4
    * pushes it to the bottom.
    */
   private int alignMode = 1;
   protected boolean layoutPending = false;
   private DragTracker animation = null;
   /**
    * Set when onScroll focuses the viewport, so that update releases that focus once the drag
    * stops.
    */
   private boolean pendingScroll = false;

   public ItemList(int x, int y, int width, int height) {
      // holdThreshold is static, so the last list constructed sets it for every list.
      if(Client.getInstance().getProfileName().equals("BlackBerry")) {
         holdThreshold = 100;
      } else {
         holdThreshold = 300;
      }

      int boundsHeight = height;
      int boundsWidth = width;
      int boundsY = y;
      int boundsX = x;
      ItemList list = this;
      list.engine = GameEngine.get();
      Client.getInstance();
      list.items = new Widget[10];
      list.viewport = new ProgressBar(Widget.SMALL_GAP, 0, 0);
      list.scrollOffset = 0;
      list.scrollBase = 0;
      list.dragDirection = 1;
      // The tracker and the viewport must exist before setBounds runs, because setBounds calls
      // setBounds on both of them.
      list.animation = new DragTracker(list, boundsX, boundsY, boundsWidth, boundsHeight);
      list.setBounds(boundsX, boundsY, boundsWidth, boundsHeight);
   }

   public final void setBounds(int x, int y, int width, int height) {
      // The old content width is kept to work out how much width each row gains or loses.
      int oldContentWidth = this.contentWidth;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.contentWidth = width;
      this.contentHeight = height;
      this.edgeMargin = height / 8;
      this.snapStart = height - height / 8;
      this.snapRange = this.snapStart - this.edgeMargin;
      // The bar is sized before contentWidth is reduced by its width, so the width it reports is
      // the one subtracted.
      this.viewport.setBounds(this.viewport.getWidth2(), height, 2);
      this.contentWidth -= this.viewport.getWidth2();
      this.viewport.setValue(height);
      this.viewport.setMaximum(this.contentHeight);
      this.viewport.setBounds(this.viewport.getWidth2(), height, 2);
      this.viewport.setOrigin(x + width - this.viewport.getWidth2(), y);
      // Uses the mean of width and height times 10. For example, 240 and 160 give 2000. This is in
      // the same pixel-times-10000 units that the glide steps in update compare against, so it is
      // 0.2 pixels per millisecond.
      this.flingSpeed = (int)((float)((height + width) / 2)) * 10000 / 1000;
      this.animation.setBounds(x, y, width, height);
      boolean resized = false;
      // Items are resized only for a nonzero size whose content width actually changed.
      if(width != 0 && height != 0 && this.contentWidth - oldContentWidth != 0) {
         resized = true;
      }

      Vector row = new Vector(10);
      if(resized) {
         if(this.layoutPending) {
            // A pending flow runs first, so that rows are grouped by current positions before
            // their widths are scaled.
            this.arrangeItems();
         }

         // Spread the width change over the resizable items of each row.
         int widthDelta = this.contentWidth - oldContentWidth;
         int rowKey = 0;
         int index = 0;

         while(index < this.itemCount) {
            row.removeAllElements();

            // The break leaves index on the first item of the next row, so the outer loop begins
            // the next row with it.
            for(; index < this.itemCount; ++index) {
               Widget item;
               // A row ends at the first non-floating item whose posY differs from the last row
               // key. Floating items stay in the current row whatever their position.
               if(!(item = this.items[index]).floating && rowKey != item.getPosY()) {
                  rowKey = item.getPosY();
                  break;
               }

               row.addElement(item);
            }

            float flexible = 0.0F;
            Enumeration elements = row.elements();

            while(elements.hasMoreElements()) {
               Widget item = (Widget)elements.nextElement();
               // A zero float size means it was never set, so it is seeded from the integer size
               // before it is summed and scaled.
               if(item.floatWidth == 0.0F) {
                  item.floatWidth = (float)item.width;
               }

               if(item.floatInnerWidth == 0.0F) {
                  item.floatInnerWidth = (float)item.innerWidth;
               }

               if(!item.floating) {
                  if(item.getLayer() == 1) {
                     // Layer 1 items grow by their flexible part (floatInnerWidth). Layer 2 items
                     // grow by their width minus that part.
                     flexible += item.floatInnerWidth;
                  } else if(item.getLayer() == 2) {
                     flexible += item.floatWidth - item.floatInnerWidth;
                  }
               }
            }

            if(!(flexible <= 0.0F)) {
               float available;
               // Clamping to 0 stops a large shrink from producing negative widths. For example,
               // flexible 30 with delta -50 gives flexScale 0.
               if((available = flexible + (float)widthDelta) < 0.0F) {
                  available = 0.0F;
               }

               // For example, flexible 100 and delta +20 gives flexScale 1.2. Floating items
               // scale by the whole-width ratio instead.
               float flexScale = available / flexible;
               float fixedScale = (float)this.contentWidth / (float)oldContentWidth;
               elements = row.elements();

               while(elements.hasMoreElements()) {
                  float scale;
                  Widget item;
                  if((item = (Widget)elements.nextElement()).floating) {
                     scale = fixedScale;
                  } else {
                     scale = flexScale;
                  }

                  if(item.getLayer() == 1) {
                     float fixedPart = item.floatWidth - item.floatInnerWidth;
                     float flexPart;
                     float total = (flexPart = scale * item.floatInnerWidth) + fixedPart;
                     // The 0.001 stops a total such as 49.9999 from truncating to 49. The float
                     // sizes keep the fractions so that repeated resizes do not drift.
                     item.setBounds((int)(total + 0.001F), -100, 2);
                     item.floatWidth = total;
                     item.floatInnerWidth = flexPart;
                  } else if(item.getLayer() == 2) {
                     float flexPart = scale * (item.floatWidth - item.floatInnerWidth);
                     float total = item.floatInnerWidth + flexPart;
                     item.setBounds((int)(total + 0.001F), -100, 1);
                     item.floatWidth = total;
                     // For layer 2 the unchanged fixed part is kept in floatInnerWidth.
                     item.floatInnerWidth = total - flexPart;
                  }
               }
            }
         }
      }

      // Layout is always marked pending, so that the next update reflows the rows even when no
      // width changed.
      this.layoutPending = true;
   }

   /**
    * Only the screen origin moves: items keep content coordinates, because draw translates by x
    * and y.
    */
   public final void setPosition(int x, int y) {
      int dx = x - this.x;
      int dy = y - this.y;
      if(dx != 0 || dy != 0) {
         this.x = x;
         this.y = y;
         this.viewport.setOrigin(x + this.width - this.viewport.getWidth2(), y);
         this.animation.setBounds(x, y, this.width, this.height);
      }
   }

   /**
    * offsetY is not used. Only the horizontal draw offset is set, and scrollBase goes back to 0.
    */
   public final void setScrollOffset(int offset, int offsetY) {
      this.scrollOffset = offset;
      this.scrollBase = 0;
   }

   public final void update(long elapsed) {
      if(this.layoutPending) {
         this.arrangeItems();
      }

      int top;
      // Gives the visible range in content coordinates. The loop stops at the first item starting
      // below it, which relies on arrangeItems placing items top to bottom in index order.
      int bottom = (top = -this.scrollBase + this.viewport.getValue()) + this.height;

      for(int index = 0; index < this.itemCount; ++index) {
         Widget item;
         if((item = this.items[index]).posY + item.height >= top) {
            if(item.posY > bottom) {
               break;
            }

            item.update(elapsed);
         }
      }

      this.viewport.update(elapsed);
      this.animation.tick(elapsed);
      this.updateBounds();
      // While the viewport is focused, a selected item scrolled fully out of the visible range
      // loses its focus.
      if(this.viewport.isFocused() && this.items[this.selectedIndex] != null && this.items[this.selectedIndex].focused && (this.items[this.selectedIndex].getContentTop() > this.upperBound || this.items[this.selectedIndex].getContentBottom() < this.lowerBound)) {
         this.unfocusItem(this.items[this.selectedIndex]);
      }

      // A scroll started by onScroll ends once the drag animation stops, and the viewport focus is
      // then released.
      if(this.pendingScroll && !this.animation.isDragging()) {
         this.pendingScroll = false;
         this.unfocusItem(this.viewport);
      }

      if(!this.pendingScroll) {
         // A direction held longer than holdThreshold repeats a step on every update, with
         // getStartTime read as the current time.
         if(this.downHeld && this.engine.getStartTime() - this.downHeldSince > (long)holdThreshold) {
            this.scrollToNextItem();
         } else if(this.upHeld && this.engine.getStartTime() - this.upHeldSince > (long)holdThreshold) {
            this.scrollToPrevItem();
         }

         if(this.viewport.isFocused()) {
            // An empty list has no item to glide toward, so it settles at once.
            if(this.itemCount == 0) {
               this.snapToNearest();
               return;
            }

            // In this case the viewport glides toward the focus item. Each step is the smaller of
            // the remaining distance times 10000 and flingSpeed times elapsed. For example, 5
            // pixels left gives 50000, and flingSpeed 2000 over 20 ms gives 40000, so 40000 is
            // applied. When no step is taken, or addScaled returns false, the list snaps instead.
            if(this.snapRange > this.items[this.focusIndex].getBottomEdge()) {
               if(this.dragDirection == 1) {
                  int step;
                  if((step = Math.min((this.items[this.focusIndex].getContentBottom() - this.snapMinTop) * 10000, this.flingSpeed * (int)elapsed)) > 0 && this.viewport.addScaled(step)) {
                     this.focusNextSelectable();
                     return;
                  }

                  this.snapToNearest();
                  return;
               }

               if(this.dragDirection == -1) {
                  int step;
                  if((step = Math.max((this.items[this.focusIndex].getContentTop() - this.topBound) * 10000, -this.flingSpeed * (int)elapsed)) < 0 && this.viewport.addScaled(step)) {
                     this.focusPrevSelectable();
                     return;
                  }

                  this.snapToNearest();
                  return;
               }

               this.snapToNearest();
               return;
            }

            // Otherwise a held key moves the viewport at flingSpeed and steps to the next item
            // once the focus item's bottom rises above snapMinTop. It steps back once the top
            // drops below topBound.
            if(this.downHeld) {
               this.viewport.addScaled(this.flingSpeed * (int)elapsed);
               if(this.items[this.focusIndex].getContentBottom() < this.snapMinTop) {
                  this.scrollToNextItem();
                  return;
               }
            } else if(this.upHeld) {
               this.viewport.addScaled(-this.flingSpeed * (int)elapsed);
               if(this.items[this.focusIndex].getContentTop() > this.topBound) {
                  this.scrollToPrevItem();
                  return;
               }
            } else {
               this.snapToNearest();
            }
         }

      }
   }

   /**
    * For example, height 160, viewport value 300 and scrollBase 0 give topBound 320, snapMinTop
    * 440, lowerBound 300 and upperBound 460.
    */
   private void updateBounds() {
      this.topBound = this.edgeMargin + this.viewport.getValue();
      this.snapMinTop = this.snapStart + this.viewport.getValue();
      this.lowerBound = -this.scrollBase + this.viewport.getValue();
      this.upperBound = this.height - this.scrollBase + this.viewport.getValue();
   }

   public final int getScrollPos() {
      return -this.scrollBase + this.viewport.getValue();
   }

   public final int getScrollEnd() {
      return this.getScrollPos() + this.height;
   }

   public final void draw(Graphics g) {
      // While layout is pending, item positions are stale, so nothing is drawn.
      if(!this.layoutPending) {
         int dx = this.x + this.scrollOffset;
         // This translation maps content coordinates to the screen. It is undone before the
         // viewport bar, which paints in screen coordinates.
         int dy = this.y + this.scrollBase - this.viewport.getValue();
         int top = this.getScrollPos();
         int bottom = this.getScrollEnd();
         g.translate(dx, dy);

         for(int index = 0; index < this.itemCount; ++index) {
            Widget item;
            if((item = this.items[index]).posY + item.height >= top) {
               if(item.posY > bottom) {
                  break;
               }

               if(item.drawable) {
                  item.paint(g);
               }
            }
         }

         g.translate(-dx, -dy);
         this.viewport.paint(g);
      }
   }

   public final void activateSelected() {
      if(this.itemCount > 0 && this.items[this.selectedIndex].focused) {
         this.items[this.selectedIndex].onAttach();
      }

   }

   /**
    * Releases the viewport focus. If the viewport has not moved since the press and focus is still
    * ahead of the selection, one more step is taken in the held direction.
    */
   private void snapToNearest() {
      this.unfocusItem(this.viewport);
      if(this.dragOrigin == this.viewport.getValue() && this.focusIndex != this.selectedIndex) {
         if(this.downHeld) {
            this.scrollToNextItem();
         } else if(this.upHeld) {
            this.scrollToPrevItem();
         }
      }

   }

   public final boolean onPointerPress(KeyEvent event) {
      switch(event.action) {
      // Action 1 starts an upward scroll and action 6 a downward one. Each records the time and
      // viewport value and takes one step at once. Action 210 goes to the drag tracker and falls
      // through to false when the tracker does not take it.
      case 1:
         this.upHeld = true;
         this.dragDirection = -1;
         this.dragOrigin = this.viewport.getValue();
         this.focusItem(this.viewport);
         this.animation.clearMotion();
         this.upHeldSince = this.engine.getStartTime();
         this.scrollToPrevItem();
         return true;
      case 6:
         this.downHeld = true;
         this.dragDirection = 1;
         this.dragOrigin = this.viewport.getValue();
         this.focusItem(this.viewport);
         this.animation.clearMotion();
         this.downHeldSince = this.engine.getStartTime();
         this.scrollToNextItem();
         return true;
      case 210:
         if(this.animation.press(event.timestamp, event.x, event.y)) {
            return true;
         }
      default:
         return false;
      }
   }

   public final boolean onPointerRelease(KeyEvent event) {
      switch(event.action) {
      case 1:
         this.upHeld = false;
         return true;
      case 6:
         this.downHeld = false;
         return true;
      case 210:
         // Action 210 forwards the release and then falls through, so it still returns false.
         this.animation.release(event.timestamp, event.x, event.y);
      default:
         return false;
      }
   }

   public final boolean onPointerDrag(KeyEvent event) {
      if(event.action == 210) {
         this.animation.drag(event.timestamp, event.x, event.y);
      }

      return false;
   }

   /**
    * py is shifted by the viewport value into content coordinates before the hit test. A tap on an
    * item that is not yet focused moves the selection and focus onto it. Any tap on a selectable
    * item presses the soft-key bar's middle key when the bar is active.
    */
   public final void onPress(int px, int py) {
      int index;
      Widget item;
      if((index = this.findItemAt(px, py + this.viewport.getValue())) >= 0 && (item = this.items[index]).focusable && item.drawable) {
         if(item != this.items[this.selectedIndex] || item == this.items[this.selectedIndex] && !item.focused) {
            if(this.items[this.selectedIndex].focused) {
               this.unfocusItem(this.items[this.selectedIndex]);
            }

            this.selectedIndex = index;
            this.focusIndex = index;
            this.focusItem(this.items[this.selectedIndex]);
         }

         if(this.listener != null && this.listener.isActive()) {
            this.listener.pressMiddle();
         }

      }
   }

   public final void onCancel(int px, int py) {
      int index;
      Widget item;
      if((index = this.findItemAt(px, py + this.viewport.getValue())) >= 0 && (item = this.items[index]).focusable && item.drawable) {
         if(this.listener != null && this.listener.isActive()) {
            this.listener.releaseMiddle();
         }

      }
   }

   /**
    * Completes the middle-key action begun in onPress, but only when the release lands on a
    * selectable item.
    */
   public final void onRelease(int px, int py) {
      int index;
      Widget item;
      if((index = this.findItemAt(px, py + this.viewport.getValue())) >= 0 && (item = this.items[index]).focusable && item.drawable) {
         if(this.listener != null && this.listener.isActive()) {
            this.listener.activateMiddle();
         }

      }
   }

   /**
    * Scrolling moves the viewport by the amount scaled by 10000, in the opposite direction.
    * When the viewport cannot move, the drag motion is cleared.
    */
   public final void onScroll(int amount) {
      if(!this.viewport.isFocused()) {
         this.pendingScroll = true;
         this.focusItem(this.viewport);
      }

      if(!this.viewport.addScaled(-amount * 10000)) {
         this.animation.clearMotion();
      }

   }

   public final void onLayout() {
   }

   public final void setVisible(boolean visible) {
   }

   private void scrollToNextItem() {
      if(this.itemCount <= 0) {
         return;
      }

      // If focus lags behind the selection and the selected item's top is already above
      // snapMinTop, focus catches up to the selection first.
      if(this.focusIndex < this.selectedIndex && this.items[this.selectedIndex].getContentTop() < this.snapMinTop) {
         this.focusIndex = this.selectedIndex;
      }

      // While the viewport is not full and the focus item still reaches below snapMinTop, no step
      // is taken, and the viewport scrolls on to reveal the rest of that item.
      if(!this.viewport.isFull() && this.items[this.focusIndex].getContentBottom() > this.snapMinTop) {
         return;
      }

      // Skip the non-selectable items that share the current row.
      int rowY = this.items[this.focusIndex].posY;
      int next = this.focusIndex;

      // Stops at the first item on another row or at a selectable one, clamped to the last index.
      // For example, focus 2 at y 40, an unselectable item 3 at y 40 and item 4 at y 80 give 4.
      while(true) {
         ++next;
         if(next >= this.itemCount) {
            next = this.itemCount - 1;
            break;
         }

         if(rowY != this.items[next].posY || this.items[next].focusable && this.items[next].drawable) {
            break;
         }
      }

      if(next != this.focusIndex) {
         this.focusIndex = next;
         this.focusNextSelectable();
         // The viewport is focused so that update keeps gliding toward the new focus item.
         if(!this.viewport.focused) {
            this.focusItem(this.viewport);
         }

      }
   }

   /**
    * Mirrors scrollToNextItem upward, using topBound, isEmpty and item tops in place of
    * snapMinTop, isFull and bottoms.
    */
   private void scrollToPrevItem() {
      if(this.itemCount <= 0) {
         return;
      }

      if(this.focusIndex > this.selectedIndex && this.items[this.selectedIndex].getContentBottom() > this.topBound) {
         this.focusIndex = this.selectedIndex;
      }

      if(!this.viewport.isEmpty() && this.items[this.focusIndex].getContentTop() < this.topBound) {
         return;
      }

      // Skip the non-selectable items that share the current row.
      int rowY = this.items[this.focusIndex].posY;
      int previous = this.focusIndex;

      while(true) {
         --previous;
         if(previous < 0) {
            previous = 0;
            break;
         }

         if(rowY != this.items[previous].posY || this.items[previous].focusable && this.items[previous].drawable) {
            break;
         }
      }

      if(previous != this.focusIndex) {
         this.focusIndex = previous;
         this.focusPrevSelectable();
         if(!this.viewport.focused) {
            this.focusItem(this.viewport);
         }

      }
   }

   /**
    * The widget is told first and the listener second. unfocusItem keeps the same order.
    */
   private void focusItem(Widget item) {
      item.onFocusGained();
      if(this.listener != null) {
         this.listener.onItemUpdated(item);
      }

   }

   private void unfocusItem(Widget item) {
      item.onFocusLost();
      if(this.listener != null) {
         this.listener.onItemRemoved(item);
      }

   }

   /**
    * index must name a stored item. An unselectable item leaves the selection unchanged and gives
    * false.
    */
   public final boolean selectIndex(int index) {
      if(this.items[index].focusable && this.items[index].drawable) {
         if(this.items[this.selectedIndex].focused) {
            this.unfocusItem(this.items[this.selectedIndex]);
         }

         this.selectedIndex = index;
         this.focusIndex = index;
         if(!this.items[this.selectedIndex].focused) {
            this.focusItem(this.items[this.selectedIndex]);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Indices are clamped first, because removeItem can leave them at itemCount. The search runs
    * forward from focusIndex and takes the first selectable item whose top is not below
    * upperBound. It does nothing when the focus item is already focused.
    */
   private void focusNextSelectable() {
      if(this.itemCount == 0) {
         return;
      }

      if(this.focusIndex >= this.itemCount) {
         this.focusIndex = this.itemCount - 1;
      }

      if(this.selectedIndex >= this.itemCount) {
         this.selectedIndex = this.itemCount - 1;
      }

      if(this.items[this.focusIndex].focused) {
         return;
      }

      for(int index = this.focusIndex; index < this.itemCount; ++index) {
         Widget item;
         if((item = this.items[index]).focusable && item.drawable && item.getContentTop() <= this.upperBound) {
            if(this.items[this.selectedIndex].focused) {
               this.unfocusItem(this.items[this.selectedIndex]);
            }

            this.selectedIndex = index;
            this.focusIndex = index;
            if(!this.items[this.selectedIndex].focused) {
               this.focusItem(this.items[this.selectedIndex]);
            }
            break;
         }
      }

   }

   /**
    * Searches backward from focusIndex for the first selectable item whose bottom is not above
    * lowerBound.
    */
   private void focusPrevSelectable() {
      if(this.itemCount == 0) {
         return;
      }

      if(this.items[this.focusIndex].focused) {
         return;
      }

      for(int index = this.focusIndex; index >= 0; --index) {
         Widget item;
         if((item = this.items[index]).focusable && item.drawable && item.getContentBottom() >= this.lowerBound) {
            if(this.items[this.selectedIndex].focused) {
               this.unfocusItem(this.items[this.selectedIndex]);
            }

            this.selectedIndex = index;
            this.focusIndex = index;
            if(!this.items[this.selectedIndex].focused) {
               this.focusItem(this.items[this.selectedIndex]);
            }
            break;
         }
      }

   }

   public final void arrangeItems() {
      this.layoutPending = false;
      ItemList list = this;
      if(this.itemCount == 0) {
         this.contentHeight = this.height;
         this.viewport.setMaximum(this.contentHeight);
      } else {
         int rowX = 0;
         int rowY = 0;
         int totalHeight = 0;
         int rowCount = 0;
         int rowHeight = 0;

         int index;
         for(index = 0; index < this.itemCount; ++index) {
            // The first row's height and the running total come from the first non-floating
            // item. Floating items never add width or start a row.
            if(!this.items[index].floating) {
               // rowHeight starts from the first non-floating item, so that a floating item first
               // in the list cannot set the row height.
               rowHeight = this.items[index].height;
               totalHeight = this.items[index].getHeight2();
               break;
            }
         }

         // Flow items left to right, starting a new row when the height differs or the width runs out.
         for(index = 0; index < this.itemCount; ++index) {
            Widget item;
            // rowCount above 0 keeps the first item of a row on that row. For example, with width
            // 100, three items 40 wide and equal in height fill 80, and the third then starts a
            // new row at rowY plus rowHeight.
            if(!(item = this.items[index]).floating && rowCount > 0) {
               if(item.isChanged()) {
                  rowCount = 0;
               }

               if(item.getHeight2() != rowHeight) {
                  rowCount = 0;
               } else if(item.getWidth2() > this.width - rowX) {
                  rowCount = 0;
               }

               if(rowCount == 0) {
                  rowX = 0;
                  rowY += rowHeight;
                  rowHeight = item.getHeight2();
                  totalHeight += item.getHeight2();
               }
            }

            // Items marked fillsRow stretch to fill the rest of the row's width.
            if(item.fillsRow && this.contentWidth - rowX > item.width) {
               int fillWidth = this.contentWidth - rowX;
               if(fillWidth != item.width) {
                  item.setBounds(fillWidth, -100, 2);
               }
            }

            // Floating items take the current row position but do not move rowX or count toward
            // the row.
            item.setOrigin(rowX, rowY);
            if(!item.floating) {
               rowX += item.getWidth2();
               ++rowCount;
            }
         }

         this.contentHeight = totalHeight;
         this.viewport.setMaximum(this.contentHeight);
         this.viewport.complete();
         // The alignment shifts every item by the same amount, so the top-to-bottom order is kept.
         // For example, height 200 and content 120 give a centring offset of 40.
         if(list.alignMode != 1 && list.contentHeight < list.height) {
            if(list.alignMode == 2) {
               int offset = (list.height - list.contentHeight) / 2;

               for(int i = 0; i < list.itemCount; ++i) {
                  Widget item;
                  (item = list.items[i]).setOrigin(item.posX, item.posY + offset);
               }
            } else if(list.alignMode == 4) {
               int offset = list.height - list.contentHeight;

               for(int i = 0; i < list.itemCount; ++i) {
                  Widget item;
                  (item = list.items[i]).setOrigin(item.posX, item.posY + offset);
               }
            }
         }

         for(int i = 0; i < this.itemCount; ++i) {
            this.items[i].clearLayout();
         }

         // The bounds are refreshed after the reflow, so that a selected item pushed out of view
         // loses its focus.
         this.updateBounds();
         if(this.items[this.selectedIndex].focused) {
            if(this.items[this.selectedIndex].getContentTop() > this.upperBound || this.items[this.selectedIndex].getContentBottom() < this.lowerBound) {
               this.unfocusItem(this.items[this.selectedIndex]);
            }

         }
      }
   }

   public final void addItem(Widget item) {
      this.insertItem(this.itemCount, item);
   }

   public final void insertItem(int index, Widget item) {
      // index is clamped to 0 through itemCount, so out-of-range values insert at either end.
      if(index < 0) {
         index = 0;
      } else if(index > this.itemCount) {
         index = this.itemCount;
      }

      ++this.itemCount;
      // Growing by a single slot keeps the array one slot longer than itemCount.
      if(this.itemCount >= this.items.length) {
         ItemList list = this;
         Widget[] oldItems = this.items;
         list.items = new Widget[this.items.length + 1];

         for(int i = 0; i < oldItems.length; ++i) {
            list.items[i] = oldItems[i];
         }
      }

      for(int i = this.itemCount - 1; i > index; --i) {
         this.items[i] = this.items[i - 1];
      }

      item.parent = this;
      this.items[index] = item;
      if(this.itemCount > 1) {
         // Indices at or after the insertion point move up with the items they name.
         if(index <= this.focusIndex) {
            ++this.focusIndex;
         }

         if(index <= this.selectedIndex) {
            ++this.selectedIndex;
         }

         // A new selectable item takes focus and the selection from a selected item that cannot be
         // selected. focusIndex is left as already adjusted.
         if((!this.items[this.selectedIndex].focusable || !this.items[this.selectedIndex].drawable) && this.items[index].focusable && this.items[index].drawable) {
            this.focusItem(item);
            this.selectedIndex = index;
         }
      } else if(item.focusable && item.drawable) {
         this.focusItem(item);
      }

      this.layoutPending = true;
   }

   /**
    * Does nothing on an empty list and clamps index into range. The new widget gets focus only
    * when it takes the selected slot and can be selected.
    */
   public final void replaceItem(int index, Widget item) {
      if(this.itemCount != 0) {
         if(index < 0) {
            index = 0;
         } else if(index >= this.itemCount) {
            index = this.itemCount - 1;
         }

         if(this.items[index].focused) {
            this.unfocusItem(this.items[index]);
         }

         this.items[index].parent = null;
         this.items[index] = null;
         this.items[index] = item;
         this.items[index].parent = this;
         if(index == this.selectedIndex && this.items[index].focusable && this.items[index].drawable) {
            this.focusItem(this.items[index]);
         }

         this.layoutPending = true;
      }
   }

   public final void removeItem(int index) {
      if(this.itemCount != 0) {
         if(index >= 0 && index < this.itemCount) {
            if(index < 0) {
               index = 0;
            } else if(index >= this.itemCount) {
               index = this.itemCount - 1;
            }

            --this.itemCount;
            Widget removed = this.items[index];
            this.items[index] = null;

            for(int i = index; i < this.itemCount; ++i) {
               this.items[i] = this.items[i + 1];
            }

            // The last slot is emptied so that no stale reference stays past itemCount.
            this.items[this.itemCount] = null;
            if(index < this.focusIndex || this.focusIndex >= this.itemCount) {
               --this.focusIndex;
               if(this.focusIndex < 0) {
                  this.focusIndex = 0;
               }
            }

            // When the selected item goes, focusNextSelectable picks the next selectable item,
            // starting from the item that now sits at focusIndex.
            if(index == this.selectedIndex) {
               this.focusNextSelectable();
            } else if(index < this.selectedIndex || this.selectedIndex >= this.itemCount) {
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = 0;
               }
            }

            // The removed widget's focus is dropped directly, so the listener is not told of it.
            if(removed.focused) {
               removed.onFocusLost();
            }

            removed.parent = null;
            this.layoutPending = true;
         }
      }
   }

   public final Widget getItem(int index) {
      return this.items[index];
   }

   public final int indexOf(Widget item) {
      if(item == null) {
         return -1;
      } else {
         for(int i = 0; i < this.itemCount; ++i) {
            if(this.items[i] == item) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * py must be in content coordinates. Edges count as inside, and the scan returns -1 once items
    * start below the visible range.
    */
   private int findItemAt(int px, int py) {
      int top = this.viewport.getValue();
      int bottom = this.height + top;

      for(int index = 0; index < this.itemCount; ++index) {
         Widget item;
         if((item = this.items[index]).posY + item.height >= top) {
            if(item.posY > bottom) {
               return -1;
            }

            if(px >= item.posX && px <= item.posX + item.width && py >= item.posY && py <= item.posY + item.height) {
               return index;
            }
         }
      }

      return -1;
   }

   /**
    * Only the selection is unfocused and detached before a fresh 10-slot array replaces the items.
    * layoutPending and the viewport are left as they are.
    */
   public final void clear() {
      if(this.selectedIndex < this.itemCount && this.items[this.selectedIndex].focused) {
         this.unfocusItem(this.items[this.selectedIndex]);
      }

      for(int i = 0; i < this.itemCount; ++i) {
         this.items[i].parent = null;
      }

      this.itemCount = 0;
      this.items = null;
      this.items = new Widget[10];
      this.focusIndex = 0;
      this.selectedIndex = 0;
   }

   public final int getItemCount() {
      return this.itemCount;
   }

   public final Widget getFocusedItem() {
      // Returns null for an empty list or when the selected item is not focused.
      return this.itemCount > 0 && this.items[this.selectedIndex].focused?this.items[this.selectedIndex]:null;
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   /**
    * With attach, the old bar is detached by attaching null and the new bar is attached to this
    * list. The field is replaced in every case.
    */
   public final void setListener(SoftKeyBar bar, boolean attach) {
      if(attach) {
         if(this.listener != null) {
            this.listener.attach((ItemList)null);
         }

         if(bar != null) {
            bar.attach(this);
         }
      }

      this.listener = bar;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getContentWidth() {
      return this.contentWidth;
   }

   public final int getContentHeight() {
      return this.contentHeight;
   }

   public final ProgressBar getViewport() {
      return this.viewport;
   }

   public final int percentOfWidth(int percent) {
      // For example, 50 percent of a 200-pixel content width gives 100. A zero or negative percent
      // is returned unchanged.
      return percent > 0?percent * this.contentWidth / 100:percent;
   }

   public final boolean isLayoutPending() {
      return this.layoutPending;
   }
}
