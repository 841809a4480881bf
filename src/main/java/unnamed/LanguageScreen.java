package unnamed;

import com.zalvedex.client.Client;

/**
 * Language chooser. Mode 1 runs at the first start and applies the choice at once; mode 2 comes
 * from the settings and stores the choice for the next start.
 */
public final class LanguageScreen extends ListScreen implements StateListener
{
	/**
	 * 1 is the first-start chooser and 2 the settings one. Only mode 2 shows a title key. Any
	 * value other than 1 takes the store-for-next-start path in onUpdate.
	 */
	private int mode;

	public LanguageScreen(int mode)
	{
		this.mode = mode;
		SoftKeyBar bar = new SoftKeyBar();
		if (mode == 2)
			bar.setTitle(TextTable.get(4), 1);
		bar.setCallback(this);
		setFooter(bar);
		// Each language is named in its own language.
		ItemGroup group = new ItemGroup(3, getContainer().percentOfWidth(100));
		// Each button's index is the language's position in this array, so onUpdate hands the code
		// straight to setLanguage.
		String[] names = TextTable.getLanguageNames();
		for (int i = 0; i < names.length; i++)
			addTextButton(group, names[i], i);
	}

	public final void activate()
	{
		// The chooser of the first start is shown only on a fresh first run.
		if (mode == 1 && !Client.getInstance().isReady())
			menu.setScreen(menu.getMainMenu());
		else
			super.activate();
	}

	public final void onStart(int code)
	{
		if (code == 1)
			menu.switchScreen(menu.getSettingsScreen(), 3);
	}

	public final void onUpdate(int code)
	{
		if (code == -100)
		{
			menu.switchScreen(menu.getSettingsScreen(), 3);
		}
		else if (code >= 0)
		{
			// The choice is stored on the client in both modes. Only mode 1 also switches the text
			// table at once.
			Client.getInstance().setLanguage(code);
			if (mode == 1)
			{
				TextTable.setLanguage(code);
				MainMenu main = (MainMenu) menu.getMainMenu();
				main.requestDialog();
				menu.switchScreen(main, 2);
			}
			else
			{
				getFooter().beginInput(TextTable.get(202), 4);
			}
		}
	}

	public final void onStop(int code)
	{
	}
}
