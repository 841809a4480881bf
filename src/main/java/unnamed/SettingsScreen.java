/*
 * Settings screen with two toggles, fast login and auto tips, plus four action buttons. The
 * buttons force a reconnect, open LanguageScreen, clear stored credentials, or reset the engine
 * and shut down. activate loads the toggles from the Client session each time the screen opens.
 * They are written back and saved only when code 2 reaches onStop, while code 1 in onStart leaves
 * without saving. Three of the buttons first open a confirmation dialog whose button labelled with
 * TextTable entry 1 sends a follow-up code to onUpdate: 15 leads to 16, 10 to 11, and 12 to 13.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.ImageCache;

public final class SettingsScreen extends ListScreen implements StateListener
{
	private Client session;	
	
	private ItemGroup propertiesGroup;	
	private ListItem fastLoginItem;
	private ListItem autoTipsItem;
	
	private ItemGroup actionsGroup;
	private ListItem restoreDefaultsItem;
	private ListItem removeLoginItem;
	private ListItem changeLanguageItem;
	private ListItem logoutItem;		
	
	public SettingsScreen()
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
			
			text.setFont(TextLayout.boldFont(1, TextLayout.defaultFont()), true);
			text.setLayout(-100, -100, list.percentOfWidth(6), list.percentOfWidth(1), Graphics.LEFT);
			list.addItem(text);
		}		
		
		{
			TextLayout text2 = new TextLayout(TextTable.get(204), list.percentOfWidth(100));
			text2.setLayout(-100, -100, list.percentOfWidth(0), list.percentOfWidth(3), Graphics.LEFT);
			list.addItem(text2);	
		}
		
		propertiesGroup = new ItemGroup(2, list.percentOfWidth(100));		
		propertiesGroup.filled = false;
		propertiesGroup.font = session.getLargeFont();
	
		fastLoginItem = new ListItem(propertiesGroup, TextTable.get(205));	
		fastLoginItem.setTooltip(TextTable.get(206));		
		list.addItem(fastLoginItem);
		
		autoTipsItem = new ListItem(propertiesGroup, TextTable.get(207));
		autoTipsItem.setTooltip(TextTable.get(208));		
		list.addItem(autoTipsItem);	
				
		{
			TextWidget text2 = new TextWidget(TextTable.get(209));
			
			text2.setFont(TextLayout.boldFont(1, TextLayout.defaultFont()), true);			
			text2.setLayout(-100, -100, list.percentOfWidth(6), list.percentOfWidth(1), Graphics.LEFT);
			list.addItem(text2);
		}
		
		{
			TextLayout t2 = new TextLayout(TextTable.get(210), list.percentOfWidth(100));
			t2.setLayout(-100, -100, list.percentOfWidth(0), list.percentOfWidth(3), Graphics.LEFT);
			list.addItem(t2);
		}
		
		// Three-column group of action buttons, where the last argument of each addTextButton
		// matches the onUpdate case it triggers.
		actionsGroup = new ItemGroup(3, list.percentOfWidth(100));		
		logoutItem = addTextButton(actionsGroup, TextTable.get(271), 15);
		
		{
			changeLanguageItem = addTextButton(actionsGroup, "Change language", 14);
			changeLanguageItem.setTooltip("Select application language. \n\nApplication restart required!");
		}
		
		removeLoginItem = addTextButton(actionsGroup, TextTable.get(211), 10);
		removeLoginItem.setTooltip(TextTable.get(212));			
		restoreDefaultsItem = addTextButton(actionsGroup, TextTable.get(213), 12);
		restoreDefaultsItem.setTooltip(TextTable.get(214));		
	}
			
	public final void activate()
	{
		super.activate();	
		fastLoginItem.setSelected((session.isFastLogin()));
		autoTipsItem.setSelected((session.isAutoTips()));		
		// Action buttons are cleared so none shows as selected from an earlier visit.
		restoreDefaultsItem.setSelected(false);
		removeLoginItem.setSelected(false);		
		changeLanguageItem.setSelected(false);		
		logoutItem.setSelected(false);
		// Logout is drawn only while the connection state is nonzero, and it floats when
		// it is hidden.
		boolean x = (game.getConnectionState() != 0);
		logoutItem.setDrawable(x);
		logoutItem.setFloating(!x);
	}
	
	public final void onStart(int code)
	{
		if (code == 1)
			menu.switchScreen(menu.getMainMenu(), 3);
	}
	
	public final void onUpdate(int code)
	{
		switch (code)
		{
			case 10:
				// The dialog text is entry 215 formatted with the button's own tooltip, and the
				// button labelled with entry 2 sends -102.
				String s = TextTable.format(215, removeLoginItem.getTooltip());
				Dialog block;
				(block = SoftKeyBar.getInputField()).setText(s);
				block.setButtons(null, 0, TextTable.get(1), 11, TextTable.get(2), -102);
				block.setButtonsEnabled(true);
				block.setTimeout(0);
				this.getFooter().enterInputMode();
				break;
				
			case 11:				
				// Blanks the stored name and PIN, saves them, and empties the matching fields on
				// the login and register screens so they show no old values. A live connection is
				// then asked to reconnect.
				session.setCredentials("", "");
				session.saveToStore();	
				LoginScreen settings;
				
				(settings = this.menu.getLoginScreen()).nameItem.setText("", false);
				settings.pinItem.setText("", false);
				RegisterScreen account;
				
				(account = this.menu.getRegisterScreen()).nameField.setText("", false);
				account.passwordField.setText("", false);
				account.emailField.setText("", false);			
				
				if (this.game.getConnectionState() != 0)
					this.game.getConnection().requestReconnect();
				
				break;
	
			case 12:
				s = TextTable.format(215, restoreDefaultsItem.getTooltip());
				(block = SoftKeyBar.getInputField()).setText(s);
				block.setButtons(null, 0, TextTable.get(1), 13, TextTable.get(2), -102);
				block.setButtonsEnabled(true);
				block.setTimeout(0);
				this.getFooter().enterInputMode();
				break;
				
			case 13:
				// Resets the engine first, then shuts the game down.
				GameEngine.get().reset();
				game.shutdown();
				break;					
				
			case 14:
				// Passes 2, where SplashScreen passes 1 for an unregistered user.
				menu.setScreen(new LanguageScreen(2));
				break;
				
			case 15:
				s = TextTable.get(272);
				(block = SoftKeyBar.getInputField()).setText(s);
				block.setButtons(null, 0, TextTable.get(1), 16, TextTable.get(2), -102);
				block.setButtonsEnabled(true);
				block.setTimeout(0);
				this.getFooter().enterInputMode();				
				break;
				
			case 16:
				this.game.getConnection().requestReconnect();
				break;
		}
	}
	
	public final void onStop(int code)
	{
		if (code == 2)
		{
			// This is the only place the toggle states are copied to the session and persisted.
			session.setFastLogin((fastLoginItem.isSelected()));
			session.setAutoTips((autoTipsItem.isSelected()));
			session.saveToStore();
			menu.switchScreen(menu.getMainMenu(), 3);
		}
	}
}
