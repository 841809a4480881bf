/*
 * Builds a login form with name and password fields filled from the client's stored values and a
 * soft-key footer that calls back into this screen. Confirming the entry with id 2 either asks for
 * confirmation when an activation code differs from the name, or passes name and password to the
 * connecting screen. activate shows any pending connection error, with error code 5 offering an
 * update. Typing a name that toggles secret settings adds or removes a list of servers, and the
 * chosen server is saved on exit.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.ImageCache;
import com.zalvedex.client.ServerConfig;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Optional user options and settings. */

public final class LoginScreen extends ListScreen implements StateListener {
  public LoginScreen() {
    Image iconImage = ImageCache.load("menu_icons");
    // The icon sheet is four square frames across.
    int iconSize = iconImage.getWidth() / 4;
    Sprite icon = new Sprite(iconImage,
        iconSize, iconSize);
    connection = game.getConnection();
    SoftKeyBar footer = new SoftKeyBar();
    footer.setTitle(TextTable.get(4), 1);
    footer.addEntry(TextTable.get(118), 2);
    footer.setCallback(this);
    setFooter(footer);
    ItemList items = getContainer();
    addIconText(TextTable.get(119), icon, 0);
    int def = Widget.INSET / 2;
    TextWidget label = new TextWidget(TextTable.get(27),
        items.percentOfWidth(100));
    label.setLayout(Widget.INSET, Widget.INSET,
        -100, -100, 2);
    items.addItem(label);
    nameItem = new TextInput(TextTable.get(27),
        Client.getInstance().getUserName(), items.percentOfWidth(100));
    nameItem.setLayout(Widget.INSET, Widget.INSET,
        -100, -100, 2);
    // The second setLayout call on the same field takes effect after the first one; def is half of
    // Widget.INSET.
    nameItem.setLayout(-100, -100, -100, def, 4);
    nameItem.setAlignment(4);
    nameItem.setTooltip(TextTable.get(120));
    nameItem.setMaxSize(16);
    nameItem.setInputMode(2);
    nameItem.setOwner(this);
    items.addItem(nameItem);
    label = new TextWidget(TextTable.get(47),
        items.percentOfWidth(100));
    label.setLayout(Widget.INSET, Widget.INSET,
        -100, -100, 2);
    items.addItem(label);
    pinItem = new TextInput(TextTable.get(47),
        Client.getInstance().getPassword(), items.percentOfWidth(100));
    pinItem.setLayout(Widget.INSET, Widget.INSET,
        -100, -100, 2);
    pinItem.setLayout(-100, -100, -100, def, 4);
    pinItem.setAlignment(4);
    pinItem.setTooltip(TextTable.get(121));
    pinItem.setMaxSize(200);
    pinItem.buildMask(8);
    pinItem.setInputMode(9);
    pinItem.setOwner(this);
    items.addItem(pinItem);
    TextLayout text =
        new TextLayout(TextTable.get(122), items.percentOfWidth(100));
    items.addItem(text);
    text.setDefaultColor(0, 0xFF777777);
    text.setLayout(Widget.INSET, Widget.INSET,
        -100, -100, 2);
    // secretGroup is still null here, so the server list is built only if secrets are already
    // enabled.
    secretGroup = updateSecretGroup(this, secretGroup, false);
  }

  public void onStart(int type) {
    // Goes back to the main menu whatever the type.
    menu.switchScreen(menu.getMainMenu(), 3);
  }

  public void onUpdate(int action) {
    if (action == 4) {
      game.restart();
      saveAndExit();
    } else if (action == 5) {
      if (!GameEngine.get().openUpdateUrl()) {
        getFooter().beginInput(TextTable.get(123), 4);
      }
    }
  }

  public void onStop(int type) {
    // Type 2 is the id given to the footer's added entry.
    if (type == 2) {
      Client client = Client.getInstance();
      // The dialog's first button sends action 4 to onUpdate, which restarts the game and then
      // saves.
      if (client.hasActivationCode() &&
          !client.getActivationCode().equals(nameItem.getText())) {
        Dialog query = SoftKeyBar.getInputField();
        query.setText(TextTable.format(
            124, client.getActivationCode()));
        query.setButtons(
            null, 0, TextTable.get(1), 4,
            TextTable.get(2), -102);
        query.setButtonsEnabled(true);
        query.setTimeout(0);
        getFooter().enterInputMode();
      } else {
        saveAndExit();
      }
    }
  }
  
  private void saveAndExit() {
    // The server index comes from the secret group's selection and is only stored while secrets
    // are enabled.
    if (Client.isSecretsEnabled()) {
      Client.getInstance().setServerIndex(secretGroup.getSelectedIndex());
    }
    ConnectingScreen room = menu.getConnectingScreen();
    room.setLogin(nameItem.getText(), pinItem.getText());
    menu.setScreen(room);
  }

  public void activate() {
    super.activate();
    // The error is shown once; reset clears it so a later activation does not show it again.
    if (connection.hasError()) {
      // Code 5 offers an update, and its first button sends action 5; if the update link cannot
      // open, onUpdate shows a message instead.
      if (connection.getErrorCode() == 5) {
        Dialog query = SoftKeyBar.getInputField();
        query.setText(connection.getStatusText() + "\n\n" +
            TextTable.format(125,
                Client.getInstance().getJarSize()));
        query.setButtons(
            null, 0, TextTable.get(1), 5,
            TextTable.get(2), -102);
        query.setButtonsEnabled(true);
        query.setTimeout(0);
        getFooter().enterInputMode();
      } else {
        getFooter().beginInput(connection.getStatusText(), 4);
      }
      connection.reset();
    }
  }

  public void onItemChanged(Widget source) {
    super.onItemChanged(source);
    if (source == nameItem) {
      // When the name toggles secrets, the server list is rebuilt with a status message and the
      // typed text is reverted.
      if (Client.getInstance().toggleSecrets(nameItem.getText())) {
        secretGroup = updateSecretGroup(this, secretGroup, true);
        ((TextInput) source).revertText(false);
      }
    }
  }
  
  /**
   * Builds the server list when secrets are on and none exists, removes it when they are off, and
   * otherwise returns the group unchanged.
   */
  public static ItemGroup updateSecretGroup(
      ListScreen screen, ItemGroup secretGroup, boolean message) {
    ItemList container = screen.getContainer();
    Client client = Client.getInstance();
    if (secretGroup == null && Client.isSecretsEnabled()) {
      secretGroup = new ItemGroup(1, container.percentOfWidth(100));
      secretGroup.textColor = 0xFFFF0000;
      ServerConfig server;
      for (int s = 0; s < client.getServerCount(); ++s) {
        server = client.getServer(s);
        ListItem mask = new ListItem(
            secretGroup, "s:" + server.getConfigName(), 100);
        mask.setTooltip(server.describe());
        container.addItem(mask);
        // Preselects the server the client is using now.
        if (s == client.getServerIndex()) {
          mask.setSelected(true);
        }
      }
    } else if ((secretGroup != null) && !Client.isSecretsEnabled()) {
      Widget w;
      // i advances only when nothing was removed, because a removal shifts later items down; items
      // are found by the anchor 100 given when they were built.
      for (int i = 0; i < container.getItemCount();) {
        w = container.getItem(i);
        if (w.getAnchor() == 100) container.removeItem(i);
        else ++i;
      }
      secretGroup = null;
    }
    if (message) {
      screen.getFooter().beginInput("<b>Secret settings: <c2>" +
        (Client.isSecretsEnabled() ? "enabled" : "disabled"));
    }
    return secretGroup;
  }

  private ItemGroup secretGroup;
  TextInput nameItem, pinItem;
  private SyncConnection connection;
}
