package unnamed;

/**
 * Plain mutable holder for one key or pointer event: its type, key code, mapped code, game
 * action, time stamp and pointer position.
 */
public final class KeyEvent {
    /**
     * Protected on a final class, so only code in this package can reach the bookkeeping flags
     * below.
     */
    public int keyCode;
    public int mappedCode;	
    public int action;
    public int eventType;	
    public long timestamp;
    public int x;
    public int y;
    
    protected boolean inUse;
    protected boolean held;
}
