/*
 * Adds a new contact when source is null, or renames source otherwise. The constructor builds a
 * two-entry footer and a body with a title, an info text and a name input capped at 16 characters
 * and prefilled with the current name. onStop checks the trimmed name: empty, equal to the user's
 * own name, or already used by a contact each show a footer message. Otherwise it adds or renames
 * the contact, reloads the friends list and switches to it. onStart goes back to that reloaded
 * list without saving.
 */
package unnamed;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.Client;
import java.util.Enumeration;

public final class NameEditScreen extends ListScreen implements StateListener
{
  private TextInput nameField;
  /**
   * Null while adding; onStop assigns the newly created Buddy here. Otherwise it is the contact
   * being renamed.
   */
  private Buddy account;

  public NameEditScreen (FriendListScreen screen, Buddy source)
  {
    account = source;
    // A new contact starts with an empty field; a rename starts with the existing name.
    String value = (source == null ? "" : source.getName ());
    
    // Footer
    SoftKeyBar footer = new SoftKeyBar ();
    footer.setTitle (TextTable.get (3), 1);
    footer.addEntry (TextTable.get (38), 2);
    footer.setCallback (this);
    setFooter (footer);
    
    // Body
    ItemList container = getContainer ();
    
    String title;
    if (source == null)
    {
      title = TextTable.get (39);
    }
    else
    {
      title = TextTable.get (40);
    } // if
    addText (title);
    
    int size = Widget.INSET;
    TextWidget information = new TextWidget (TextTable.get (27), container.percentOfWidth (100));
    information.setLayout (size, size, -100, -100, 2);
    container.addItem (information);

    nameField = new TextInput (TextTable.get (41), value, container.percentOfWidth (100));
    nameField.setLayout (size, size, -100, -100, 2);
    nameField.setAlignment (4);
    nameField.setTooltip (TextTable.get (42));
    nameField.setMaxSize (16);
    nameField.setInputMode (2);
    container.addItem (nameField);
    return;
  }

  public final void
  onStart (int option)
  {
    
    // The option is ignored; the list is reloaded before it is shown, so it reflects the stored
    // contacts.
    FriendListScreen screen = (FriendListScreen)menu.getFriendsScreen ();
    screen.loadFriends ();
    menu.setScreen (screen);
    return;
  }
  
  public final void
  onUpdate (int action)
  {
    return;
  }
  
  public final void
  onStop (int option)
  {
    String name = nameField.getText ().trim ();
    if (name.length () > 0)
    {
      boolean occupied = false;
      // When renaming to the unchanged name, both duplicate checks are skipped, so saving without
      // edits succeeds. compareTo demands an exact, case-sensitive match.
      if (account == null || account.getName ().compareTo (name) != 0)
      {
        if (Client.getInstance ().getUserName ().compareTo (name) == 0)
        {
          getFooter ().beginInput (TextTable.get (44));
          return;
        }
        else
        {
          // Linear scan of all stored contacts that stops at the first equal name.
          for (Enumeration e = game.getContacts ().getRecords ().elements (); e.hasMoreElements (); )
          {
            Buddy temp = (Buddy)e.nextElement ();
            if (temp.getName ().compareTo (name) == 0)
            {
              occupied = true;
              break;
            } // if
          } // for
        } // if
      } // if
      
      if (occupied)
      {
        getFooter ().beginInput (TextTable.format (45, name));
      }
      else
      {
        if (account == null)
        {
          account = new Buddy (1, name);
          game.getContacts ().addRecord (account, 2);
        }
        else
        {
          account.rename (name);
          game.getContacts ().updateRecord (account);
        } // if
        FriendListScreen screen = (FriendListScreen)menu.getFriendsScreen ();
        screen.loadFriends ();
        menu.setScreen (screen);
      } // if
    }
    else
    {
      // Whitespace-only input trims to empty and lands here.
      getFooter ().beginInput (TextTable.get (43));
    } // if
    return;
  }
}
