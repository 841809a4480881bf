package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.ImageCache;

/**
 * Settings menu: the online and status toggles are saved on OK, and the action buttons ask for
 * confirmation through the footer input field.
 */
public final class MainMenuScreen extends GameScreen implements StateListener
{
	private Client session;	
	
	private ItemGroup settingsMenu;	
	private ListItem onlineItem;
	private ListItem statusItem;
	
	private ItemGroup toggleMenu;
	private ListItem soundItem;
	private ListItem languageItem;
	private ListItem changeLanguageItem;
	private ListItem logoutItem;		
	
	public MainMenuScreen()
	{		
		Image image;
		Sprite coords;
		int size;
		image = ImageCache.load("menu_icons");		
		size = image.getWidth() / 4;
		coords = new Sprite(image, size, size);				
		session = Client.getInstance();
		
		SoftKeyBar bar = new SoftKeyBar();
		bar.setTitle(TextTable.get(3), 1);
		bar.addEntry(TextTable.get(38), 2);
		bar.setCallback(this);
		setFooter(bar);
		ItemList list;
		list = getContainer();
		addIconText(TextTable.get(131), coords, 3);		
		
		{
			TextWidget text = new TextWidget(TextTable.get(203));
			Widget item = text;
			Widget widget;			
			
			text.setFont(TextLayout.boldFont(1, TextLayout.defaultFont()), true);
			widget = item;
			item.setLayout(-100, -100, list.percentOfWidth(6), list.percentOfWidth(1), Graphics.LEFT);
			list.addItem(widget);
		}		
		
		{
			TextLayout text2 = new TextLayout(TextTable.get(204), list.percentOfWidth(100));
			TextLayout textLayout = text2;
			textLayout.setLayout(-100, -100, list.percentOfWidth(0), list.percentOfWidth(3), Graphics.LEFT);
			list.addItem(textLayout);	
		}
		
		settingsMenu = new ItemGroup(2, list.percentOfWidth(100));		
		settingsMenu.filled = false;
		settingsMenu.font = session.getLargeFont();
	
		onlineItem = new ListItem(settingsMenu, TextTable.get(205));	
		onlineItem.setTooltip(TextTable.get(206));		
		list.addItem(onlineItem);
		
		statusItem = new ListItem(settingsMenu, TextTable.get(207));
		statusItem.setTooltip(TextTable.get(208));		
		list.addItem(statusItem);	
				
		{
			TextWidget text2 = new TextWidget(TextTable.get(209));
			Widget widget2 = text2;
			Widget item2;
			
			text2.setFont(TextLayout.boldFont(1, TextLayout.defaultFont()), true);			
			item2 = widget2;
			widget2.setLayout(-100, -100, list.percentOfWidth(6), list.percentOfWidth(1), Graphics.LEFT);
			list.addItem(item2);
		}
		
		{
			TextLayout t2 = new TextLayout(TextTable.get(210), list.percentOfWidth(100));
			TextLayout textLayout = t2;
			textLayout.setLayout(-100, -100, list.percentOfWidth(0), list.percentOfWidth(3), Graphics.LEFT);
			list.addItem(textLayout);
		}
		
		toggleMenu = new ItemGroup(3, list.percentOfWidth(100));		
		logoutItem = addTextButton(toggleMenu, TextTable.get(271), 15);
		
		{
			changeLanguageItem = addTextButton(toggleMenu, "Change language", 14);
			changeLanguageItem.setTooltip("Select application language. \n\nApplication restart required!");
		}
		
		languageItem = addTextButton(toggleMenu, TextTable.get(211), 10);
		languageItem.setTooltip(TextTable.get(212));			
		soundItem = addTextButton(toggleMenu, TextTable.get(213), 12);
		soundItem.setTooltip(TextTable.get(214));		
	}
			
	public final void activate()
	{
		super.activate();	
		onlineItem.setSelected((session.isActive()));
		statusItem.setSelected((session.isFlagV()));		
		soundItem.setSelected(false);
		languageItem.setSelected(false);		
		changeLanguageItem.setSelected(false);		
		logoutItem.setSelected(false);
		// Logout is drawn only while the connection state is nonzero, and it floats when
		// it is hidden.
		boolean x = (game.getSceneId() != 0);
		logoutItem.setDrawable(x);
		logoutItem.setFloating(!x);
	}
	
	public final void onStart(int code)
	{
		if (code == 1)
			menu.switchScreen(menu.getGameplayScreen(), 3);
	}
	
	public final void onUpdate(int code)
	{
		switch (code)
		{
			case 10:
				// Codes 10, 12 and 15 only ask for confirmation. OK sends 11, 13 or 16, and cancel
				// sends -102.
				String s = TextTable.format(215, languageItem.getTooltip());
				Dialog block;
				(block = SoftKeyBar.getInputField()).setText(s);
				block.setButtons(null, (char)0, TextTable.get(1), 11, TextTable.get(2), -102);
				block.setButtonsEnabled(true);
				block.setTimeout(0);
				this.getFooter().enterInputMode();
				break;
				
			case 11:				
				// Clears the stored credentials and the on-screen account fields, then disconnects
				// if logged in.
				session.setCredentials("", "");
				session.saveToStore();	
				SettingsMenu settings;
				
				(settings = this.menu.getSettingsMenu()).nameItem.setText("", false);
				settings.pinItem.setText("", false);
				MenuScreen2 account;
				
				(account = this.menu.getAccountMenu()).nameField.setText("", false);
				account.levelField.setText("", false);
				account.passField.setText("", false);			
				
				if (this.game.getSceneId() != 0)
					this.game.getSceneManager().requestReconnect();
				
				break;
	
			case 12:
				s = TextTable.format(215, soundItem.getTooltip());
				(block = SoftKeyBar.getInputField()).setText(s);
				block.setButtons(null, (char)0, TextTable.get(1), 13, TextTable.get(2), -102);
				block.setButtonsEnabled(true);
				block.setTimeout(0);
				this.getFooter().enterInputMode();
				break;
				
			case 13:
				// The engine reset happens before quitting.
				GameEngine.get().reset();
				game.shutdown();
				break;					
				
			case 14:
				menu.setScreen(new MenuScreen(2));
				break;
				
			case 15:
				s = TextTable.get(272);
				(block = SoftKeyBar.getInputField()).setText(s);
				block.setButtons(null, (char)0, TextTable.get(1), 16, TextTable.get(2), -102);
				block.setButtonsEnabled(true);
				block.setTimeout(0);
				this.getFooter().enterInputMode();				
				break;
				
			case 16:
				this.game.getSceneManager().requestReconnect();
				break;
		}
	}
	
	public final void onStop(int code)
	{
		if (code == 2)
		{
			// Toggle states are written and persisted only on this OK path.
			session.setActive((onlineItem.isSelected()));
			session.setFlagV((statusItem.isSelected()));
			session.saveToStore();
			menu.switchScreen(menu.getGameplayScreen(), 3);
		}
	}
}
