/*
 * Builds an LCDUI form reporting an error: a message, a 30 by 30 spacer and, only when secrets are
 * enabled and detail text was given, a labelled block carrying that detail. Its single Exit
 * command ends the game through game.destroy(). The no-argument constructor leaves info null, so
 * its form never shows details.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * An information form
 */
public final class ErrorForm extends Screen implements CommandListener {

    private String info;
    private Form form;
    private Command closeCommand;

    public ErrorForm(String info) {
        // info must be set before buildForm runs, because buildForm decides whether to show the
        // detail block from it.
        this.info = info;
        buildForm();
    }

    public ErrorForm() {
        buildForm();
    }

    private void buildForm() {
        form = new Form("Pocketplay");

        StringItem item = new StringItem(null, TextTable.get(37));
        item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        form.append(item);

        Spacer spacer = new Spacer(30, 30);
        spacer.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
        form.append(spacer);
        if (com.zalvedex.client.Client.isSecretsEnabled()) {
            // An empty or null info adds nothing, not even the label.
            if (info != null && info.length() > 0) {
                StringItem t = new StringItem("s:" + TextTable.get(35), null);
                t.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
                form.append(t);
                form.append(info);
            }
        }

        closeCommand = new Command(TextTable.get(9), Command.EXIT, 0);
        form.setCommandListener(this);
        form.addCommand(closeCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == closeCommand) {
            super.game.destroy();
        }
    }

    public final Displayable getDisplayable() {
        return form;
    }
}
