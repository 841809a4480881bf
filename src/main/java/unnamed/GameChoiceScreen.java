package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;
import javax.microedition.lcdui.game.Sprite;

/** Lists the client's topics; the chosen one names the current rival record. */

public final class GameChoiceScreen extends ItemListScreen {	
	private HelpTopic[] modes;
	
	public GameChoiceScreen() {
		super(TextTable.get(101));
		modes = Client.getInstance().getGames();
		
		for (int i = 0; i < modes.length; i++) {
			HelpTopic topic = modes[i];
			// The whole icon image is used as a single frame, looked up by the topic's name.
			Sprite sprite = new Sprite(ImageCache.loadImage("icon", modes[i].getName()));			
			// addItem must return the same index as the topic, or later lookups would pick the
			// wrong topic.
			if (i != addItem(topic.getTitle(), topic.getMessage(), topic.describe(), sprite, 0, 0)) {
				throw new Error();
			}
		}		
	}

    protected final void onItemReady(int index) {
		RivalRecord rival = game.getStorage();
        // Preselects the topic whose name equals the name stored in the rival record.
        if (modes[index].getName().equals(rival.getName())) {
            selectItem(index, false);
        }
    }
    
	/**
	 * The rival record is unlocked only when no game is running; if it stays locked, setName
	 * throws.
	 */
	protected final void onReset() {
		RivalRecord rival = game.getStorage();
        rival.unlock(!game.isPlaying());
        rival.setName(getSelectedGame().getName());
        rival.lock();
	}
	
	public final HelpTopic getSelectedGame() {
		// The selected index is used directly as an index into modes, which the constructor check
		// makes valid.
		return modes[itemList.getSelectedIndex()];
	}    
}
