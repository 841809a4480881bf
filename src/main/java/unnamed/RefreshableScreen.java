package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Base of the screens drawn on the shared full-screen canvas: keeps the canvas size, a dirty flag
 * that asks for a new layout, and receives the queued key and pointer events.
 */
public abstract class RefreshableScreen extends Screen
{
    protected InputCanvas canvas;
    protected int width;
    protected int height;
    protected boolean dirty;

    public RefreshableScreen()
    {
        // The size comes from the shared canvas once; later changes must come through setSize.
        canvas = menu.getCanvas();
        width = canvas.getWidth();
        height = canvas.getHeight();
        // A new screen starts dirty, so its first update(time) lays it out.
        dirty = true;
    }

    public void update(long time)
    {
        // The layout is redone before anything of this frame uses it.
        if(dirty)
        {
            update();
        }
    }

    /**
     * Lays the screen out for the current size and clears the dirty flag.
     */
    public void update()
    {
        // Overrides must call this, or the flag stays set and the layout is redone every frame.
        dirty = false;
    }

    public final void markDirty()
    {
        dirty = true;
    }

    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        markDirty();
    }

    /**
     * By default pointer events are not taken; false lets the caller handle them.
     */
    public boolean onPointerPressed(KeyEvent e)
    {
        return false;
    }

    public boolean onPointerReleased(KeyEvent e)
    {
        return false;
    }

    public boolean onPointerDragged(KeyEvent e)
    {
        return false;
    }

    public Displayable getDisplayable()
    {
        return canvas;
    }
}
