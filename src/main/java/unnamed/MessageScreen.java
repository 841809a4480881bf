package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.ImageCache;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Dynamic message view for inbox entries.
 */
public final class MessageScreen
  extends MessageDetailScreen implements StateListener {

  private Sprite iconSprite = null;

  private SavedMessage message = null;

  /**
   * Create the dynamic message form.
   */
  public MessageScreen() {
    Image icons;
    int cell;
    Image actionIcons;
    int actionCell;
    icons = ImageCache.load("menu_icons");
    cell = icons.getWidth() / 4;
    iconSprite = new Sprite(icons, cell, cell);
    actionIcons = ImageCache.load("special_small_icons");
    actionCell = actionIcons.getWidth() / 4;
    new Sprite(actionIcons, actionCell, actionCell);
    SoftKeyBar footer = new SoftKeyBar();
    footer.setTitle(TextTable.get(4), 1);
    footer.setCallback(this);
    setFooter(footer);
  }

  /**
   * Set the message to display.
   */
  public final void setMessage(NetMessage message) {
    ItemList container;
    TextLayout body;

    container = getContainer();
    container.clear();
    container.getViewport().setWholeValue(0);
    // The message is expected to be a SavedMessage; another NetMessage type fails the cast.
    this.message = (SavedMessage) message;
    addIconText(this.message.getTitle(), iconSprite, 10);
    body = new TextLayout(this.message.getContent(),
      container.percentOfWidth(100));
    body.setFont(Client.getInstance().getNormalFont());
    container.addItem(body);
    container.arrangeItems();
  }

  /**
   * Hand the shown message to the message store.
   */
  public final void activate() {
    super.activate();
    // setMessage must run before activation; activating without a message throws an Error.
    if (message == null) {
      throw new Error("setMessage should be invoked before show");
    }
    game.getHandler().markUnread(message);
  }

  /**
   * Clear internal state on deactivate.
   */
  public final boolean deactivate(Screen next) {
    // Clearing here means setMessage must be called again before the next activation.
    message = null;
    return super.deactivate(next);
  }

  /**
   * Open the inbox for the same message type.
   */
  public final void onStart(int event) {
    if (event == 1) {
      InboxWindow inbox;
      inbox = menu.getInboxScreen();
      inbox.showType(message.getType());
      menu.switchScreen(menu.getInboxScreen(), 3);
    }
  }

  public final void onUpdate(int event) {
  }

  public final void onStop(int event) {
  }
}
