/*
 * Builds a screen with a heading from the text table and the version text, which is made by
 * filling entry 284 with the client's app version. It also sets a one-key footer that reports back
 * to this screen.
 */
package unnamed;

public final class AboutScreen extends ListScreen implements StateListener
{
  public AboutScreen()
  {
    String aboutText = TextTable.format(284, com.zalvedex.client.Client.getInstance().appVersion);
    
    SoftKeyBar footer = new SoftKeyBar();
    footer.setTitle(TextTable.get(4), 0);
    footer.setCallback(this);
    
    setFooter(footer);
    
    ItemList container = getContainer();
    
    addText(TextTable.get(10));
    
    TextLayout aboutWidget = new TextLayout(aboutText, container.percentOfWidth(100));
    // Each of the four padding values is 5% of the container width.
    aboutWidget.setLayout(container.percentOfWidth(5), container.percentOfWidth(5), container.percentOfWidth(5), container.percentOfWidth(5), 2);
    aboutWidget.setAlignment(2);
    container.addItem(aboutWidget);
  }
  
  public final void onStart(int source)
  {
    // Any start event, whatever its source, switches back to the main menu.
    menu.switchScreen(menu.getMainMenu(), 3);
  }
  
  public final void onUpdate(int source)
  {
  }
  
  public final void onStop(int source)
  {
  }
}
