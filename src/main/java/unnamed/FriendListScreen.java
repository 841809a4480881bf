/*
 * Shows the stored contacts as a selectable list under an intro text, lets the user tick up to
 * maxFriends of them, edit the focused one or add a new one through NameEditScreen, and delete the
 * focused one. loadFriends must run while this screen is not current and before activate, which
 * throws otherwise. It fills one ItemGroup in the same order as the friends vector. applyChanges
 * copies the ticked entries into the store's cache, both before going back and before opening the
 * editor. updateMenu shows the soft keys that act on a friend only while one is focused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.ImageCache;
import com.zalvedex.client.RecordManager;

public class FriendListScreen extends ListScreen implements StateListener
{
	private int maxFriends;
	private Sprite icon;
	private ItemGroup menu2;
	private Vector friends;
	private RecordManager friendsStore;
	/**
	 * Container index of the first friend item, so friend j sits at firstIndex + j.
	 */
	private int firstIndex;
	/**
	 * Target of onStart; it survives trips to NameEditScreen.
	 */
	private Screen returnScreen;
	
	public FriendListScreen(int maxFriends)
	{
		friends = null;
		returnScreen = null;
		this.maxFriends = maxFriends;
		
		Image image;
		int size;
		image = ImageCache.load("special_small_icons");
		// The sheet is cut into square frames a quarter of its width wide, so a 64-pixel-wide
		// image gives 16x16 frames.
		size = image.getWidth() / 4;	
		icon = new Sprite(image, size, size);
		
		SoftKeyBar bar = new SoftKeyBar();
		bar.setTitle(TextTable.get(48), 1);
		bar.addEntry(TextTable.get(36), 2);
		bar.addEntry(TextTable.get(8) + "..", 3);
		bar.addEntry(TextTable.get(49) + "..", 4);
		bar.setCallback(this);
		setFooter(bar);	
		
		addText(TextTable.get(50));
		friendsStore = game.getContacts();
		firstIndex = getContainer().getItemCount();
		// A limit of one friend uses one column, and any other limit uses two.
		int columns = (maxFriends == 1) ? 1 : 2;
		menu2 = new ItemGroup(columns, getContainer().percentOfWidth(100));
	}
	
	private void updateMenu()
	{
		SoftKeyBar bar = super.getFooter();	
		// Entries 2 and 3 act on the focused friend, so they exist only while one is focused.
		// Inserting 3 and then 2 at the front puts them back in the order 2, 3, ahead of 4.
		if (menu2.getFocusedItem() != null)
		{
			if (!bar.hasEntry(3))
				bar.insertEntry(0, TextTable.get(8) + "..", 3);
			if (!bar.hasEntry(2))
				bar.insertEntry(0, TextTable.get(36), 2);
		}
		else
		{
			bar.removeEntry(bar.indexOfEntry(3));
			bar.removeEntry(bar.indexOfEntry(2));
		}	
	}
	
	public final void loadFriends()
	{
		// Refuses to reload while this screen is the one shown.
		if (this == menu.getCurrent())
			throw new Error();
		
		clearFriends();		
		friends = friendsStore.getRecords();
		ItemList list = getContainer();
		
		// Item j of menu2 stands for element j of friends, and both applyChanges and the delete
		// path index by that same number.
		for (int j = 0; j < friends.size(); ++j)
		{
			Buddy buddy = (Buddy)friends.elementAt(j);
			{
				ListItem item = new ListItem(menu2, "", 100);
				String s;
				int iconCode;
			
				item.setLabel2(buddy.getName());
			
				iconCode = buddy.getIconCode();
				item.setIcon(icon, iconCode, iconCode);						
			
				// Kinds 2 and 4 get fixed tooltips, kind 3 gets an online or offline text, and any
				// other kind gets no tooltip.
				switch (buddy.getKind())
				{
					case 2:
						s = TextTable.get(51);
						break;
			
					case 3:
						s = buddy.isOnline()? TextTable.get(53) : TextTable.get(54);
						break;
			
					case 4:
						s = TextTable.get(52);
						break;
			
					default:
						s = null;
						break;
				}
				item.setTooltip(s);			
				// Records the store reports as contained start out ticked.
				if (friendsStore.containsRecord(buddy))
					item.setSelected(true);
				list.addItem(item);
			}
		}
		updateMenu();		
	}
	
	private void applyChanges()
	{
		// When the limit is exceeded the focused item is unticked first, so with maxFriends 2 and
		// three ticks only two get cached.
		if (menu2.getSelectionCount() > maxFriends)		
			menu2.getFocusedItem().setSelected(false);
		
		// The cache is rebuilt from scratch from the currently ticked items.
		friendsStore.clearCache();
		for (int j = 0; j < menu2.getSize(); ++j)		
			if (menu2.getItem(j).isSelected())
			{				
				friendsStore.cacheRecord((Buddy)friends.elementAt(j));
			}
	}
	
	private void clearFriends()
	{
		if (friends != null)
		{
			ItemList list = getContainer();
		
			// Removes from the last friend item backwards, so the lower container indices stay
			// valid while items shift.
			for (int j = menu2.getSize() - 1; j >= 0; --j) 
			{	
				list.removeItem(firstIndex + j);
			}
			
			menu2.clear();
			friends = null;
		}
		updateMenu();
	}

	public final void activate()
	{	
		super.activate();
		if (friends == null)
			throw new Error("loadFriendsList should be invoked before show");
        Screen previous;
		// Coming back from NameEditScreen keeps the earlier return target instead of pointing at
		// the editor.
		if (!((previous = menu.getPrevious()) instanceof NameEditScreen))	
			returnScreen = previous;		
	}
	
	public final boolean deactivate(Screen successor)
	{
		return super.deactivate(successor);	
	}
	
	public final void onStart(int code)
	{
		applyChanges();
		menu.switchScreen(returnScreen, 3);
	}	
	
	public final void onUpdate(int code)
	{
		// Code -101 removes the focused friend from the store, the container and the group. Code
		// 100 enforces the tick limit.
		if (code == -101)
		{
			int focused = menu2.getFocusedIndex();
			friendsStore.deleteRecord((Buddy)friends.elementAt(focused));
			ListItem item = menu2.getItem(focused);				
			getContainer().removeItem(getContainer().indexOf(item));			
			menu2.removeItem(focused);
			updateMenu();			
			getFooter().beginInput(TextTable.get(55));
		}
		else if (code == 100)		
			if (menu2.getSelectionCount() > maxFriends)
			{				
				menu2.getFocusedItem().setSelected(false);
				getFooter().beginInput(TextTable.get(56));
			}		
	}
	
	public final void onStop(int code)
	{
		if (code == 2)		
			if (menu2.getFocusedItem() != null)
			{             
				getFooter().beginInput(TextTable.get(57), 24);				
			}
			else
			     getFooter().beginInput(TextTable.get(58));
		else if (code == 3)		
		{
			int focused;
			Buddy buddy;
		
			// A negative focused index means no friend is focused.
			if ((focused = menu2.getFocusedIndex()) >= 0)
			{
				buddy = (Buddy)friends.elementAt(focused);
			
				NameEditScreen editScreen = new NameEditScreen(this, buddy);		
				// Ticks are saved before the editor takes over.
				applyChanges();
			
				menu.setScreen(editScreen);
			}
			else
				getFooter().beginInput(TextTable.get(58));
		}
		else if (code == 4)		
		{				
			{
				NameEditScreen editScreen = new NameEditScreen(this, null);		
				applyChanges();
			
				menu.setScreen(editScreen);
			}
		}
	}
	
	public final int getMaxFriends()
	{
		return maxFriends;
	}
}
