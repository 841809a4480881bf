/*
 * Fills one solid colour over a rectangle anchored at the origin, as a background. Its size starts
 * as the game canvas size and then follows each onSizeChanged call.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ColorPanel extends Background
{
  private int color;
  private int panelWidth;
  private int panelHeight;
  
  public ColorPanel(int color)
  {
    this.color = color;
    
    Canvas canvas = com.zalvedex.client.GameEngine.get().getScreens().getCanvas();
    
    // Without this call the size would stay zero, and paint would draw nothing until the first
    // size change.
    onSizeChanged(canvas.getWidth(), canvas.getHeight());
  }
  
  public final void paint(Graphics g)
  {
    g.setColor(this.color);
    g.fillRect(0, 0, this.panelWidth, this.panelHeight);
  }
  
  public final void onSizeChanged(int width, int height)
  {
    this.panelWidth  = width;
    this.panelHeight = height;
  }
}
