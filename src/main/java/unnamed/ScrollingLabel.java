/*
 * Draws one line of text inside a view of fixed size and, when the text is wider than the view,
 * slides it sideways with a looping animator. Callers set the text, font and view size, call tick
 * so the animator advances, and call paint to draw at a given position. updateScroll rebuilds the
 * animation only when the text width or view width differs from the last build, and it does
 * nothing until a positive view width is set.
 */
package unnamed;

import com.zalvedex.client.Client;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel
{
	private String text = null;
	private Font font;
	private int color;

	private int viewWidth = 0;
	private int viewHeight = 0;
    private int textWidth = 0;

    /**
     * Widths the animation was last built for; updateScroll compares against them to skip a
     * rebuild when nothing changed.
     */
    private int lastViewWidth = 0;
    private int lastTextWidth = 0;

    private ComplexAnimator scroller = null;

    public ScrollingLabel() 
    {
    	setFont(Client.getInstance().getNormalFont(), false);
    	color = Widget.LABEL_COLOR;
    }
    
    public ScrollingLabel(String text)
    {
    	setFont(Client.getInstance().getNormalFont(), false);
    	setText(text, false);
    	color = Widget.LABEL_COLOR;
    }
	
    public final void setText(String value, boolean shouldUpdate)
	{
        text = value;
        if (text != null) {
            textWidth = font.stringWidth(text);
        }
        updateScroll();
	}
	
    public final String getText()
	{
		return text;
	}
	
    public final void setViewSize(int width, int height, boolean shouldUpdate)
    {
        viewWidth = width;
        viewHeight = height;

        updateScroll();
    }
    
    public final void setFont(Font font, boolean shouldUpdate)
	{
        this.font = font;
        if (text != null) {
            textWidth = font.stringWidth(text);
        }
	}
	
    public final Font getFont()
	{
		return font;
	}
	
    public final void setColor(int color)
	{
		this.color = color;
	}
	
    public final int getColor()
	{
		return color;
	}
		
    public final int getTextWidth()
	{
		return textWidth;
	}

    public final int getFontHeight()
	{
		return font.getHeight();
	}
	
	public final void updateScroll() 
	{
        // With no positive view width there is nothing to fit the text into, so the cache stays as
        // it is and a later setViewSize builds the animation.
        if (viewWidth <= 0) {
            return;
        }
		if(text != null)
		{
            if ((textWidth != lastTextWidth) || (viewWidth != lastViewWidth)) {
                lastTextWidth = textWidth;
                lastViewWidth = viewWidth;

                if (scroller == null) {
                    scroller = new ComplexAnimator();
                    scroller.setLooping(true);
                }
                
				// Example: a 20-character text 200 wide in a view 120 wide gives distance 80, time
				// 3200 and move 3200 * 80 / 200 = 1280; the animator then holds 0 for 5000, slides
				// from 0 to -80 over 1280 and holds -80 for 5000, looping.
				if(textWidth > lastViewWidth)
				{
					int distance = textWidth - lastViewWidth;
					int time = 160 * text.length();
                    int move = (int)(time * ((float)distance / (float)textWidth));
                    scroller.reset();
                    scroller.setIndexedHold(0, 0, 5000);
                    scroller.playSecondSlide(1, 0, -distance, move);
                    scroller.setIndexedHold(2, -distance, 5000);
                    scroller.restart();
				}
			}
		}
		else
		{
            // Null text drops the animator and zeroes the cached width, so that later text of
            // nonzero width differs from the cache and rebuilds.
            textWidth = 0;
            lastTextWidth = 0;
            scroller = null;
		}
	}

    public final void tick(long time) {
        if (scroller != null) {
            scroller.tick(time);
        }
    }
	
    public final void paint(Graphics g, int x, int y)
	{
		if(text != null && viewWidth > 0)
		{
			g.setColor(color);
			g.setFont(font);
			if(textWidth > viewWidth)
			{
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();

				// clipRect intersects with the caller's clip; the saved clip is restored
				// afterwards so later drawing is not cut to the label. Anchor 20 is TOP | LEFT.
				g.clipRect(x, y, viewWidth, viewHeight);
				g.drawString(text, x + scroller.getValue(), y, 20);
				g.setClip(cx, cy, cw, ch);
			}
			else
			{
				g.drawString(text, x, y, 20);
			}
		}
	}
	
	public final int getViewWidth()
	{
		return viewWidth;
	}
}
