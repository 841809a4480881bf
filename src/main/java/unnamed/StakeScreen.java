/*
 * Option screen that lists the client's stakes with icons from a sprite sheet. It preselects the
 * stake equal to the stored rating and writes the selection back to storage on reset.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.ImageCache;
import com.zalvedex.client.NumberEntry;

public class StakeScreen
    extends OptionListScreen
{

    private Sprite iconSprite;
    private NumberEntry[] items;

    public StakeScreen() {

        super(TextTable.get(94));

        Image icons = ImageCache.load("icons");
        // Frames are square, a quarter of the sheet's width on each side.
        int charSize = icons.getWidth() / 4;

        iconSprite = new Sprite(icons, charSize, charSize);

        Client client = Client.getInstance();
        items = client.getStakes();

        for (int i = 0; i < items.length; i++) {

            NumberEntry option = items[i];

            int index = addItem(option.getLabel(), option.getSymbolBText(), option.getSymbolBText(), iconSprite, option.getHeight(), option.getWidth());
            // List positions must equal array indices, because later methods index items by the
            // list's selected index.
            if (index != i) { throw new Error(); }
        }
    }

    protected final int getValueAt(int i) {

        int value = -1;
        switch (items[i].getType()) {

            case 3: { value = 0; } break;

            default: break;
        }

        return value;
    }

    protected final void onItemReady(int i) {

        RivalRecord r = game.getStorage();

        if (items[i].getNumber() == r.getRating()) { selectItem(i, false); }
    }

    protected final void onReset() {

        RivalRecord r = game.getStorage();

        // The rating is written only between unlock, whose argument is the negation of isPlaying,
        // and lock.
        r.unlock(!game.isPlaying());
        r.setRating(getSelectedValue());
        r.lock();
    }

    public final boolean isForCredits() {

        int index = itemList.getSelectedIndex();
        if (items[index].getNumber() > InputValidator.levelHours[0]) {

            return true;
        }

        return false;
    }

    public final double getSelectedValue() {

        int index = itemList.getSelectedIndex();
        return items[index].getNumber();
    }
}
