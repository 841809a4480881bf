/*
 * Contract for screen elements that take bounds, advance with time, draw, handle pointer press,
 * release and drag, relayout and toggle visibility.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable
{
	public void setBounds(int x, int y, int width, int height);
	
	public void update(long time);
	
	public void draw(Graphics graphics);
	
	public boolean onPointerPress(KeyEvent event);
	
	public boolean onPointerRelease(KeyEvent event);
	
	public boolean onPointerDrag(KeyEvent event);
	
	public void onLayout();
	
	public void setVisible(boolean visible);
}
