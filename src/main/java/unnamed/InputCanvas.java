/*
 * Collects key and pointer input on the system thread into a ring of 20 reusable KeyEvent slots,
 * and delivers them to the listener on the thread that calls processEvents. The handlers write at
 * eventTail and processEvents reads at eventHead, with eventCount and the slot flags guarded by
 * one lock. Keys whose game action is 0 to 8 get a press timer, counted in processEvents calls. A
 * quick release is held in keyStates and queued only once the timer passes 1, so press and release
 * reach the listener in different passes. The class also offers static colour helpers for
 * gradients, blending and lightening.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class InputCanvas extends GameCanvas
{
  /**
   * Holds the ring slots, which are reused and never reallocated. When the ring is full or the
   * tail slot is still in use, new input is dropped.
   */
  private KeyEvent[] keyEvents;
  private int        eventHead = 0;
  private int        eventTail = 0;
  private int        eventCount = 0;
  
  /**
   * Holds one timer per game action 0 to 8, at -1 while idle, and one stored release event per
   * action. These are shared with the key handlers under the lock.
   */
  private int[] keyTimes;
  private KeyEvent[] keyStates;
  
  /**
   * Guards the ring counters, the slot flags and the key timers and states between the event
   * thread and the processEvents caller.
   */
  private Integer lock = new Integer(1);
  
  /**
   * Declared volatile because sizeChanged replaces it on the event thread while getGraphics may
   * read it from another thread.
   */
  private volatile Graphics screenGraphics;
  
  private com.zalvedex.client.Client keyMapper;
  private RefreshableScreen   listener      = null;
  private com.zalvedex.client.GameEngine touchListener = null;
  
  public InputCanvas()
  {
    super(false);
    
    this.setFullScreenMode(true);
    
    this.keyEvents = new KeyEvent[20];
    this.keyTimes  = new int[9];
    this.keyStates = new KeyEvent[9];
    
    this.screenGraphics = super.getGraphics();
    this.keyMapper      = com.zalvedex.client.Client.getInstance();
    
    for (int i = 0; i < 20; i++)
      this.keyEvents[i] = new KeyEvent();
    
    for (int i = 0; i < this.keyTimes.length; i++)
      this.keyTimes[i] = -1;
    
    // With MIDP's values, UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 get a default key code for
    // their stored release; the other actions keep the default.
    for (int i = 0; i < this.keyTimes.length; i++)
    {
      this.keyStates[i]           = new KeyEvent();
      this.keyStates[i].eventType = 3;
      
      switch(i)
      {
        case Canvas.UP:
        case Canvas.DOWN:
        case Canvas.LEFT:
        case Canvas.RIGHT:
        case Canvas.FIRE:
          this.keyStates[i].keyCode = this.getKeyCode(i);
      }
    }
  }
  
  public final void processEvents()
  {
    KeyEvent ev;
    
    synchronized(this.lock)
    {
      // Slots delivered in the previous pass become free again only now. Until this point the
      // event thread cannot overwrite an event the listener may still hold.
      for (int i = 0; i < 20; i++)
      {
        this.keyEvents[i].inUse = false;
        this.keyEvents[i].held  = false;
      }
    }
    
    while (this.eventCount > 0)
    {
      ev = this.keyEvents[this.eventHead];
      
      ev.inUse = true;
      
      if (this.listener != null)
      {
        // Key presses (type 1) and pointer presses (type 4) share one listener method, and
        // likewise releases (3 and 6) and drags (5 and 2).
        switch(ev.eventType)
        {
          case 1:
          case 4:
            this.listener.onPointerPressed(ev);
          break;
          case 3:
          case 6:
            this.listener.onPointerReleased(ev);
          break;
          case 2:
          case 5:
            this.listener.onPointerDragged(ev);
          break;
        }
      }
      
      this.eventHead = (this.eventHead + 1) % 20;
      
      synchronized(lock)
      {
        this.eventCount--;
      }
    }
    
    final int HOLD = 1;
    
    // The key handlers change the same timers and states on the system thread, under the lock.
    synchronized(lock)
    {
      for (int i = 0; i < this.keyTimes.length; i++)
      {
        // A quick tap queues its press and then defers its release. With the timer at 0, this loop
        // raises it to 1 and then 2. On the next pass 2 > HOLD, so the stored release is queued
        // and is delivered on the pass after that. If the ring is full, the release waits for a
        // later pass.
        if (!this.keyStates[i].held && this.keyTimes[i] > HOLD)
        {
          ev = this.keyStates[i];
          
          if (enqueue(ev.timestamp, ev.eventType, ev.keyCode))
          {
            this.keyTimes[i]        = -1;
            this.keyStates[i].held = true;
          }
        }
        
        // Only running timers advance; -1 means idle.
        if (this.keyTimes[i] >= 0)
          this.keyTimes[i]++;
      }
    }
  }
  
  protected final void keyPressed(int keyIndex)
  {
    if (this.touchListener != null)
      this.touchListener.markInput();
    
    synchronized(lock)
    {
      KeyEvent ev = this.keyEvents[eventTail];
      
      if (!ev.inUse && eventCount < 20)
      {
        ev.action = toGameAction(keyIndex);
        
        // Actions outside 0 to 8 have no timer and are queued straight away.
        if (ev.action < 0 || ev.action >= this.keyTimes.length)
        {
          ev.mappedCode = toMappedKey(keyIndex);
          ev.timestamp  = System.currentTimeMillis();
          ev.eventType  = 1;
          ev.keyCode    = keyIndex;
          
          eventTail = (eventTail + 1) % 20;
          eventCount++;
        }
        else
        {
          // A press is queued only when no timer is running. A repeat press before the pending
          // release is flushed just restarts the timer.
          if (this.keyTimes[ev.action] < 0)
          {
            ev.mappedCode = toMappedKey(keyIndex);
            ev.timestamp  = System.currentTimeMillis();
            ev.eventType  = 1;
            ev.keyCode    = keyIndex;
            
            this.eventTail = (this.eventTail + 1) % 20;
            this.eventCount++;
            
            this.keyStates[ev.action].held = true;
          }
          
          this.keyTimes[ev.action]      = 0;
          this.keyStates[ev.action].keyCode = keyIndex;
        }
      }
    }
  }
  
  protected final void keyReleased(int keyIndex)
  {
    if (this.touchListener != null)
      this.touchListener.markInput();
    
    synchronized(lock)
    {
      KeyEvent ev = this.keyEvents[this.eventTail];
      
      if (!ev.inUse && this.eventCount < 20)
      {
        ev.action = toGameAction(keyIndex);
        
        if (ev.action < 0 || ev.action >= this.keyTimes.length)
        {
          ev.mappedCode = toMappedKey(keyIndex);
          ev.timestamp  = System.currentTimeMillis();
          ev.eventType  = 3;
          ev.keyCode    = keyIndex;
          
          this.eventTail = (this.eventTail + 1) % 20;
          this.eventCount++;
        }
        else
        {
          // Once the timer has passed 1, the release is queued at once and the timer stops.
          if (keyTimes[ev.action] > 1)
          {
            // Long key press
            
            ev.mappedCode = toMappedKey(keyIndex);
            ev.timestamp  = System.currentTimeMillis();
            ev.eventType  = 3;
            ev.keyCode    = keyIndex;
            
            this.eventTail = (this.eventTail + 1) % 20;
            this.eventCount++;
            
            this.keyTimes[ev.action] = -1;
          }
          else
          {
            // The release is stored rather than queued; processEvents flushes it once the timer
            // passes 1. The timer keeps running so that can happen.
            KeyEvent storedEvent = this.keyStates[ev.action];
            storedEvent.timestamp = System.currentTimeMillis();
            storedEvent.held      = false;
          }
        }
      }
    }
  }
  
  protected final void keyRepeated(int keyIndex)
  {
    super.keyRepeated(keyIndex);
  }
  
  protected final void pointerPressed(int x, int y)
  {
    if (this.touchListener != null)
      this.touchListener.markInput();
    
    KeyEvent ev;
    
    synchronized(this.lock)
    {
      ev = keyEvents[eventTail];
      
      if (!ev.inUse && eventCount < 20)
      {
        ev.timestamp  = System.currentTimeMillis();
        ev.eventType  = 4;
        ev.keyCode    = 0;
        // 210 marks a pointer event; NumericKeypad checks the action for this value.
        ev.mappedCode = 210;
        ev.action     = 210;
        ev.x = x;
        ev.y = y;
        
        eventTail = (eventTail + 1) % 20;
        eventCount++;
      }
    }
  }
  
  protected final void pointerReleased(int x, int y)
  {
    if (this.touchListener != null)
      this.touchListener.markInput();
    
    KeyEvent ev;
    
    synchronized(this.lock)
    {
      ev = keyEvents[eventTail];
      
      if (!ev.inUse && eventCount < 20)
      {
        ev.timestamp  = System.currentTimeMillis();
        ev.eventType  = 6;
        ev.keyCode    = 0;
        ev.mappedCode = 210;
        ev.action     = 210;
        ev.x = x;
        ev.y = y;
        
        eventTail = (eventTail + 1) % 20;
        eventCount++;
      }
    }
  }
  
  protected final void pointerDragged(int x, int y)
  {
    if (this.touchListener != null)
      this.touchListener.markInput();
    
    KeyEvent ev;
    
    synchronized(this.lock)
    {
      ev = keyEvents[eventTail];
      
      if (!ev.inUse && eventCount < 20)
      {
        ev.timestamp  = System.currentTimeMillis();
        ev.eventType  = 5;
        ev.keyCode    = 0;
        ev.mappedCode = 210;
        ev.action     = 210;
        ev.x = x;
        ev.y = y;
        
        eventTail = (eventTail + 1) % 20;
        eventCount++;
      }
    }
  }
  
  /**
   * Queues an event built from a key code and recomputes its mapped code and action. It returns
   * false when the ring is full or the tail slot is still in use, so the caller can retry on a
   * later pass. Taking the lock again is allowed because Java locks are reentrant.
   */
  private boolean enqueue(long timestamp, int eventType, int keyIndex)
  {
    boolean result = false;
    synchronized(lock)
    {
      KeyEvent ev = this.keyEvents[this.eventTail];
      
      if (!ev.inUse && this.eventCount < 20)
      {
        ev.timestamp  = timestamp;
        ev.eventType  = eventType;
        ev.keyCode    = keyIndex;
        ev.mappedCode = toMappedKey(keyIndex);
        ev.action     = toGameAction(keyIndex);
        
        this.eventTail = (this.eventTail + 1) % 20;
        this.eventCount++;
        result = true;
      }
    }
    
    return result;
  }
  
  /**
   * Rewrites an event in place as a key event. NumericKeypad uses this to turn a pointer release
   * into a digit press without needing a free slot.
   */
  public final void fillEvent(KeyEvent ev, int eventType, int keyIndex)
  {
    ev.eventType  = eventType;
    ev.keyCode    = keyIndex;
    ev.mappedCode = toMappedKey(keyIndex);
    ev.action     = toGameAction(keyIndex);
  }
  
  protected final void showNotify()
  {
    super.showNotify();
  }
  
  protected final void hideNotify()
  {
    super.hideNotify();
  }
  
  protected final void sizeChanged(int width, int height)
  {
    super.sizeChanged(width, height);
    
    // Fetches the cached Graphics again after a size change and passes the new size to the
    // listener.
    this.screenGraphics = super.getGraphics();
    
    if (this.listener != null)
      this.listener.setSize(width, height);
  }
  
  public final void paint(Graphics g)
  {
    // A host that flushes through paint gets the off-screen buffer drawn here.
    super.paint(g);
    g.setColor(0);
    g.drawRect(0, 0, this.getWidth(), this.getHeight());
  }
  
  public final void setListener(RefreshableScreen listener)
  {
    this.listener = listener;
    
    if (this.listener != null)
      this.listener.setSize(getWidth(), getHeight());
  }
  
  public final void setTouchListener(com.zalvedex.client.GameEngine listener)
  {
    this.touchListener = listener;
  }
  
  public final Graphics getGraphics()
  {
    return this.screenGraphics;
  }
  
  /**
   * getGameAction can throw for codes the device does not know; that case counts as 0. Zero and
   * GAME_A to GAME_D fall back to the client's special code, so results can lie outside 0 to 8.
   */
  private int toGameAction(int keyIndex)
  {
    int result = 0;
    
    try
    {
      result = super.getGameAction(keyIndex);
    }
    catch(Throwable fake)
    {
    }
    
    if (   result == 0
        || result == Canvas.GAME_A
        || result == Canvas.GAME_B
        || result == Canvas.GAME_C
        || result == Canvas.GAME_D)
      result = this.keyMapper.getSpecialCode(keyIndex);
    
    return result;
  }
  
  private int toMappedKey(int keyIndex)
  {
    // Negative codes, which MIDP leaves to keys without a character, keep their game action when
    // it is neither 0 nor GAME_A to GAME_D. All other codes go to the client's special code.
    if (keyIndex < 0)
    {
      int result = 0;
      
      try
      {
        result = super.getGameAction(keyIndex);
      }
      catch(Throwable fake)
      {
      }
      
      if (   result != 0
          && result != Canvas.GAME_A
          && result != Canvas.GAME_B
          && result != Canvas.GAME_C
          && result != Canvas.GAME_D)
        return result;
    }
    
    return this.keyMapper.getSpecialCode(keyIndex);
  }
  
  public static final void fillGradientRect(Graphics g, int x, int y, int width, int height, int from, int to, boolean vertical)
  {
    g.setStrokeStyle(Graphics.SOLID);
    
    // Equal colours need no per-line colour and are filled in one call.
    if (from == to)
    {
      g.setColor(from);
      g.fillRect(x, y, width, height);
    }
    else
    {
      int startR = (from >> 16) & 0xff;
      int startG = (from >>  8) & 0xff;
      int startB = (from >>  0) & 0xff;
      int endR   = (to   >> 16) & 0xff;
      int endG   = (to   >>  8) & 0xff;
      int endB   = (to   >>  0) & 0xff;
      
      if (vertical)
      {
        // Steps along height - 1 so the last line gets exactly the end colour; a single line
        // gets the start colour.
        int elementCount = Math.max(height - 1, 1);
        
        for (int i = 0; i < height; i++)
        {
          // Example: red from 0 to 255 over a height of 3 gives an elementCount of 2, so the rows
          // get 0, 127 and 255. A falling channel works too, since the difference is negative.
          g.setColor(  (startR + ((endR - startR) * i / elementCount) << 16)
                     | (startG + ((endG - startG) * i / elementCount) << 8)
                     | (startB + ((endB - startB) * i / elementCount)));
          
          g.drawLine(x,         y + i, x + width - 1, y + i);
        }
      }
      else
      {
        // A horizontal gradient steps along the width in the same way, one column per step.
        int elementCount = Math.max(width - 1, 1);
        
        for (int i = 0; i < width; i++)
        {
          g.setColor(  (startR + ((endR - startR) * i / elementCount) << 16)
                     | (startG + ((endG - startG) * i / elementCount) << 8)
                     | (startB + ((endB - startB) * i / elementCount)));
          
          g.drawLine(x + i, y,          x + i,         y + height - 1);
        }
      }
    }
  }
  
  public static final int blendColors(int from, int to, float alpha)
  {
    // Alpha is shifted without sign, so an alpha of 128 or more stays positive before blending.
    int startA = (from >>> 24);
    int startR = (from >> 16) & 0xff;
    int startG = (from >>  8) & 0xff;
    int startB = (from >>  0) & 0xff;
    int endA   = (to   >>> 24);
    int endR   = (to   >> 16) & 0xff;
    int endG   = (to   >> 8)  & 0xff;
    int endB   = (to   >> 0)  & 0xff;
    
    // An alpha of 0 returns from and 1 returns to. For example, blue 0 to 255 at 0.5 gives 127,
    // because the cast truncates 127.5.
    float invertAlpha = 1.0f - alpha;
    
    int color =   (((int) ((invertAlpha * startA) + (alpha * endA))) << 24)
                | (((int) ((invertAlpha * startR) + (alpha * endR))) << 16)
                | (((int) ((invertAlpha * startG) + (alpha * endG))) << 8)
                | (((int) ((invertAlpha * startB) + (alpha * endB))) << 0);
    
    return color;
  }
  
  /**
   * Raises each colour channel by 34, clamped at 255, and keeps alpha. For example, a channel of
   * 240 becomes 255.
   */
  public static final int tintColor(int color, int tint)
  {
    int result =   (MathUtil.clampInt((color >>> 24),        0, 255) << 24)
                 | (MathUtil.clampInt((color >> 16 & 0xff) + 34, 0, 255) << 16)
                 | (MathUtil.clampInt((color >> 8  & 0xff) + 34, 0, 255) << 8)
                 | (MathUtil.clampInt((color >> 0  & 0xff) + 34, 0, 255) << 0);
    
    return result;
  }
}
