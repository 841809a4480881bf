package unnamed;

/**
 * Plain mutable holder for a rectangle, time stamp, state and count.
 */
public final class FrameData {
    public int left;
    public int top;	
    public int width;
    public int height;	
    public long timestamp;
    public int state;
    public int count;
    
    protected boolean visible;
    protected boolean enabled;
}
