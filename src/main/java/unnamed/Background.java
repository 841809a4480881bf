/*
 * Keeps an x/y position behind final setters and getters. Subclasses must implement paint and may
 * override onSizeChanged, whose default does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for visible elements.
 */
public abstract class Background
{
  private int x;
  private int y;
  
  public abstract void
  paint (Graphics canvas);
  
  public void
  onSizeChanged (int oldWidth, int oldHeight)
  {
    return;
  }
  
  public final void
  setX (int x)
  {
    this.x = x;
  }

  public final void
  setY (int y)
  {
    this.y = y;
  }
  
  public final int
  getX ()
  {
    return x;
  }

  public final int
  getY ()
  {
    return y;
  }
}
