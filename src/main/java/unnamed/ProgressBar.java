package unnamed;

import javax.microedition.lcdui.Graphics;

/** A bar whose filled part shows the visible share of a range and moves with the
 *  current position. */
public final class ProgressBar extends Widget {
  /**
   * The position is kept in steps of 1/10000; range is maximum minus value and never goes below
   * zero.
   */
  public ProgressBar(int length, int thickness, int orientation) {
    super(length, thickness);
    focusable = true;
    scaleMode = 0;
    // scaleMode is always 0 here, so the bar follows innerHeight.
    int dimLength = (scaleMode == 0) ? innerHeight : innerWidth;
    maximum = value = dimLength;
    scaledValue = 0;
    range = 0;

    barColor = Widget.BAR_COLOR;
    if (dimLength > 0) {
      recalc();
    }
  }

  public void update(long ms) {

  }

  public void paint(Graphics g) {
    if (filledWidth < value) {
      g.setColor(barColor);
      // scaledValue / 10000 is divided in integers before scaling, so the offset moves in whole
      // steps only.
      g.fillRect(posX + marginLeft,
          posY + marginTop + (maximum == 0 ? 0 : value * (scaledValue / 10000) / maximum),
          innerWidth, filledWidth);
    }
  }

  public void setValue(int v) {
    value = v;
    recalc();
  }

  public void setMaximum(int m) {
    maximum = m;
    recalc();
  }

  /** Sets the current position in whole steps; it is clamped to the range. */
  public void setWholeValue(int completed) {
    clampScaled(completed * 10000);
  }

  private boolean clampScaled(int nVal1K) {
    boolean changed = true;
    scaledValue = nVal1K;
    if (scaledValue < 0) { scaledValue = 0; changed = false; }
    else if (scaledValue / 10000 > range) {
      scaledValue = range * 10000;
      changed = false;
    }
    // The owner is told about every call, even one that ends up clamped or unchanged.
    if (owner != null) owner.onItemChanged(this);
    return changed;
  }

  /** Attempts to increment or decrement the scaled value by the given amount
   *  (in 1/10000ths).
   * 
   * Returns false if the value cannot scale any farther.                      */
  public boolean addScaled(int difference) {
    return clampScaled(scaledValue + difference);
  }

  private void recalc() {
    range = (maximum - value);
    if (range < 0) range = 0;
    float percent = 0;
    // With a zero maximum the bar counts as full. For example, value 50 with maximum 200 fills a
    // quarter of the length.
    if (maximum == 0) percent = 1;
    else percent = (float) value / ((float) maximum);
    if (percent > 1) percent = 1;
    int dimLength = ((scaleMode == 0) ? innerHeight : innerWidth);
    filledWidth = (int) (percent * dimLength);
  }
  
  public void complete() {
    // Jumps to the end only when the current step is past range, which pulls the position back to
    // range.
    if (range < getValue()) {
      setWholeValue(range);
    }
  }

  /** Predicate for whether this progress is empty. */

  public boolean isEmpty() {
    if (scaledValue <= 0) return true;
    return false;
  }

  /** Predicate for whether this progress is full. */

  public boolean isFull() {
    if (scaledValue / 10000 >= range) return true;
    return false;
  }

  /** Current position in whole steps. */

  public int getValue() {
    return scaledValue / 10000;
  }

  /** Overrides the fill color for this progress bar. */
  public void setColor(int v) { barColor = v; }

  private int barColor;
  private int
    value, maximum,
    scaleMode, /** Proportional size of the bar relative to the theoretical maximum. */
    filledWidth,
    range, scaledValue;
}
