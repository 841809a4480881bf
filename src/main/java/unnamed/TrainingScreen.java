/*
 * Lists the training games from the Client as buttons, and onStop code 2 shows the focused game's
 * description. Picking a game either shows a status notice through NewGameScreen or starts it.
 * Starting resets the stored rival record to that game, seeds the countdown screen with a random
 * value and switches to it.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;

public class TrainingScreen extends ListScreen implements StateListener
{
	private ItemGroup group;
	private HelpTopic[] games;
	private HelpTopic selected;
	
	public TrainingScreen()
	{
		Image image;
		Sprite icons;
		int size;
		image = ImageCache.load("menu_icons");		
		size = image.getWidth() / 4;
		icons = new Sprite(image, size, size);
		
		setBackground(this.menu.getOverlayView());
		
		SoftKeyBar bar;
		bar = new SoftKeyBar();
		
		bar.setTitle(TextTable.get(4), 1);
		bar.addEntry(TextTable.get(109), 2);
		bar.setCallback(this);
		setFooter(bar);
	
		ItemList list;
		list = getContainer();
		addIconText(TextTable.get(127), icons, 1);
		
		group = new ItemGroup(3, list.percentOfWidth(100));		
		games	= Client.getInstance().getGames();		
		for (int i = 0; i < games.length; ++i)
		{
			ListItem item;
			// The anchor is index + 100, so codes of 100 and above map back to games.
			item = addButton(group, games[i].getTitle(), null, 0, i+100);
			
			image = ImageCache.loadImage("icon", games[i].getName());			
			// Each game icon uses its whole image as a single frame.
			icons = new Sprite(image);
			item.setIcon(icons, 0, 0);
			item.setTooltip(games[i].getMessage());
		}
	}
	
	public final void onStart(int code)
	{		
		if (code == 1)
			menu.switchScreen(menu.getMainMenu(), 3);		
	}
	
	public final void onUpdate(int code)
	{		
		if (code >= 100)
		{
			selected = games[code - 100];			
			// The game starts straight away only when tryShowStatus returns false.
			if (!NewGameScreen.tryShowStatus(getFooter(), selected))
			{
				confirmSelection();
			}
		}		
	}
	
	public final void onStop(int code)
	{
		// 4 is also the code passed to beginInput along with a game's description.
		if (code == 4)
			confirmSelection();
		else if (code == 2)		
		{
			ListItem item = group.getFocusedItem();
			int i = item.getAnchor() - 100;		
			getFooter().beginInput(games[i].describe(), 4);						
		}
	}
	
	private void confirmSelection()
	{			
		RivalRecord record = game.getStorage();
		// Storage is unlocked before the reset and locked again after it, and the flag passed says
		// whether no game is running.
		record.unlock(!game.isPlaying());
		record.resetTo(selected.getName());
		record.lock();		
		CountdownScreen countdown = menu.getCountdownScreen();			
		countdown.seedValue = countdown.game.getRandom().nextLong();		
		menu.switchScreen(countdown, 2);		
	}
}
