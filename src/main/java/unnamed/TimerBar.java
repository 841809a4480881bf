/*
 * Horizontal bar showing a value against maxValue. Its filled width is value * width / maxValue,
 * and the value is printed in thousandths with one decimal just after the bar's end. update
 * advances the bar's own clock by dt and, during an animation, blends colors over 1000 ms. A
 * positive direction flashes green on the end of the bar, a negative one flashes red just past it,
 * and zero fades the bar colors from a tinted base. The constructor calls setBounds first, so
 * width is set before setValue uses it.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TimerBar
{
    private static final int backgroundColor = Widget.FILL_COLOR;
    private static final int barStartColor = Widget.ITEM_FOCUS_COLOR;
    private static final int barEndColor = Widget.TIMER_BAR_END;
    /**
     * The bar start color tinted with 0x222222; the zero-direction animation blends from this
     * color back to the normal bar colors.
     */
    private static final int mixBaseColor = InputCanvas.tintColor(barStartColor, 0x222222);
    private Font font;
    private int width;
    private int height;
    private int x;
    private int y;
    private int maxValue = 30000;
    private long currentTime;
    private int value;
    private float fraction;
    /**
     * Filled width in pixels; setValue sets it, and setBounds rescales it when the width changes.
     */
    private int barWidth;
    private int fillStartColor;
    private int fillEndColor;
    private boolean animating;
    /**
     * Positive, negative or zero picks the animation style. Its magnitude, in the same units as
     * value, sets the flash width.
     */
    private int animDirection;
    private int animWidth;
    private int flashStartColor;
    private int flashEndColor;
    private long animStartTime;

    public TimerBar(MiniGameScreen ownerScreen, int maxValue)
    {
        font = Client.getInstance().getSymbolFont();
        this.maxValue = maxValue;
        currentTime = GameEngine.get().getStartTime();
        animating = false;
        animWidth = 0;
        fillStartColor = barStartColor;
        fillEndColor = barEndColor;
        Canvas canvas = ownerScreen.getCanvas();
        int screenWidth = canvas.getWidth();
        canvas.getHeight();
        setBounds(0, 0, screenWidth);
    }

    public final void setBounds(int x1, int y1, int w)
    {
        if (width != 0)
        {
            // Keeps the bar at the same fraction when the width changes: 120 of 240 becomes 240 of
            // 480. The first call, with width 0, skips this.
            barWidth = (int)(barWidth * ((float)w / width));
        }
        width = w;
        // One row more than the font height; the extra row holds the bottom edge line drawn in
        // paint.
        height = font.getHeight() + 1;
        this.x = x1;
        y = y1;
    }

    public final void setValue(int newValue)
    {
        if (newValue < 0)
        {
            newValue = 0;
        }
        value = newValue;
        // With value 12500, this shows 12.5; with width 240 and maxValue 30000, the bar is 100
        // pixels wide.
        fraction = value / 1000f;
        barWidth = value * width / maxValue;
    }

    public final void startAnimation(int direction)
    {
        animDirection = direction;
        animating = true;
        // Converts the direction to pixels the same way as the bar: 5000 on a 240-pixel bar with
        // maxValue 30000 gives 40.
        animWidth = direction * width / maxValue;
        animStartTime = currentTime;
    }

    public final void update(long dt)
    {
        currentTime += dt;
        if (animating)
        {
            // Seconds since the animation started, clamped to 0..1 as the blend factor.
            float t = (currentTime - animStartTime) / 1000.0f;
            float clamped = MathUtil.clampFloat(t, 0.0f, 1.0f);
            if (animDirection > 0)
            {
                flashStartColor = InputCanvas.blendColors(0xff00ff00, barStartColor, clamped);
                flashEndColor = InputCanvas.blendColors(0xff00ff00, barEndColor, clamped);
                fillStartColor = barStartColor;
                fillEndColor = barEndColor;
            }
            else if (animDirection == 0)
            {
                fillStartColor = InputCanvas.blendColors(mixBaseColor, barStartColor, clamped);
                fillEndColor = InputCanvas.blendColors(mixBaseColor, barEndColor, clamped);
            }
            else
            {
                flashStartColor = InputCanvas.blendColors(0xffff0000, backgroundColor, clamped);
                flashEndColor = flashStartColor;
                fillStartColor = barStartColor;
                fillEndColor = barEndColor;
            }
            // After 1000 ms, resetting the direction to 0 stops paint from drawing the flash
            // segment. The last blended fill colors stay in place.
            if (currentTime >= animStartTime + 1000L)
            {
                animating = false;
                animDirection = 0;
            }
        }
    }

    public final void paint(Graphics g)
    {
        // Drawing uses coordinates relative to the bar; the translation is undone at the end.
        g.translate(x, y);
        int spanY = height - 1;
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, spanY);
        g.setColor(Widget.ACCENT);
        g.setFont(font);
        int textX = barWidth + 1;
        // When the direction is negative, animWidth is negative too, so subtracting it moves the
        // text right, past the red segment.
        if (animDirection < 0)
        {
            textX -= animWidth;
        }
        // Anchor 20 is TOP | LEFT in the MIDP Graphics constants.
        g.drawString(MathUtil.formatDouble(fraction, 1), textX, 0, 20);
        InputCanvas.fillGradientRect(g, 0, 0, barWidth, spanY, fillStartColor, fillEndColor, true);
        if (animDirection != 0)
        {
            // A positive flash covers the last animWidth pixels inside the bar. A negative flash
            // starts at the bar's end and extends outward by the absolute width.
            int animX = barWidth;
            if (animDirection > 0)
            {
                animX -= animWidth;
            }
            InputCanvas.fillGradientRect(g, animX, 0, Math.abs(animWidth), spanY, flashStartColor, flashEndColor, true);
        }
        g.setColor(Widget.EDGE_COLOR);
        g.drawLine(0, spanY, width, spanY);
        g.translate(-x, -y);
    }

    public final int getHeight()
    {
        return height;
    }
}
