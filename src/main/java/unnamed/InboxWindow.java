/*
 * Lists the stored messages of one type (1, 2, 4 or 8) as rows, opens the focused message in the
 * screen for its type, and deletes it. showType must run before activate, because activate throws
 * while the message list is null. deactivate sets that list back to null, and refresh rebuilds the
 * rows for the current type. The group's focused index is used directly as an index into the
 * message list, so the two must keep the same order and length.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class InboxWindow extends ListScreen implements StateListener
{
  /**
   * Holds one row per message, added in message-list order, so its focused index picks the
   * matching message.
   */
  private ItemGroup list = null;
  
  private byte   windowType;
  /**
   * Holds the current type's messages in display order. It is null before the first showType and
   * again after deactivate.
   */
  private Vector items  = null;
  
  private Sprite iconSprite;
  private Sprite arrowSprite;
  private Sprite specialIconSprite;
  
  public InboxWindow()
  {
    Image menuIcons = com.zalvedex.client.ImageCache.load("menu_icons");
    
    // Frames are square, with a side of a quarter of the strip's width, so four fit across.
    int cellSize = menuIcons.getWidth() / 4;
    
    this.iconSprite = new Sprite(menuIcons, cellSize, cellSize);
    
    Image smallArrows = com.zalvedex.client.ImageCache.load("small_arrows");
    
    // The arrow strip's frames are squares as tall as the image.
    cellSize = smallArrows.getHeight();
    
    this.arrowSprite = new Sprite(smallArrows, cellSize, cellSize);
    
    Image specialSmallicons = com.zalvedex.client.ImageCache.load("special_small_icons");
    
    cellSize = specialSmallicons.getWidth() / 4;
    
    this.specialIconSprite = new Sprite(specialSmallicons, cellSize, cellSize);
    
    SoftKeyBar footer = new SoftKeyBar();
    footer.setTitle(TextTable.get(4), 1);
    footer.addEntry(TextTable.get(36), 3);
    footer.setCallback(this);
    
    setFooter(footer);
  }

  public final void showType(byte type)
  {
    ItemList container = getContainer();
    
    this.windowType = type;
    
    // Clears the old rows and group first, so a repeated call from refresh starts empty.
    container.clear();
    
    if (this.list != null)
      this.list.clear();
    
    String label = null;
    
    switch(type)
    {
      case 1:
        label = TextTable.get(78);
      break;
      case 2:
        label = TextTable.get(144);
      break;
      case 4:
        label = "Chat";
      break;
      case 8:
        label = TextTable.get(77);
      break;
    }
    
    int index;
    
    // Any type other than 1, 2, 4 or 8 throws here; the label switch above has left the label null
    // for such a type.
    switch(type)
    {
      case 1:
        index = 9;
      break;
      case 2:
        index = 10;
      break;
      case 4:
        index = 11;
      break;
      case 8:
        index = 8;
      break;
      default:
        throw new Error();
    }
    
    addIconText(label, iconSprite, index);
    
    this.items = game.getHandler().getMessages(type);
    
    // Type 1 is sorted by start time and the rest by timestamp. The sorted order becomes the row
    // order, which onUpdate relies on.
    if (type == 1)
      com.zalvedex.client.MessageStore.sortByStartTime(this.items);
    else
      com.zalvedex.client.MessageStore.sortByTimestamp(this.items);
    
    list = new ItemGroup(5, container.percentOfWidth(100));
    list.filled   = false;
    list.outlined = false;
    list.rounded  = false;
    
    for (int i = 0; i < items.size(); i++)
    {
      NetMessage message = (NetMessage) items.elementAt(i);
      
      TimestampLabel item = new TimestampLabel(list, message, arrowSprite, 100);
      item.setLabel(TextTable.get(148));
      
      int iconIndex = com.zalvedex.client.MessageStore.iconOf(message);
      
      if (iconIndex >= 0)
        item.setIcon(specialIconSprite, iconIndex, iconIndex);
      
      StringBuffer buffer = new StringBuffer(256);
      buffer.append(message.getTitle());
      buffer.append("\n");
      buffer.append(TextTable.get(149));
      buffer.append(" ");
      // The message id is turned into a Date as a count of milliseconds, the same way the received
      // time is.
      buffer.append(DisplayUtils.formatTime(new Date(message.getId())));
      buffer.append("\n");
      buffer.append(TextTable.get(150));
      buffer.append(" ");
      buffer.append(DisplayUtils.formatTime(new Date(message.getReceivedTime())));
      
      item.setTooltip(buffer.toString());
      container.addItem(item);
    }
    
    container.arrangeItems();
  }
  
  public final void activate()
  {
    super.activate();
    
    if (this.items == null)
      throw new Error("setType should be invoked before show this window");
    
    // Resets the viewport value to zero each time the window is shown.
    getContainer().getViewport().setWholeValue(0);
    
    refreshMenu();
  }
  
  private void refreshMenu()
  {
    // Shows text 151 in the footer only when the handler returns true for this window's type.
    if (game.getHandler().consumeTrimFlag(this.windowType))
      getFooter().beginInput(TextTable.get(151));
  }
  
  public final boolean deactivate(Screen next)
  {
    // Once this is null, activate refuses to show the window until showType has filled the list
    // again.
    this.items = null;
    
    return super.deactivate(next);
  }
  
  public final void onStart(int source)
  {
    switch (source)
    {
      case 1:
        menu.switchScreen(menu.getHomeMenu(), 3);
      break;
    }
  }
  
  /**
   * Sources from 100 up open the focused message in the dialog for its type; chat messages (type
   * 4) are read as notices are and open in the notices' view. Source -101 deletes the focused
   * message.
   */
  public final void onUpdate(int source)
  {
    if (source >= 100)
    {
      int index = list.getFocusedIndex();
      
      if (index >= 0)
      {
        // The focused index is read again here; it matches the row because rows were added in list
        // order.
        NetMessage message = (NetMessage) items.elementAt(list.getFocusedIndex());
        MessageDetailScreen nextDialog = null;
        
        switch(message.getType())
        {
          case 1:
            nextDialog = menu.getReportScreen();
          break;
          case 2:
          case 4:
            nextDialog = menu.getMessageScreen();
          break;
          case 8:
            nextDialog = menu.getChallengeScreen();
          break;
        }
        
        // A message type outside 1, 2, 4 and 8 leaves no screen to open and throws.
        if (nextDialog == null)
          throw new Error();
        
        nextDialog.setMessage(message);
        
        menu.switchScreen(nextDialog, 2);
      }
    }
    
    if (source == -101)
    {
      // Deletion starts in the handler and then removes the row. With nothing focused, text 153 is
      // shown instead.
      int focused = list.getFocusedIndex();
      
      if (focused >= 0)
      {
        game.getHandler().deleteMessage((NetMessage) items.elementAt(focused));
        
        removeFocusedItem();
        
        getFooter().beginInput(TextTable.get(152));
        return;
      }
      else
      {
        getFooter().beginInput(TextTable.get(153));
      }
    }
  }
  
  /**
   * Removing the row passes focus on to the next row, which takes the place of the removed one;
   * the group drops the row too, so its indices stay in step with the message list.
   */
  private void removeFocusedItem()
  {
    int index = list.getFocusedIndex();
    
    // The group index is read before the container row goes, since removing that row moves the
    // focus. The container row is removed only while it has a focused item.
    if (getContainer().getFocusedItem() != null)
      getContainer().removeItem(getContainer().getSelectedIndex());
    
    if (index >= 0)
      list.removeItem(index);
  }
  
  public final void onStop(int source)
  {
    switch (source)
    {
      // Source 2 needs no footer text.
      case 2:
        return;
      case 3:
        // Source 3 shows text 154, with the extra value 24, only while a row has focus.
        if (getContainer().getFocusedItem() != null)
          getFooter().beginInput(TextTable.get(154), 24);
      break;
    }
  }
  
  public final void refresh()
  {
    // Rebuilds the rows from the handler's current messages for the same type.
    showType(this.windowType);
    
    refreshMenu();
  }
}
