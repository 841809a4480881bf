package unnamed;

import com.zalvedex.client.ImageCache;

/**
 * The choice between logging in and registering, below the logo.
 */
public class LoginChoiceScreen
  extends ListScreen implements StateListener {

  public LoginChoiceScreen() {
    // The overlay view replaces the default background before the layout pass that setFooter
    // requests.
    setBackground(menu.getOverlayView());
    SoftKeyBar footer = new SoftKeyBar();
    footer.setTitle(TextTable.get(4), 1);
    footer.setCallback(this);
    setFooter(footer);

    ItemList container = getContainer();
    Widget logo = new TextWidget(ImageCache.load("logo"));

    container.addItem(logo);
    // The width is synced from the image before setLayout, so centering uses the logo's real size.
    logo.syncWidth();
    // Both horizontal margins use -101, so the logo is centered in the width; flag 4 keeps the
    // inner size and grows the total by the vertical margins.
    logo.setLayout(
      -101,
      -101,
      container.percentOfWidth(6),
      container.percentOfWidth(6),
      4);
    logo.setLayer(2);

    ItemGroup group = new ItemGroup(3, container.percentOfWidth(100));
    // The indices 2 and 3 are the codes onUpdate receives for these buttons.
    addTextButton(group, TextTable.get(116), 2);
    addTextButton(group, TextTable.get(117), 3);
  }

  public final void onStart(int event) {
    switch (event) {
      // Event 1 is the title soft key set above.
      case 1:
        // Going back uses transition 3 and going forward uses 2, which slide in from opposite
        // sides.
        menu.switchScreen(menu.getMainMenu(), 3);
        break;
      default:
        break;
    }
  }

  public final void onUpdate(int event) {
    switch (event) {
      case 2:
        menu.switchScreen(menu.getLoginScreen(), 2);
        break;
      case 3:
        menu.switchScreen(menu.getRegisterScreen(), 2);
        break;
      default:
        break;
    }
  }

  public final void onStop(int event) {
  }
}
