package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.HelpTopic;
import com.zalvedex.client.ImageCache;

public class TrainingScreen extends ListScreen implements StateListener
{
	private ItemGroup menu3;
	private HelpTopic[] avatars;
	private HelpTopic selected;
	
	public TrainingScreen()
	{
		Image image;
		Sprite coords;
		int size;
		image = ImageCache.load("menu_icons");		
		size = image.getWidth() / 4;
		coords = new Sprite(image, size, size);
		
		setBackground(this.menu.getOverlayView());
		
		SoftKeyBar bar;
		bar = new SoftKeyBar();
		
		bar.setTitle(TextTable.get(4), 1);
		bar.addEntry(TextTable.get(109), 2);
		bar.setCallback(this);
		setFooter(bar);
	
		ItemList list;
		list = getContainer();
		addIconText(TextTable.get(127), coords, 1);
		
		menu3 = new ItemGroup(3, list.percentOfWidth(100));		
		avatars	= Client.getInstance().getGames();		
		for (int i = 0; i < avatars.length; ++i)
		{
			ListItem item, item2;
			// The anchor is index + 100, so codes of 100 and above map back to avatars.
			item = addButton(menu3, avatars[i].getTitle(), null, 0, i+100);
			item2 = item;
			
			image = ImageCache.loadImage("icon", avatars[i].getName());			
			coords = new Sprite(image);
			item2.setIcon(coords, 0, 0);
			item2.setTooltip(avatars[i].getMessage());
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
			selected = avatars[code - 100];			
			// Selection is confirmed at once unless a status message is shown first.
			if (!NewGameScreen.tryShowStatus(getFooter(), selected))
			{
				confirmSelection();
			}
		}		
	}
	
	public final void onStop(int code)
	{
		if (code == 4)
			confirmSelection();
		else if (code == 2)		
		{
			ListItem item = menu3.getFocusedItem();
			int i = item.getAnchor() - 100;		
			getFooter().beginInput(avatars[i].describe(), 4);						
		}
	}
	
	private void confirmSelection()
	{			
		RivalRecord record = game.getStorage();
		// The record is unlocked for the reset and locked again afterwards.
		record.unlock(!game.isVerbose());
		record.resetTo(selected.getName());
		record.lock();		
		CountdownScreen countdown = menu.getCountdownScreen();			
		// A new seed is drawn before the dialog screen is shown.
		countdown.seedValue = countdown.game.getRandom().nextLong();		
		menu.switchScreen(countdown, 2);		
	}
}
