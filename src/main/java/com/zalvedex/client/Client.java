/*
 * Holds one process-wide set of device, display and account settings for the client.
 * createInstance makes it and getInstance fetches it. init runs once: it measures the screen with
 * a full-screen canvas and builds fixed tables of servers, games, categories, stakes and levels.
 * It then picks a logo size, reads platform properties, loads the saved record from the "zalvedex"
 * record store or falls back to defaults, and fills the shared Widget metrics and colors.
 * saveSettings and loadSettings must agree field by field and on the version string. Setters that
 * change persisted values start a RefreshTask thread through scheduleSave, and saveToStore lets
 * one writer at a time in through the saving flag.
 */
package com.zalvedex.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.Screen;
import unnamed.Base64;
import unnamed.Coordinates;
import unnamed.DisplayUtils;
import unnamed.InputCanvas;
import unnamed.InputValidator;
import unnamed.OptionListScreen;
import unnamed.PermissionSet;
import unnamed.PlayerStats;
import unnamed.RivalRecord;
import unnamed.ResolutionOption;
import unnamed.SaveRecord;
import unnamed.ScoreData;
import unnamed.ScreenManager;
import unnamed.StatsScreen;
import unnamed.TextTable;
import unnamed.Widget;

public final class Client {
	/**
	 * Ordered from largest to smallest. chooseLogo walks it in this order, so the first bundled
	 * logo it finds is the largest one available.
	 */
	private static ResolutionOption[] screenSizes;
	static {
		Client.screenSizes = new ResolutionOption[6];
		Client.screenSizes[0] = new ResolutionOption(600, 800);
		Client.screenSizes[1] = new ResolutionOption(480, 640);
		Client.screenSizes[2] = new ResolutionOption(360, 480);
		Client.screenSizes[3] = new ResolutionOption(300, 400);
		Client.screenSizes[4] = new ResolutionOption(240, 320);
		Client.screenSizes[5] = new ResolutionOption(176, 220);
	}


	/**
	 * Built once as "j2me_lo-res" by the concatenation below, and reused as the suffix of
	 * storeKey.
	 */
	private static String profileTag;

	static {
		String baseName = "j2me";
		Client.profileTag = (new StringBuffer(String.valueOf(baseName))).append("_").append("lo").append("-").append("res").toString();
		String suffix = "";
		String variantName = "";
		(new StringBuffer("zalvedex_")).append(Client.profileTag).append(suffix).append(variantName).toString();
	}

	public static final String storeKey;

	static {
		String b = "zalvedex";
		// Evaluates to "zalvedex_j2me_lo-res": the base name, an underscore, then profileTag.
		storeKey = (new StringBuffer(String.valueOf(b))).append("_").append(Client.profileTag).toString();
	}

	public static final String jadFileName = "Zalvedex.jad";

	/**
	 * Stays null until chooseLogo finds at least one bundled logo resource. If none exists,
	 * getScreenSize returns null.
	 */
	private volatile ResolutionOption logoSize = null;

	/**
	 * Set only when the chosen logo size fits the measured screen, by the side comparison in
	 * chooseLogo.
	 */
	private volatile boolean logoFits = false;

	public final String appVersion;

	/**
	 * 0 means not started or stopped, and init sets 2 once it has finished. init refuses to run
	 * unless this is 0, and stop does nothing when it is already 0.
	 */
	private volatile int state;

	private GameEngine host;

	/**
	 * Static, so it outlives any single instance. toggleSecrets flips it, settings persist it,
	 * resetSettings clears it, and setServerIndex is ignored while it is false.
	 */
	private static volatile boolean secretsEnabled;

	static {
		Client.secretsEnabled = false;
	}


	/**
	 * Index into servers. resetSettings sets 2, which is the production entry at position 2 in the
	 * table built by init.
	 */
	private volatile int serverIndex;

	private volatile String profileName;

	private volatile int supportLevel;

	private volatile int leftSoftKey;

	private volatile int rightSoftKey;

	private volatile int menuKey;

	private volatile int clearKey;

	private volatile int backKey;

	/**
	 * Position i maps to Canvas.KEY_NUM0 + i in getSpecialCode. It must be non-null before any key
	 * is translated, which resetSettings or loadSettings guarantees.
	 */
	private volatile int[] specialCodes;

	private volatile boolean keysReady;

	/**
	 * True after defaults are applied by resetSettings, and false after a stored record loads
	 * successfully.
	 */
	private volatile boolean ready;

	private volatile boolean autoTips;

	private volatile boolean flagW;

	private volatile int language;

	private volatile String userName;

	private volatile String password;

	private volatile boolean fastLogin;

	private volatile boolean registered;

	private volatile String activationCode;

	/**
	 * offsetX holds the screen width and offsetY the height, both taken from the canvas in init.
	 */
	private volatile Coordinates screenInfo;

	private volatile boolean doubleBuffered;

	private volatile boolean repeatEvents;

	private volatile boolean pointerEvents;

	private volatile String configurationName;

	private volatile String localeName;

	private volatile String platformName;

	private volatile String encodingName;

	private volatile String fileConnectionVersion;

	private volatile String fileSeparator;

	private volatile String jarSize;

	private Font titleFont;

	private Font smallFont;

	private Font normalFont;

	private Font largeFont;

	private Font boldFont;

	private Font symbolFont;

	private volatile ServerConfig[] servers = null;

	private volatile HelpTopic[] games = null;

	private volatile MenuEntry[] categories = null;

	private volatile NumberEntry[] stakes = null;

	private volatile Address[] levels = null;

	private volatile SaveRecord advert = null;

	private volatile PlayerStats playerStats = null;

	private volatile PermissionSet config = null;

	private volatile ScoreData settingsExtra = null;

	/**
	 * Guards saveToStore so only one save writes at a time. It is read and written only inside
	 * synchronized(this).
	 */
	private boolean saving = false;

	private static Client instance;

	/**
	 * These three caches hold the game handler classes that initGames loads by name, so each
	 * Class.forName lookup runs once per class load.
	 */
	private static Class mathClass;

	private static Class associationClass;

	private static Class perceptionClass;

	/**
	 * Private, so the only way to build one is createInstance. The version comes from the
	 * MIDlet-Version attribute of the running MIDlet.
	 */
	private Client(GameEngine host) {
		this.screenInfo = new Coordinates();
		this.host = host;
		this.state = 0;
		this.appVersion = host.getMidlet().getAppProperty("MIDlet-Version");
	}

	/**
	 * Returns false without doing anything if init already ran and stop has not reset the state to
	 * 0.
	 */
	public final boolean init() {
		if (state != 0)
			return false;
		// The canvas serves only to measure the screen and to query its buffering, key-repeat and
		// pointer capabilities.
		FullScreenCanvas canvas = new FullScreenCanvas(this);
		this.screenInfo.offsetX = canvas.getWidth();
		this.screenInfo.offsetY = canvas.getHeight();
		this.doubleBuffered = canvas.isDoubleBuffered();
		this.repeatEvents = canvas.hasRepeatEvents();
		this.pointerEvents = canvas.hasPointerEvents();
		// Servers are inserted at fixed positions 0, 1 and 2, and serverIndex refers to these
		// positions. Reordering them changes which server a saved index selects.
		Vector templates = new Vector(8);

		ServerConfig local = new ServerConfig("local server");
		String baseHttp = "http://local.game.example/";
		local.setTitle(baseHttp);
		local.setHomeUrl((new StringBuffer(String.valueOf(baseHttp))).append("terms").toString());
		local.setUpdateUrl((new StringBuffer(String.valueOf(baseHttp))).append("download/packages/").toString());
		local.setGameUrl("socket://localhost:7777");
		local.setRegister((new StringBuffer(String.valueOf(baseHttp))).append("client/register").toString(), null);
		// Each server entry is locked only after all its URLs are set.
		local.lock();
		templates.insertElementAt(local, 0);

		ServerConfig stage = new ServerConfig("staging server");
		String stageHttp = "http://203.0.113.10/dev/";
		stage.setTitle(stageHttp);
		stage.setHomeUrl((new StringBuffer(String.valueOf(stageHttp))).append("terms").toString());
		stage.setUpdateUrl((new StringBuffer(String.valueOf(stageHttp))).append("download/packages/").toString());
		stage.setGameUrl("socket://203.0.113.10:7777");
		stage.setRegister((new StringBuffer(String.valueOf(stageHttp))).append("client/register").toString(), "USERNAME:PASSWORD");
		stage.lock();
		templates.insertElementAt(stage, 1);

		ServerConfig prod = new ServerConfig("production server");
		String prodHttp = "http://game.example/";
		prod.setTitle(prodHttp);
		prod.setHomeUrl((new StringBuffer(String.valueOf(prodHttp))).append("terms").toString());
		prod.setUpdateUrl((new StringBuffer(String.valueOf(prodHttp))).append("download/packages/").toString());
		prod.setGameUrl("socket://server.game.example:7777");
		prod.setRegister((new StringBuffer("https://ssl.")).append("game.example/client/register").toString(), null);
		prod.lock();
		templates.insertElementAt(prod, 2);

		// Copies the vector into an array. A null slot throws Error instead of leaving a hole that
		// getServer would return.
		this.servers = new ServerConfig[templates.size()];
		for (int i = 0; i < templates.size(); i++) {
			ServerConfig current = (ServerConfig)templates.elementAt(i);
			if (current == null) {
				throw new Error();
			}
			this.servers[i] = current;
		}
		templates.setSize(0);

		// Must run after screenInfo is filled, because chooseLogo compares each candidate logo
		// against the measured screen sides.
		this.chooseLogo();

		String property;
		this.configurationName = System.getProperty("microedition.configuration").toLowerCase();
		// A device may leave the locale and the platform undefined: the locale is then empty (the
		// 24-hour clock), the platform null, as its readers expect.
		property = System.getProperty("microedition.locale");
		this.localeName = (property != null) ? property.toLowerCase() : "";

		property = System.getProperty("microedition.platform");
		this.platformName = (property != null) ? property.toLowerCase() : null;
		property = System.getProperty("microedition.encoding");
		this.encodingName = property.toLowerCase();
		this.fileConnectionVersion = System.getProperty("microedition.io.file.FileConnection.version");

		this.fileSeparator = System.getProperty("file.separator");

		// Default that stays in place when the MIDlet-Jar-Size attribute is absent or not a
		// number.
		this.jarSize = "1500KB";

		String jarSizeStr;
		if ((jarSizeStr = this.host.getMidlet().getAppProperty("MIDlet-Jar-Size")) != null) {
			try {
				// Converts bytes to kilobytes and rounds down to a multiple of 100. For example,
				// 1234567 bytes gives 1205, and then 1205 − 5 = 1200, so the result is "1200KB". A
				// parse failure is swallowed and keeps the default.
				int sizeKB = (Integer.parseInt(jarSizeStr) / 1024);
				sizeKB = (sizeKB - (sizeKB % 100));
				this.jarSize = (new StringBuffer(String.valueOf(Integer.toString(sizeKB)))).append("KB").toString();
			} catch (Exception e) {
			}

		}
		// Must come before loading, because loadSettings reads one block per game and checks the
		// stored count against games.length.
		this.initGames();

		boolean loaded = false;
		boolean opened = false;
		RecordStore store = null;
		DataInputStream stream = null;
		try {
			// Opened without create. A missing store throws RecordStoreNotFoundException, which
			// leaves opened false so the defaults are applied.
			store = RecordStore.openRecordStore("zalvedex", false);
			RecordEnumeration records;
			// Only the first record of the enumeration holds settings.
			if ((records = store.enumerateRecords(null, null, true)).hasNextElement()) {
				stream = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
				this.loadSettings(stream);

				opened = true;
				loaded = true;
			}
			// If a further record exists, that next one is deleted so the store drifts back to a
			// single settings record. A failure here is ignored and does not affect the load
			// result.
			try {
				if (records.hasNextElement()) {
					store.deleteRecord(records.nextRecordId());
				}
			} catch (Exception e) {}


		} catch (RecordStoreNotFoundException e2) {
			// no settings stored yet
		} catch (Throwable throwable) {
			// stored settings exist but could not be read
			opened = true;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e3) {
			}
		}
		// Three outcomes. With no store or an empty store, defaults are applied. If a store exists
		// but reading threw, opened is true and loaded false, so the engine is reset and any
		// fields read before the failure stay set. After a clean load, ready is cleared.
		if (!opened) {

			this.resetSettings();
		} else if (!loaded) {
			GameEngine.get().reset();
		} else {
			this.ready = false;
		}
		// Set after settings, so a loaded language takes effect on the text table.
		TextTable.setLanguage(language);

		this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FONT_INPUT_TEXT);
		this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.symbolFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// The sizes scale with the mean of the two screen sides. On a 240×320 screen, base is 280,
		// which gives SMALL_GAP = 2, LINE_GAP = 4, TEXT_GAP = 2, and CORNER_RADIUS = 280/60 = 4.
		// ITEM_HEIGHT is the font height plus 6.
		int base = (screenInfo.offsetX + this.screenInfo.offsetY) / 2;
		Widget.ITEM_GAP = 1;
		Widget.SMALL_GAP = Math.max(base / 100, 1);
		Widget.TEXT_GAP = 2 * Widget.ITEM_GAP;
		Widget.LINE_GAP = 2 * Widget.SMALL_GAP;
		Widget.ITEM_HEIGHT = this.normalFont.getHeight() + Widget.TEXT_GAP + Widget.LINE_GAP;
		Widget.BORDER = 2;
		Widget.CORNER_RADIUS = base / 60;
		Widget.BAR_PADDING = Math.max(base / 100, 1);
		Widget.INSET = this.normalFont.getHeight() / 3;
		Widget.PADDING = 5;
		Widget.MARGIN = 5;
		// Border and corner radius are doubled only after the other metrics are set. On the
		// example above, BORDER ends at 4 and CORNER_RADIUS at 8.
		Widget.BORDER <<= 1;
		Widget.CORNER_RADIUS <<= 1;
		// Every color passes through DisplayUtils.pixelColor or argbPixel before it is stored, so
		// the values are in the display's form.
		Widget.FADE_COLOR = DisplayUtils.pixelColor(-1250068);
		Widget.ITEM_FRAME_COLOR = DisplayUtils.pixelColor(-1250068);
		int pixel;
		Widget.LABEL_COLOR = DisplayUtils.pixelColor(-16777216);
		DisplayUtils.pixelColor(-16777216);
		Widget.MAX_WIDTH = DisplayUtils.pixelColor(-16777216);
		Widget.INPUT_FOCUS_COLOR = DisplayUtils.pixelColor(-46554);
		Widget.EDGE_COLOR = DisplayUtils.argbPixel(-5197648);
		Widget.ITEM_TEXT_COLOR = DisplayUtils.pixelColor(-16777216);
		Widget.ITEM_FOCUS_TEXT_COLOR = DisplayUtils.pixelColor(-1);
		Widget.ITEM_FOCUS_COLOR = DisplayUtils.pixelColor(-8070609);
		Widget.TIMER_BAR_END = DisplayUtils.pixelColor(-10309611);
		Widget.STATUS_BAR_START = DisplayUtils.argbPixel(-12434878);
		Widget.STATUS_BAR_END = DisplayUtils.argbPixel(-15987700);
		Widget.BAR_COLOR = DisplayUtils.argbPixel(-12474432);
		Widget.BAR_DARK_COLOR = DisplayUtils.argbPixel(-16027770);
		Widget.FILL_COLOR = DisplayUtils.argbPixel(-586453114);
		Widget.BORDER_COLOR = DisplayUtils.argbPixel(-578242864);
		Widget.HIGHLIGHT = DisplayUtils.pixelColor(-1);
		Widget.SHADOW = DisplayUtils.pixelColor(-1);
		Widget.TEXT_COLOR = DisplayUtils.pixelColor(-8070609);
		Widget.DISABLED_COLOR = DisplayUtils.pixelColor(-11362299);
		Widget.ACCENT = DisplayUtils.pixelColor(-1);
		Widget.BACKGROUND = DisplayUtils.pixelColor(-1);
		Widget.FOREGROUND = DisplayUtils.argbPixel(-8070609);
		Widget.PRESSED_END = DisplayUtils.argbPixel(-11362299);
		// The cursor colors derive from BAR_COLOR and BAR_DARK_COLOR, so these lines must stay
		// after those two assignments.
		Widget.CURSOR_START = DisplayUtils.pixelColor(InputCanvas.tintColor(Widget.BAR_COLOR, 2236962));
		Widget.CURSOR_END = DisplayUtils.pixelColor(InputCanvas.tintColor(Widget.BAR_DARK_COLOR, 2236962));
		Widget.ITEM_FILL_COLOR = DisplayUtils.pixelColor(-1);
		Widget.INPUT_FRAME_COLOR = DisplayUtils.pixelColor(-16744249);
		Widget.INPUT_INNER_COLOR = DisplayUtils.pixelColor(-1148668208);
		Widget.MESSAGE_START = DisplayUtils.pixelColor(-16027770);
		Widget.MESSAGE_END = DisplayUtils.pixelColor(-12474432);
		// Slot 0 of the text color table reuses the label color, and slots 1 to 3 get their own
		// converted colors.
		Widget.TEXT_COLORS[0] = Widget.LABEL_COLOR;
		pixel = DisplayUtils.pixelColor(-65536);
		Widget.TEXT_COLORS[1] = pixel;
		pixel = DisplayUtils.pixelColor(-16711936);
		Widget.TEXT_COLORS[2] = pixel;
		pixel = DisplayUtils.pixelColor(-16776961);
		Widget.TEXT_COLORS[3] = pixel;
		// The remaining tables are built last, and state becomes 2 only after everything above has
		// succeeded.
		this.initCategories();

		this.initStakes();
		this.initLevels();
		this.state = 2;
		return true;
	}

	public static boolean isSecretsEnabled() {
		return Client.secretsEnabled;
	}

	/**
	 * Needs init to have filled servers. It indexes with whatever serverIndex holds, including a
	 * value read from storage.
	 */
	public final ServerConfig getCurrentServer() {
		return servers[serverIndex];
	}

	public final int getServerIndex() {
		return serverIndex;
	}

	public final ServerConfig getServer(int index) {
		return servers[index];
	}

	public final int getServerCount() {
		return servers.length;
	}

	/**
	 * Case-insensitive match against "!secrets", so "!SECRETS" also flips the flag. Each match
	 * toggles it, so entering the name twice turns it back off.
	 */
	public static boolean toggleSecrets(String name) {
		if ("!secrets".compareTo(name.toLowerCase()) == 0) {
			Client.secretsEnabled = !Client.secretsEnabled;
			return true;
		}
		return false;
	}

	/**
	 * Silently ignored unless secrets are enabled, so normal users stay on the index set by
	 * defaults or storage.
	 */
	public final void setServerIndex(int index) {
		if (!Client.secretsEnabled) {
			return;
		}
		if (index < 0) {
			if (index >= servers.length) {
				throw new Error();
			}
		}
		this.serverIndex = index;
	}

	/**
	 * Writes settings synchronously on the calling thread before marking the client stopped. A
	 * second call returns at once.
	 */
	public final void stop() {
		if (state == 0) {
			return;
		}
		saveToStore();
		state = 0;
	}

	/**
	 * The five fixed keys map to 200–204 and are checked in this order, so if two fields share a
	 * code the earlier one wins. A code stored at specialCodes[3] maps to KEY_NUM3, and any
	 * unmatched code is returned unchanged.
	 */
	public final int getSpecialCode(int keyCode) {
		if (keyCode == leftSoftKey)
			return 200;

		if (keyCode == rightSoftKey)
			return 201;

		if (keyCode == menuKey)
			return 202;

		if (keyCode == clearKey)
			return 203;

		if (keyCode == backKey) {
			return 204;
		}
		for (int i = 0; i < specialCodes.length; i++) {
			if (specialCodes[i] == keyCode)
				return Canvas.KEY_NUM0 + i;
		}
		return keyCode;
	}

	/**
	 * The three games are added in a fixed order: math, association, perception. loadSettings
	 * reads per-game data back by position, so this order must match what was saved.
	 */
	private void initGames() {
		Vector list = new Vector(16);
		Class cls = mathClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.RewardScreen");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			mathClass = cls;
		}
		// Each topic keeps its name and handler class. getGameByName and getGameByClass search on
		// these.
		HelpTopic math = new HelpTopic("math", cls);

		math.setTitle("Math");
		math.setMessageId(216);
		math.setBodyId(217);
		math.lock();
		list.addElement(math);

		cls = associationClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.GameScreen3");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			associationClass = cls;
		}
		HelpTopic association = new HelpTopic("association", cls);

		association.setTitle("Association");
		association.setMessageId(218);
		association.setBodyId(219);
		association.lock();
		list.addElement(association);

		cls = perceptionClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.GameScreen2");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			perceptionClass = cls;
		}
		HelpTopic perception = new HelpTopic("perception", cls);

		perception.setTitle("Perception");
		perception.setMessageId(220);
		perception.setBodyId(221);
		perception.lock();
		list.addElement(perception);

		games = new HelpTopic[list.size()];
		for (int i = 0; i < list.size(); i++) {
			games[i] = (HelpTopic)list.elementAt(i);
		}
		list.setSize(0);
	}

	/**
	 * Builds four categories with types 1 to 4, which getLevelOf matches against a rival item. The
	 * vector size passed in is only an initial capacity.
	 */
	private void initCategories() {
		Vector list = new Vector(InputValidator.policies.length);
		MenuEntry duel = new MenuEntry((byte)1);
		duel.setLabelId(222);
		duel.setHintId(226);
		duel.setValueId(227);
		duel.setRows(4);
		duel.setCols(4);
		duel.validate();
		list.addElement(duel);

		MenuEntry tenPlayers = new MenuEntry((byte)2);
		tenPlayers.setLabelId(223);
		tenPlayers.setHintId(232);
		tenPlayers.setValueId(233);
		tenPlayers.setRows(5);
		tenPlayers.setCols(13);
		tenPlayers.validate();
		list.addElement(tenPlayers);

		MenuEntry fiveMinutes = new MenuEntry((byte)3);
		fiveMinutes.setLabelId(224);
		fiveMinutes.setHintId(230);
		fiveMinutes.setValueId(231);
		fiveMinutes.setRows(6);
		fiveMinutes.setCols(14);
		fiveMinutes.validate();
		list.addElement(fiveMinutes);

		MenuEntry oneHour = new MenuEntry((byte)4);
		oneHour.setLabelId(225);
		oneHour.setHintId(228);
		oneHour.setValueId(229);
		oneHour.setRows(7);
		oneHour.setCols(15);
		oneHour.validate();
		list.addElement(oneHour);

		categories = new MenuEntry[list.size()];
		for (int i = 0; i < list.size(); i++) {
			categories[i] = (MenuEntry)list.elementAt(i);
		}
		list.setSize(0);
	}

	/**
	 * Builds four stakes with types 0 to 3, which getStakeByType looks up. Only the first entry
	 * uses the clearSymbol calls, while the others set both symbols.
	 */
	private void initStakes() {
		Vector list = new Vector(InputValidator.levelHours.length);
		NumberEntry fun = new NumberEntry((byte)0);
		fun.clearSymbolA(287);
		fun.clearSymbolB(286);
		fun.setWidth(11);
		fun.setHeight(11);
		fun.validate();
		list.addElement(fun);

		NumberEntry wimp = new NumberEntry((byte)1);
		wimp.setSymbolA(84);
		wimp.setSymbolB(87);
		wimp.setWidth(8);
		wimp.setHeight(8);
		wimp.validate();
		list.addElement(wimp);

		NumberEntry macho = new NumberEntry((byte)2);
		macho.setSymbolA(85);
		macho.setSymbolB(88);
		macho.setWidth(9);
		macho.setHeight(9);
		macho.validate();
		list.addElement(macho);

		NumberEntry vip = new NumberEntry((byte)3);
		vip.setSymbolA(86);
		vip.setSymbolB(89);
		vip.setWidth(10);
		vip.setHeight(10);
		vip.validate();
		list.addElement(vip);
		stakes = new NumberEntry[list.size()];
		if (stakes.length != list.size()) {
			throw new Error();
		}
		for (int i = 0; i < list.size(); i++) {
			stakes[i] = (NumberEntry)list.elementAt(i);
		}
		list.setSize(0);
	}

	/**
	 * Builds two levels with kinds 1 and 2, which getLevelOf matches against a rival mode other
	 * than 0 or 1.
	 */
	private void initLevels() {
		Vector entries = new Vector();
		Address quickGame = new Address((byte)1);
		quickGame.setTitleIndex(197);
		quickGame.setBodyIndex(200);
		quickGame.setLength(0);
		quickGame.setOffset(0);
		quickGame.validate();
		entries.addElement(quickGame);

		Address challenge = new Address((byte)2);
		challenge.setTitleIndex(198);
		challenge.setBodyIndex(199);
		challenge.setLength(1);
		challenge.setOffset(1);
		challenge.validate();
		entries.addElement(challenge);

		levels = new Address[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			levels[i] = (Address)entries.elementAt(i);
		}
		entries.setSize(0);
	}

	/**
	 * Restores defaults from DeviceProfile, clears the account through clearState, and enables
	 * every game. getGameByName returns null for an unknown name, so the names here must match
	 * those used in initGames, and initGames must have run first.
	 */
	public final void resetSettings() {
		Client.secretsEnabled = false;
		this.serverIndex = 2;
		DeviceProfile profile = DeviceProfile.getInstance();
		this.profileName = profile.platform;
		this.supportLevel = profile.supportLevel;
		this.leftSoftKey = profile.leftSoftKey;
		this.rightSoftKey = profile.rightSoftKey;
		this.menuKey = profile.menuKey;
		this.clearKey = profile.clearKey;
		this.backKey = profile.backKey;
		// The array reference is shared with the profile rather than copied, so changes to either
		// array are seen through both.
		this.specialCodes = profile.blackBerryKeys;
		this.keysReady = profile.keysReady;
		this.language = 0;
		this.ready = true;
		this.autoTips = false;
		this.flagW = false;
		this.clearState();

			this.getGameByName("math").enable();

			this.getGameByName("association").enable();

			this.getGameByName("perception").enable();

	}

	/**
	 * Resets the account to an empty user with fast login on and not registered. Stats and
	 * permissions become fresh objects and the advert is dropped.
	 */
	public final void clearState() {
		this.userName = "";
		this.password = "";
		this.activationCode = "";
		this.fastLogin = true;
		this.registered = false;
		this.playerStats = new PlayerStats();
		this.config = new PermissionSet();
		this.advert = null;
	}

	/**
	 * Writes the record layout that loadSettings reads back in exactly the same order. A field
	 * added here must be added there at the same position, because a mismatch shifts every later
	 * read.
	 */
	private void saveSettings(DataOutputStream out) throws IOException {
		out.writeUTF("1.10");

		out.writeUTF(profileName);
		out.writeInt(supportLevel);

		out.writeInt(leftSoftKey);
		out.writeInt(rightSoftKey);
		out.writeInt(menuKey);
		out.writeInt(clearKey);
		out.writeInt(backKey);

		out.writeInt(specialCodes.length);
		for (int i = 0; i < specialCodes.length; i++) {
			out.writeInt(specialCodes[i]);
		}
		out.writeBoolean(keysReady);
		out.writeBoolean(Client.secretsEnabled);
		out.writeInt(serverIndex);
		out.writeInt(language);

		out.writeUTF(userName);
		out.writeUTF(activationCode);
		// The password is stored Base64-encoded with an int length prefix, using the platform
		// default charset for getBytes.
		byte[] passData = Base64.encode(password.getBytes());
		out.writeInt(passData.length);
		out.write(passData);

		out.writeBoolean(fastLogin);
		out.writeBoolean(autoTips);
		out.writeBoolean(flagW);
		out.writeBoolean(registered);

		// The boolean tells the reader whether an advert block follows.
		boolean hasAdvert = this.advert != null;
		out.writeBoolean(hasAdvert);
		if (hasAdvert) {
			this.advert.write(out);
		}
		this.playerStats.write(out);
		this.config.write(out);

		// The game count is written first, and loadSettings rejects the record when it differs
		// from the current number of games.
		int gameCount = (this.games != null) ? this.games.length : 0;
		out.writeInt(gameCount);
		for (int i = 0; i < gameCount; i++) {
			this.games[i].write(out);
		}
		out.flush();
	}

	/**
	 * Any IOException here reaches init, which treats it as an unreadable record and resets the
	 * engine. Fields are assigned as they are read, so a failure midway leaves the earlier ones
	 * overwritten.
	 */
	private void loadSettings(DataInputStream in) throws IOException {
		String version;
		// Version check. A record written with any other version string is rejected before
		// anything is assigned.
		if ((version = in.readUTF()).compareTo("1.10") != 0) {
			throw new IOException((new StringBuffer("settings versions in file and current are different; file: ")).append(version).append(", current: ").append("1.10").toString());
		}

		this.profileName = in.readUTF();
		this.supportLevel = in.readInt();

		this.leftSoftKey = in.readInt();
		this.rightSoftKey = in.readInt();
		this.menuKey = in.readInt();
		this.clearKey = in.readInt();
		this.backKey = in.readInt();
		int codeCount = in.readInt();
		this.specialCodes = new int[codeCount];
		for (int i = 0; i < specialCodes.length; i++) {
			specialCodes[i] = in.readInt();
		}
		this.keysReady = in.readBoolean();
		Client.secretsEnabled = in.readBoolean();
		this.serverIndex = in.readInt();
		this.language = in.readInt();

		this.userName = in.readUTF();
		this.activationCode = in.readUTF();
		int passLength = in.readInt();
		byte[] passData = new byte[passLength];
		in.readFully(passData);
		this.password = new String(Base64.decode(passData));

		this.fastLogin = in.readBoolean();
		this.autoTips = in.readBoolean();
		this.flagW = in.readBoolean();
		this.registered = in.readBoolean();
		boolean hasAdvert = in.readBoolean();
		// A failure while parsing the advert, stats or permissions falls back to null or a fresh
		// object instead of aborting the whole load.
		if (hasAdvert) {
			try {
				this.advert = new SaveRecord(in);
			} catch (IOException e) {
				this.advert = null;
			}
		}
		try {
			this.playerStats = new PlayerStats(in);
		} catch (IOException e) {
			this.playerStats = new PlayerStats();
		}
		try {
			this.config = new PermissionSet(in);
		} catch (IOException e) {
			this.config = new PermissionSet();
		}
		int persistGamesNum = in.readInt();

		// The games array from initGames must have the same length as the stored count, and each
		// game then reads its own block by position.
		if (this.games.length != persistGamesNum) {
			throw new IOException("persistGamesNum != real games num!");
		}
		for (int i = 0; i < persistGamesNum; i++) {
			this.games[i].read(in);
		}
	}

	/**
	 * Each call starts a new thread running a RefreshTask over this client. The caller does not
	 * wait for it.
	 */
	private void scheduleSave(boolean flag) {
		Thread scheduler = new Thread(new RefreshTask(this));
		scheduler.start();
	}

	/**
	 * Waits in 10 ms sleeps until no other save holds the flag, then serializes settings into the
	 * single record. Any failure is handed to the engine as an ErrorReporter task.
	 */
	public final void saveToStore() {
		RecordStore store = null;
		DataOutputStream stream = null;
		try {
			boolean waiting = true;
			while (waiting) {
				synchronized (this) {
					if (!this.saving) {
						this.saving = true;
						waiting = false;
					}

				}

				if (waiting) {
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {}

				}
			}
			// Created if absent, with authorization mode 0 and writable false.
			store = RecordStore.openRecordStore("zalvedex", true, 0, false);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			stream = new DataOutputStream(buffer);
			saveSettings(stream);
			byte[] data = buffer.toByteArray();

			RecordEnumeration enumeration;
			// An empty store gets a new record. Otherwise the first record found is overwritten,
			// keeping one settings record.
			int total = (enumeration = store.enumerateRecords(null, null, true)).numRecords();
			if (total <= 0) {
				store.addRecord(data, 0, data.length);
			}
			else if (enumeration.hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				store.setRecord(recordId, data, 0, data.length);
			}

			// Returning here still runs the finally block, which closes the stream and the store
			// and releases the saving flag.
			return;
		} catch (Throwable e) {
			GameEngine.get().postTask(new ErrorReporter(this, e));
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {}
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e1) {}
			finally {
				// Cleared in the innermost finally, so the flag is released even when closing the
				// store throws.
				synchronized (this) {
					this.saving = false;
				}
			}
		}
	}

	public final ResolutionOption getScreenSize() {
		return logoSize;
	}

	public final boolean isLogoFitting() {
		return logoFits;
	}

	// Picks the largest bundled logo; stops at the first one that fits the screen.
	private void chooseLogo() {
		// Runs once. After a size has been chosen, later calls return at once.
		if (logoSize != null) {
			return;
		}
		for (int i = 0; i < screenSizes.length; i++) {
			ResolutionOption res = screenSizes[i];
			StringBuffer path = new StringBuffer();
			// A logo counts as bundled when its resource stream opens. The stream is closed at
			// once, and getInstance must already return this client.
			ImageCache.buildPath(path, "engine", "logo", res);

			InputStream is = null;
			try {
				is = getInstance().getClass().getResourceAsStream(path.toString());
			} catch (Exception e) {

			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e2) {}
			}
			if (is == null)
				continue;
			// Every bundled candidate overwrites logoSize, so if none fits, the smallest bundled
			// one is kept with logoFits false. The shorter screen side is compared to res.min and
			// the longer to res.max, so a landscape 320×240 screen compares the same as 240×320.
			logoSize = res;
			int major = screenInfo.offsetX;
			int minor = screenInfo.offsetY;

			int minVal = Math.min(major, minor);
			int maxVal = Math.max(major, minor);
			if ((minVal >= res.min) && (maxVal >= res.max)) {
				logoFits = true;
				return;
			}
		}
	}

	/**
	 * Saves only when the index actually changes. It does not update TextTable.
	 */
	public final void setLanguage(int index) {
		boolean changed = (index != language);

		if (changed) {
			this.language = index;
			scheduleSave(true);
		}
	}

	/**
	 * Compared by reference, so a distinct String with the same text still counts as a change and
	 * clears registered. No save is scheduled here.
	 */
	public final void setCredentials(String user, String pass) {
		synchronized (this) {
			if ((user != userName) || (pass != password)) {
				this.userName = user;
				this.password = pass;
				this.registered = false;
			}
		}
	}

	/**
	 * The first time registration is set with no activation code, the user name is taken as the
	 * code. A save is scheduled on every call.
	 */
	public final void setRegistered(boolean value) {
		this.registered = value;

		if (value && ((activationCode == null) || (activationCode.length() <= 0))) {
			this.activationCode = userName;
		}
		scheduleSave(true);
	}

	/**
	 * False for a null code as well as an empty one.
	 */
	public final boolean hasActivationCode() {
		if ((activationCode != null) && (activationCode.length() > 0)) {
			return true;
		}
		return false;
	}

	public final boolean isRegistered() {
		return registered;
	}

	public final void setFastLogin(boolean state) {
		this.fastLogin = state;
	}

	public final String getUserName() {
		return userName;
	}

	public final String getActivationCode() {
		return activationCode;
	}

	public final String getPassword() {
		return password;
	}

	public final boolean isFastLogin() {
		return fastLogin;
	}

	public final SaveRecord getAdvert() {
		return advert;
	}

	public final int getState() {
		return state;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void setAutoTips(boolean flag) {
		this.autoTips = flag;
	}

	public final boolean isAutoTips() {
		return autoTips;
	}

	/**
	 * The XOR is true only when the new value differs, so an unchanged flag does not trigger a
	 * save.
	 */
	public final void setFlagW(boolean flag) {
		boolean changed = (flag ^ flagW);

		if (changed) {
			this.flagW = flag;
			scheduleSave(true);
		}
	}

	public final boolean isFlagW() {
		return flagW;
	}

	public final boolean hasPointerEvents() {
		return pointerEvents;
	}

	public final int getWidth() {
		return screenInfo.offsetX;
	}

	public final int getHeight() {
		return screenInfo.offsetY;
	}

	/**
	 * These two return the screen's shorter and longer sides regardless of orientation.
	 */
	public final int getMinSide() {
		return Math.min(screenInfo.offsetX, screenInfo.offsetY);
	}

	public final int getMaxSide() {
		return Math.max(screenInfo.offsetX, screenInfo.offsetY);
	}

	public final String getConfigurationName() {
		return configurationName;
	}

	public final String getLocaleName() {
		return localeName;
	}

	public final String getPlatformName() {
		return platformName;
	}

	public final String getJarSize() {
		return jarSize;
	}

	public final Font getTitleFont() {
		return titleFont;
	}

	public final Font getSmallFont() {
		return smallFont;
	}

	public final Font getNormalFont() {
		return normalFont;
	}

	public final Font getLargeFont() {
		return largeFont;
	}

	public final Font getBoldFont() {
		return boldFont;
	}

	public final Font getSymbolFont() {
		return symbolFont;
	}

	public final String getProfileName() {
		return profileName;
	}

	public final int getSupportLevel() {
		return supportLevel;
	}

	/**
	 * Exact, case-sensitive match. A null name throws, because compareTo is called on it.
	 */
	public final boolean isProfile(String name) {
		return name.compareTo(profileName) == 0;
	}

	public final boolean isKeysReady() {
		return keysReady;
	}

	public final PlayerStats getPlayerStats() {
		return playerStats;
	}

	public final PermissionSet getConfig() {
		return config;
	}

	public final ScoreData getSettingsExtra() {
		return settingsExtra;
	}

	public final HelpTopic[] getGames() {
		return games;
	}

	public final MenuEntry[] getCategories() {
		return categories;
	}

	public final NumberEntry[] getStakes() {
		return stakes;
	}

	public final Address[] getLevels() {
		return levels;
	}

	public final void setPlayerStats(PlayerStats newStats) {
		this.playerStats = newStats;
		// kept in the settings record, so the account's stats show again after a restart
		scheduleSave(true);
		// Only a StatsScreen on top of the stack is asked to refresh. Other screens pick up the
		// new stats when they next read them.
		ScreenManager stack = host.getScreens();
		Screen top;
		if ((top = stack.getCurrent()) instanceof StatsScreen) {
			((StatsScreen)top).requestRefresh();
		}
	}

	/**
	 * Unlike setPlayerStats, this schedules no save, and only an OptionListScreen on top is
	 * refreshed.
	 */
	public final void setConfig(PermissionSet config) {
		this.config = config;
		ScreenManager stack = host.getScreens();
		Screen top;
		if ((top = stack.getCurrent()) != null && (top instanceof OptionListScreen)) {
			((OptionListScreen)top).requestRefresh();
		}
	}

	public final void setAdvert(SaveRecord data) {
		advert = data;
	}

	public final void setSettingsExtra(ScoreData data) {
		this.settingsExtra = data;
	}

	/**
	 * Matches the handler class by identity and returns null when no game uses it.
	 */
	public final HelpTopic getGameByClass(Class cls) {
		for (int i = 0; i < games.length; i++) {
			if (games[i].getHandlerClass() == cls) {
				return games[i];
			}
		}
		return null;
	}

	public final HelpTopic getGameByName(String name) {
		for (int i = 0; i < games.length; i++) {
			if (games[i].getName().equals(name)) {
				return games[i];
			}
		}
		return null;
	}

	public final NumberEntry getStakeByType(byte type) {
		for (int i = 0; i < stakes.length; i++) {
			if (stakes[i].getType() == type) {
				return stakes[i];
			}
		}
		return null;
	}

	/**
	 * Mode 1 returns the category whose type equals the rival item. Mode 0 returns null. Any other
	 * mode returns the level of that kind, so mode 2 gives the second level. An unmatched type or
	 * kind also yields null.
	 */
	public final Labeled getLevelOf(RivalRecord record) {
		if (record.getRivalMode() == 1) {
			byte type = record.getRivalItem();

			for (int i = 0; i < categories.length; i++) {
				if (categories[i].getType() == type) {
					return categories[i];
				}
			}
		}
		else if (record.getRivalMode() != 0) {
			byte kind = record.getRivalMode();

			for (int i = 0; i < levels.length; i++) {
				if (levels[i].getKind() == kind) {
					return levels[i];
				}
			}
		}
		return null;
	}

	/**
	 * A second call throws Error, so exactly one instance exists per run, and getInstance throws
	 * Error until this has been called.
	 */
	public static Client createInstance(GameEngine host) {
		if (instance != null) {
			throw new Error();
		}
		return instance = new Client(host);
	}

	public static Client getInstance() {
		if (instance == null) {
			throw new Error();
		}
		return instance;
	}
}
