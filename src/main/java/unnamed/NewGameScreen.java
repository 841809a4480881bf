/*
 * Sets up a new game. Three info panels show the competition, game and stake choices, and each
 * opens its chooser screen. activate refreshes the panels from those screens' current selections.
 * onStop option 2 writes the selections and the picked contacts into the game's storage record
 * between unlock and lock. It then opens a result dialog or a status dialog, or switches to the
 * join screen. Option 4 also goes to the join screen, and onStart option 1 returns to the home
 * menu.
 */
package unnamed;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.Client;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NewGameScreen extends ListScreen implements StateListener
{
  private ListItem competitionItem;
  private ListItem gameItem;
  private ListItem stakeItem;
  
  /**
   * Returns true only when it opened a dialog. The text is entry 162 formatted with the user name,
   * the rating rounded to 2 decimals and entry 92. The only action code given to a button is 3,
   * which onUpdate handles.
   */
  protected static boolean
  tryShowResult (SoftKeyBar footer, RivalRecord record)
  {
    // Only records of type 3 get a result dialog; onStop sets type 3 for rated games and 2
    // otherwise, so unrated games fall through to the status dialog or join screen.
    if (record.getType () == 3)
    {
      String score = MathUtil.formatDouble (record.getRating (), 2);
      String name = Client.getInstance ().getUserName ();
      String text = TextTable.get (92);
      // The dialog comes from the static SoftKeyBar.getInputField. Buttons, timeout, button set
      // and text are all set before the footer enters input mode.
      Dialog dialog = SoftKeyBar.getInputField ();
      dialog.setButtonsEnabled (true);
      dialog.setTimeout (0);
      dialog.setButtons (null, 0, TextTable.get (1), 3, TextTable.get (2), 0);
      dialog.setText (TextTable.format (162, new String[] {name, score, text}));
      footer.enterInputMode ();
      return true;
    }
    else
    {
      return false;
    } // if
  }
  
  protected static boolean
  tryShowStatus (SoftKeyBar footer, HelpTopic topic)
  {
    // A disabled topic returns false without touching the dialog, so callers can fall through to
    // the join screen. The third button's action code 4 matches the onStop case that switches to
    // the join screen.
    if (topic.isEnabled ())
    {
      Dialog dialog = SoftKeyBar.getInputField ();
      dialog.setButtonsEnabled (true);
      dialog.setTimeout (0);
      dialog.setButtons (TextTable.get (4), 0, null, 0, TextTable.get (65), 4);
      dialog.setText (topic.describe ());
      footer.enterInputMode ();
      return true;
    }
    else
    {
      return false;
    } // if
  }

  /**
   * Each panel gets the same label and layout and is appended to the container, so call order
   * fixes the on-screen order.
   */
  static void
  layoutItem (ItemList container, ListItem item)
  {
    int size = Widget.INSET;
    item.setLabel (TextTable.get (63));
    item.setLayout (size, size, Widget.TEXT_GAP, Widget.TEXT_GAP, 2);
    // The second setLayout call runs after the first one and uses the same final argument 2, so
    // its negative values overwrite the inset values passed just before.
    item.setLayout (-101, -101, -100, -100, 2);
    container.addItem (item);
    return;
  }
  
  public NewGameScreen ()
  {
    // The atlas is taken to be four square frames wide: an image 96 pixels wide gives 24 by 24
    // frames.
    Image atlas = ImageCache.load ("menu_icons");
    int spriteSize = atlas.getWidth () / 4;
    Sprite atlasSprite = new Sprite (atlas, spriteSize, spriteSize);
    
    // Footer
    
    setBackground (menu.createBackground ());

    SoftKeyBar footer = new SoftKeyBar ();
    footer.setTitle (TextTable.get (4), 1);
    footer.addEntry (TextTable.get (65), 2);
    footer.setCallback (this);
    setFooter (footer);

    ItemList container = getContainer ();
    
    addIconText (TextTable.get (80), atlasSprite, 5);
    
    // All three panels share this group of size 3.
    ItemGroup group = new ItemGroup (3, container.percentOfWidth (100));
    
    // The last argument of each panel (6, 5, 8) equals the onUpdate action that opens its chooser:
    // 6 for competition, 5 for game and 8 for stake.
    competitionItem = new InfoPanel (group, TextTable.get (174), TextTable.get (60), 6);
    layoutItem (container, competitionItem);
    
    gameItem = new InfoPanel (group, TextTable.get (61), TextTable.get (60), 5);
    layoutItem (container, gameItem);
    
    stakeItem = new InfoPanel (group, TextTable.get (62), TextTable.get (60), 8);
    layoutItem (container, stakeItem);
    return;
  }
  
  public final void
  activate ()
  {
    super.activate ();
    // Runs each time the screen becomes active, so a choice made in a chooser screen shows on
    // return.
    menu.getCompetitionScreen ().describeSelected (competitionItem);
    menu.getGameChoiceScreen ().describeSelected (gameItem);
    menu.getStakeScreen ().describeSelected (stakeItem);
    return;
  }
  
  public final void
  onUpdate (int action)
  {
    HelpTopic helpTopic;
    switch (action)
    {
    case 8:
      menu.switchScreen(menu.getStakeScreen (), 2);
      break;
    case 6:
      menu.switchScreen(menu.getCompetitionScreen (), 2);
      break;
    case 5:
      menu.switchScreen(menu.getGameChoiceScreen (), 2);
      break;
    case 3:
      helpTopic = menu.getGameChoiceScreen ().getSelectedGame ();
      // Action 3 goes to the join screen only when the game topic has no status to show.
      if (!NewGameScreen.tryShowStatus (getFooter (), helpTopic))
      {
        menu.switchScreen(menu.getJoinScreen (), 2);
      } // if
      break;
    } // switch
    return;
  }

  public final void
  onStart (int option)
  {
    // Only option 1 is handled; any other option is ignored.
    switch (option)
    {
    case 1:
      menu.switchScreen(menu.getHomeMenu(), 3);
      break;
    } // switch
    return;
  }
  
  public final void
  onStop (int option)
  {
    switch (option)
    {
    case 2:
      HelpTopic helpTopic;
      byte rivalMode;
      byte rivalItem;
      boolean rated;
      double rating;
      RivalRecord record;
      helpTopic = menu.getGameChoiceScreen ().getSelectedGame ();
      rivalMode = menu.getCompetitionScreen ().getSelectedMode ();
      rivalItem = menu.getCompetitionScreen ().getSelectedRivalItem ();
      rated = menu.getStakeScreen ().isForCredits ();
      rating = menu.getStakeScreen ().getSelectedValue ();
      record = game.getStorage ();
      // Passes true only when no game is playing. All record fields are written between this
      // unlock and the lock call below.
      record.unlock (!game.isPlaying ());
      record.setName (helpTopic.getName ());
      record.setRivalMode (rivalMode);
      record.setType ((rated ? (byte) 3 : (byte) 2));
      record.setRating (rating);
      record.setRivalItem (rivalItem);
      record.updateRules ();
      // The id and the entry list are cleared first, so invitations from an earlier setup are not
      // carried into this one.
      record.clearId (0);
      record.clearEntries ();
      // The contacts picked for an invitation game are its invited names.
      Buddy[] invited = game.getContacts ().getCachedRecords ();
      // The loop is bounded by getCachedCount, not by the array length, so only that many leading
      // cached contacts are added.
      for (int i = 0; i < game.getContacts ().getCachedCount (); i++)
        record.addEntry (invited[i].getName ());
      record.lock ();
      // Result first, then status, then join: short-circuiting ensures at most one dialog is
      // opened.
      if (!NewGameScreen.tryShowResult (getFooter (), record) && !NewGameScreen.tryShowStatus (getFooter (), helpTopic))
      {
        menu.switchScreen(menu.getJoinScreen (), 2);
      } // if
      break;
    // Reached with the action code that tryShowStatus gives its third button. This continues
    // straight to the join screen after a status dialog.
    case 4:
      menu.switchScreen(menu.getJoinScreen (), 2);
      break;
    } // switch
    return;
  }
}
