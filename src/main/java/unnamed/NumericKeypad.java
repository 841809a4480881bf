/*
 * Draws a touch keypad for the digits 1 to 9 and 0. It lies along the bottom as 5 columns by 2
 * rows when height is at least width, and along the right edge as 2 columns by 5 rows otherwise. A
 * press selects a cell, a drag off that cell cancels the selection, and a release on a selected
 * cell becomes a digit key press sent to the owner's handleKey. Cell and digit images are static,
 * shared by all keypads, and rebuilt only when the cell size changes. Without pointer events the
 * pad never lays out, so it draws nothing and takes no touches.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumericKeypad implements GameModel
{
  /**
   * Shared by all instances and replaced only when the cell size differs from the current layout.
   */
  private static Image   cellImage         = null;
  private static Image   selectedCellImage = null;
  private static Image[] digitImages       = null;
  
  private              int    cellWidth;
  private              int    cellHeight;
  private              int    gridX;
  private              int    gridY;
  private              int    gridWidth;
  private              int    gridHeight;
  private              int    originX;
  private              int    originY;
  private              int    areaWidth;
  private              int    areaHeight;

  private Font         digitFont;
  /**
   * Holds the pressed cell, 0 to 9, or -1 when no cell is pressed.
   */
  private int          selectedIndex = -1;

  private int            columns;
  private MiniGameScreen owner;
  private boolean        enabled;
  private boolean        portrait;
  
  public NumericKeypad(MiniGameScreen owner)
  {
    this.owner   = owner;
    // Fixed at construction; setBounds only lays out cells when this is true.
    this.enabled = com.zalvedex.client.Client.getInstance().hasPointerEvents();
    this.digitFont  = com.zalvedex.client.Client.getInstance().getNormalFont();
    
    Canvas canvas = owner.getCanvas();
    
    setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
  }

  public final boolean isComplete()
  {
    return true;
  }
  public final boolean isAlongBottom()
  {
    return portrait;
  }

  public final void setBounds(int x, int y, int width, int height)
  {
    // Orientation is set before the enabled check so isAlongBottom stays correct even when the
    // pad is disabled.
    this.portrait = height >= width;
    
    if (!this.enabled)
      return;
    
    final int DIGITS  = 10;
    
    if (portrait)
    {
      columns = 5;
      
      // Ten digits over 5 columns need ceil(10/5) = 2 rows.
      int rows = MathUtil.ceilToInt(DIGITS / (float) columns);
      
      // Example: width 240 and font height 16 give cells 48 wide and min(48, 32) = 32 tall. The
      // grid is then 240 by 64, and the area sits in the bottom 64 pixels.
      this.cellWidth  = width / columns;
      this.cellHeight = Math.min(this.cellWidth, digitFont.getHeight() << 1);
      this.gridWidth  = this.cellWidth  * columns;
      this.gridHeight = this.cellHeight * rows;
      
      this.areaWidth  = width;
      this.areaHeight = gridHeight;
      this.originX    = x;
      this.originY    = y + height - this.areaHeight;
    }
    else
    {
      columns = 2;
      
      int rows = MathUtil.ceilToInt(DIGITS / (float) columns);
      
      // Example: height 200 over 5 rows gives square cells of 40. The grid is 80 by 200 against
      // the right edge.
      this.cellHeight = height / rows;
      this.cellWidth = cellHeight;
      this.gridWidth  = this.cellWidth  * columns;
      this.gridHeight = this.cellHeight * rows;
      
      this.areaWidth  = gridWidth;
      this.areaHeight = height;
      this.originX = x + width - this.areaWidth;
      this.originY = y;
    }
    
    // Centres the grid in its area; in portrait, width / 5 can leave up to 4 pixels, which are
    // split on both sides.
    this.gridX  = this.originX + (this.areaWidth - this.gridWidth)   / 2;
    this.gridY  = this.originY + (this.areaHeight - this.gridHeight) / 2;
    
    NumericKeypad.cellImage         = buildCellImage(NumericKeypad.cellImage, false);
    NumericKeypad.selectedCellImage = buildCellImage(NumericKeypad.selectedCellImage, true);
    
    // Checking element 0 is enough, since every digit image is created at the same cell size.
    if (   NumericKeypad.digitImages == null
        || NumericKeypad.digitImages[0].getWidth()  != cellWidth
        || NumericKeypad.digitImages[0].getHeight() != cellHeight)
    {
      Image[] digitImages = new Image[DIGITS];
      
      for (int i = 0; i < digitImages.length; i++)
      {
        Image image = Image.createImage(cellWidth, cellHeight);
        
        Graphics g = image.getGraphics();
        g.setColor(Widget.COLOR_BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        
        String digit = Integer.toString(i);
        
        g.setColor(Widget.COLOR_FOCUS);
        g.setFont(this.digitFont);
        g.drawString(digit, (this.cellWidth  - this.digitFont.stringWidth(digit)) / 2, (this.cellHeight - this.digitFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        
        int[] rgbData = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgbData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        
        // The blue channel of the rendered mask becomes the alpha of the text colour
        for (int rgb = 0; rgb < rgbData.length; rgb++)
          rgbData[rgb] = (rgbData[rgb] << 24) | (Widget.ACCENT & 0xffffff);
        
        // The image is made with alpha processing so that only the digit's mask covers the cell
        // image beneath it.
        digitImages[i] = Image.createRGBImage(rgbData, image.getWidth(), image.getHeight(), true);
      }
      
      NumericKeypad.digitImages = digitImages;
    }
  }
  
  public final void setVisible(boolean visible)
  {
  }
  
  public final void update(long millis)
  {
    if (!this.enabled)
      return;
  }
  
  public final void draw(Graphics g)
  {
    if (!this.enabled)
      return;
    
    g.setColor(Widget.BAR_COLOR);
    g.fillRect(this.originX, this.originY, this.areaWidth, this.areaHeight);
    
    for (int i = 0; i < 10; i++)
    {
      // Cells fill row by row; in portrait, i = 7 lands in column 2, row 1.
      int x = (i % columns) * this.cellWidth + this.gridX;
      int y = (i / columns) * this.cellHeight + this.gridY;
      
      if (i == selectedIndex)
        g.drawImage(selectedCellImage, x, y, Graphics.TOP | Graphics.LEFT);
      else
        g.drawImage(cellImage, x, y, Graphics.TOP | Graphics.LEFT);
      
      // Each cell shows the digit after its index, so the last cell shows 0.
      g.drawImage(digitImages[(i + 1) % 10], x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  public final boolean onPointerPress(KeyEvent ev)
  {
    if (ev.action == 210)
    {
      // A press outside the grid resets the selection to -1. On a disabled pad the grid size stays
      // 0, so cellAt always returns -1 and the press is not consumed.
      this.selectedIndex = cellAt(ev.x, ev.y);
      
      if (this.selectedIndex >= 0)
        return true;
    }
    
    return false;
  }
  
  /**
   * Gets the pointer release (MiniGameScreen sends releases here): while a cell is selected it turns
   * the same event into a key press for that digit and passes it to the owner's key handler.
   */
  public final boolean onPointerRelease(KeyEvent ev)
  {
    if (ev.action == 210 && this.selectedIndex >= 0)
    {
      // Cells show the digits 1..9 followed by 0; 48 is the key code of '0'
      int key = 48 + ((this.selectedIndex + 1) % 10);
      this.selectedIndex = -1;
      this.owner.getCanvas().fillEvent(ev, 1, key);
      this.owner.handleKey(ev);
      
      return true;
    }
    
    return false;
  }
  
  /**
   * A drag only consumes the event while a cell is selected; moving off the pressed cell
   * cancels the selection.
   */
  public final boolean onPointerDrag(KeyEvent ev)
  {
    if (!this.enabled)
      return false;
    
    if (ev.action == 210 && this.selectedIndex >= 0)
    {
      int index = cellAt(ev.x, ev.y);
      
      // The drag is still reported as consumed after a cancel, because the gesture began on a
      // cell.
      if (index != this.selectedIndex)
        this.selectedIndex = -1;
      
      return true;
    }
    
    return false;
  }
  
  public final void onLayout()
  {
    
  }
  
  private int cellAt(int x, int y)
  {
    // The right and bottom edges are exclusive, so a point exactly on them lies outside the grid.
    if (x >= this.gridX && x < (this.gridX + this.gridWidth) && y >= this.gridY && y < (this.gridY + this.gridHeight))
    {
      int clickX = x - this.gridX;
      int clickY = y - this.gridY;
      
      // Example: with cells 48 by 32, a point 100 right and 40 down from the grid corner is column
      // 2, row 1, which is index 7.
      int index = (clickX / this.cellWidth) + ((clickY / this.cellHeight) * this.columns);
      return index;
    }
    
    return -1;
  }

  /**
   * Both reserved sizes are 0 on a disabled pad, which never lays out.
   */
  public final int getReservedWidth()
  {
    return this.areaWidth;
  }

  public final int getReservedHeight()
  {
    return this.areaHeight;
  }

  /**
   * Keeps the given image when its size already matches the cell. Otherwise it draws a new one: a
   * gradient inset by 2 pixels on each side, under a rounded border inset by 1.
   */
  private Image buildCellImage(Image current, boolean selected)
  {
    if (   current == null
        || current.getWidth() != this.cellWidth
        || current.getHeight() != this.cellHeight)
    {
      Image result = Image.createImage(this.cellWidth, this.cellHeight);
      
      Graphics g = result.getGraphics();
      g.setColor(Widget.BAR_COLOR);
      g.fillRect(0, 0, this.cellWidth, this.cellHeight);
      
      int startColor;
      int endColor;
      if (selected)
      {
        startColor = Widget.TEXT_COLOR;
        endColor   = Widget.DISABLED_COLOR;
      }
      else
      {
        startColor = Widget.BAR_COLOR;
        endColor   = Widget.BAR_DARK_COLOR;
      }
      
      InputCanvas.fillGradientRect(g, 2, 2, this.cellWidth - 2 - 2, this.cellHeight - 2 - 2, startColor, endColor, true);
      
      g.setColor(Widget.BAR_DARK_COLOR);
      g.drawRoundRect(1, 1, this.cellWidth - 2 - 1, this.cellHeight - 2 - 1, Widget.BORDER, Widget.BORDER);
      
      current = result;
    }
    
    return current;
  }
}
