package unnamed;

import com.zalvedex.client.ImageCache;
import com.zalvedex.client.MessageStore;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Home screen with unread counters and modal triggers.
 */
public final class HomeMenu
  extends ListScreen implements StateListener {

  private ListItem reportItem;
  private ListItem noticeItem;
  private ListItem challengeItem;

  /**
   * Create home screen layout and soft keys.
   */
  public HomeMenu() {
    Image buttons = ImageCache.load("menu_icons");
    // The icon sheet has four square cells per row, each cell as wide as a quarter of the image.
    int cell = buttons.getWidth() / 4;
    Sprite icons = new Sprite(buttons, cell, cell);
    setBackground(menu.getOverlayView());
    SoftKeyBar footer = new SoftKeyBar();
    footer.setTitle(TextTable.get(73), 1);
    footer.addEntry(TextTable.get(271), 2);
    footer.setCallback(this);
    setFooter(footer);
    ItemList container = getContainer();
    addIconText(TextTable.get(126), icons, 0);
    ItemGroup group = new ItemGroup(3, container.percentOfWidth(100));
    ListItem button = addButton(group, TextTable.get(80), icons, 5, 3);
    button.setTooltip(TextTable.get(288));
    challengeItem = addButton(group, "", icons, 8, 4);
    challengeItem.setTooltip(TextTable.get(142));
    reportItem = addButton(group, "", icons, 9, 5);
    reportItem.setTooltip(TextTable.get(141));
    noticeItem = addButton(group, "", icons, 10, 7);
    noticeItem.setTooltip(TextTable.get(143));
    Widget stats = addButton(group, TextTable.get(28), icons, 4, 8);
    stats.setTooltip(TextTable.get(276));
    // Only the bottom margin changes, set to five times the current one; flag 4 grows the total
    // height to hold it.
    stats.setLayout(
      -100,
      -100,
      -100,
      stats.getViewHeight() * 5,
      4);
  }

  /**
   * Refresh unread counters in labels.
   */
  public final void refreshCounts() {
    MessageStore store = game.getHandler();
    String challengeLabel = TextTable.get(77);
    // With a nonzero total the label shows total/unread; with only unread it shows one number;
    // with neither the bare label is kept.
    if (store.getTotalFlag8Count() > 0) {
      challengeLabel = challengeLabel + " (" + store.getTotalFlag8Count() + "/"
        + store.getUnreadFlag8Count() + ")";
    } else if (store.getUnreadFlag8Count() > 0) {
      challengeLabel = challengeLabel + " (" + store.getUnreadFlag8Count() + ")";
    }
    challengeItem.setLabel2(challengeLabel);

    String reportLabel = TextTable.get(78);
    if (store.getTotalFlag1Count() > 0) {
      reportLabel = reportLabel + " (" + store.getTotalFlag1Count() + "/"
        + store.getUnreadFlag1Count() + ")";
    } else if (store.getUnreadFlag1Count() > 0) {
      reportLabel = reportLabel + " (" + store.getUnreadFlag1Count() + ")";
    }
    reportItem.setLabel2(reportLabel);

    String noticeLabel = TextTable.get(144);
    if (store.getTotalFlag2Count() > 0) {
      noticeLabel = noticeLabel + " (" + store.getTotalFlag2Count() + "/"
        + store.getUnreadFlag2Count() + ")";
    } else if (store.getUnreadFlag2Count() > 0) {
      noticeLabel = noticeLabel + " (" + store.getUnreadFlag2Count() + ")";
    }
    noticeItem.setLabel2(noticeLabel);
  }

  /**
   * Refresh labels when activated.
   */
  public final void activate() {
    super.activate();
    refreshCounts();
  }

  /**
   * Navigate to the next menu based on selection.
   */
  public final void onStart(int event) {
    if (event == 1) {
      menu.switchScreen(menu.getMainMenu(), 3);
    }
  }

  /**
   * Open an inbox screen based on the selected item.
   */
  public final void onUpdate(int event) {
    int type = 0;
    InboxWindow inbox;
    switch (event) {
      case 3:
        RivalRecord rival = game.getStorage();
        menu.switchScreen(menu.screenForMode(rival.getRivalMode()), 2);
        break;
      case 4:
        if (game.getHandler().getUnreadFlag8Count() > 0) {
          type = 8;
        } else {
          getFooter().beginInput(TextTable.get(147));
        }
        break;
      case 5:
        if (game.getHandler().getUnreadFlag1Count() > 0) {
          type = 1;
        } else {
          getFooter().beginInput(TextTable.get(145));
        }
        break;
      case 6:
        if (game.getHandler().getUnreadFlag4Count() > 0) {
          type = 4;
        } else {
          getFooter().beginInput("Brak wiadomo\u015bci");
        }
        break;
      case 7:
        if (game.getHandler().getUnreadFlag2Count() > 0) {
          type = 2;
        } else {
          getFooter().beginInput(TextTable.get(146));
        }
        break;
      case 8:
        menu.switchScreen(menu.getStatsScreen(), 2);
        break;
      // -101 is handled by closing the game state.
      case -101:
        game.getConnection().requestReconnect();
        break;
      default:
        break;
    }
    if (type != 0) {
      inbox = menu.getInboxScreen();
      inbox.showType((byte) type);
      menu.switchScreen(inbox, 2);
    }
  }

  public final void onStop(int event) {
    if (event == 2) {
      // Event 2 is the extra soft key entry added in the constructor; input is limited to 24
      // characters.
      getFooter().beginInput(TextTable.get(272), 24);
    }
  }
}
