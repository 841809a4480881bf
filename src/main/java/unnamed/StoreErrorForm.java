package unnamed;

import com.zalvedex.client.Client;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Displays a simple dynamic form with heading and body.
 */
public final class StoreErrorForm
  extends Screen implements CommandListener {

  /**
   * Stays null when the no-argument constructor is used. buildForm checks for that.
   */
  private String contents;

  private Form form;
  private Command backCommand;
  private Command exitCommand;

  /**
   * Create an info form showing the given contents.
   */
  public StoreErrorForm(String contents) {
    this.contents = contents;
    buildForm();
  }

  /**
   * Create an empty info form.
   */
  public StoreErrorForm() {
    buildForm();
  }

  /**
   * Build form item widgets.
   */
  private void buildForm() {
    form = new Form("Zalvedex");
    // Message 34 is shown with the label of message 36 filled in. That label is the same one the
    // exit command uses, so the text names the option to pick.
    StringItem heading = new StringItem(null, TextTable.format(34, TextTable.get(36)));
    heading.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
    form.append(heading);
    Spacer sp = new Spacer(30, 30);
    sp.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
    form.append(sp);
    // The contents section is shown only when the client enables it and the contents are
    // non-empty.
    if (Client.isSecretsEnabled()) {
      if (contents != null && contents.length() > 0) {
        StringItem secretLabel = new StringItem("s:" + TextTable.get(35), null);
        secretLabel.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        form.append(secretLabel);
        form.append(contents);
      }
    }
    // The "Exit" command gets the EXIT type and the delete command the SCREEN type. Both have
    // priority 0.
    backCommand = new Command(TextTable.get(9), Command.EXIT, 0);
    exitCommand = new Command(TextTable.get(36), Command.SCREEN, 0);
    form.setCommandListener(this);
    form.addCommand(backCommand);
    form.addCommand(exitCommand);
  }

  /**
   * Handle menu commands for the form.
   */
  public final void commandAction(Command c, Displayable s) {
    if (c == backCommand) {
      // Closes without touching the record store.
      game.destroy();
    } else if (c == exitCommand) {
      // Restoring the defaults is followed by closing, as the form text says; the settings store is
      // removed first, as the message and contact stores are, so that it is written anew.
      try {
        RecordStore.deleteRecordStore("zalvedex");
      } catch (RecordStoreException e) {}
      game.reset();
      game.destroy();
    }
  }

  /**
   * Return the form view.
   */
  public final Displayable getDisplayable() {
    return form;
  }
}
