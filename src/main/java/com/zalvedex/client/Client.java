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
import javax.microedition.midlet.MIDlet;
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
		storeKey = (new StringBuffer(String.valueOf(b))).append("_").append(Client.profileTag).toString();
	}

	public static final String jadFileName = "Zalvedex.jad";

	private volatile ResolutionOption logoSize = null;

	private volatile boolean logoFits = false;

	public final String appVersion;

	private volatile int state;

	private GameEngine host;

	private static volatile boolean secretsEnabled;

	static {
		Client.secretsEnabled = false;
	}


	private volatile int serverIndex;

	private volatile String profileName;

	private volatile int profileVersion;

	private volatile int code200;

	private volatile int code201;

	private volatile int code202;

	private volatile int code203;

	private volatile int code204;

	private volatile int[] specialCodes;

	private volatile boolean pointerFlag;

	private volatile boolean ready;

	private volatile boolean flagV;

	private volatile boolean flagW;

	private volatile int displayOffset;

	private volatile String userName;

	private volatile String password;

	private volatile boolean active;

	private volatile boolean registered;

	private volatile String activationCode;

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

	private volatile NumberEntry[] perceptions = null;

	private volatile Address[] levels = null;

	private volatile SaveRecord credentials = null;

	private volatile PlayerStats theme = null;

	private volatile PermissionSet config = null;

	private volatile ScoreData settingsExtra = null;

	private boolean saving = false;

	private static Client instance;

	private static Class gameClass;

	private static Class associationClass;

	private static Class perceptionClass;

	private Client(GameEngine host) {
		this.screenInfo = new Coordinates();
		this.host = host;
		this.state = 0;
		this.appVersion = ((MIDlet)host.getMidlet()).getAppProperty("MIDlet-Version");
	}

	public final boolean init() {
		if (state != 0)
			return false;
		FullScreenCanvas canvas = new FullScreenCanvas(this);
		this.screenInfo.offsetX = canvas.getWidth();
		this.screenInfo.offsetY = canvas.getHeight();
		this.doubleBuffered = canvas.isDoubleBuffered();
		this.repeatEvents = canvas.hasRepeatEvents();
		this.pointerEvents = canvas.hasPointerEvents();
		Client self = this;
		Vector templates = new Vector(8);

		ServerConfig local = new ServerConfig("local server");
		String baseHttp = "http://local.game.example/";
		local.setTitle(baseHttp);
		local.setHomeUrl((new StringBuffer(String.valueOf(baseHttp))).append("terms").toString());
		local.setUpdateUrl((new StringBuffer(String.valueOf(baseHttp))).append("download/packages/").toString());
		local.setGameUrl("socket://localhost:7777");
		local.setRegister((new StringBuffer(String.valueOf(baseHttp))).append("client/register").toString(), null);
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

		self.servers = new ServerConfig[templates.size()];
		for (int i = 0; i < templates.size(); i++) {
			ServerConfig current = (ServerConfig)templates.elementAt(i);
			if (current == null) {
				throw new Error();
			}
			self.servers[i] = current;
		}
		templates.setSize(0);

		this.chooseLogo();

		Client self1 = this;
		String property;
		self1.configurationName = System.getProperty("microedition.configuration").toLowerCase();
		// A device may leave the locale and the platform undefined: the locale is then empty (the
		// 24-hour clock), the platform null, as its readers expect.
		property = System.getProperty("microedition.locale");
		self1.localeName = (property != null) ? property.toLowerCase() : "";

		property = System.getProperty("microedition.platform");
		self1.platformName = (property != null) ? property.toLowerCase() : null;
		property = System.getProperty("microedition.encoding");
		self1.encodingName = property.toLowerCase();
		self1.fileConnectionVersion = System.getProperty("microedition.io.file.FileConnection.version");

		self1.fileSeparator = System.getProperty("file.separator");

		String defaultJarSize = "1500KB";
		self1.jarSize = defaultJarSize;

		ZalvedexMidlet game;
		String jarSizeStr;
		if ((jarSizeStr = ((MIDlet)(game = self1.host.getMidlet())).getAppProperty("MIDlet-Jar-Size")) != null) {
			try {
				int sizeKB = (Integer.parseInt(jarSizeStr) / 1024);
				sizeKB = (sizeKB - (sizeKB % 100));
				self1.jarSize = (new StringBuffer(String.valueOf(Integer.toString(sizeKB)))).append("KB").toString();
			} catch (Exception e) {
			}

		}
		self1.initGames();

		Client settings = this;
		boolean loaded = false;
		boolean opened = false;
		RecordStore store = null;
		DataInputStream stream = null;
		try {
			store = RecordStore.openRecordStore("zalvedex", false);
			RecordEnumeration records;
			if ((records = store.enumerateRecords(null, null, true)).hasNextElement()) {
				stream = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
				settings.loadSettings(stream);

				opened = true;
				loaded = true;
			}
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
		if (!opened) {

			settings.resetSettings();
		} else if (!loaded) {
			GameEngine.get().reset();
		} else {
			settings.ready = false;
		}
		TextTable.setLanguage(displayOffset);

		Client self2 = this;
		self2.titleFont = Font.getFont(64, 0, 8);
		self2.smallFont = Font.getFont(64, 1, 0);
		self2.normalFont = Font.getFont(64, 0, 0);
		Font.getFont(1);
		self2.largeFont = Font.getFont(64, 1, 8);
		self2.boldFont = Font.getFont(64, 1, 8);
		self2.symbolFont = Font.getFont(64, 1, 8);

		Client self3 = this;
		int base = (screenInfo.offsetX + self3.screenInfo.offsetY) / 2;
		Widget.ITEM_HEIGHT = 1;
		Widget.SMALL_GAP = Math.max(base / 100, 1);
		Widget.TEXT_GAP = 2 * Widget.ITEM_HEIGHT;
		Widget.LINE_GAP = 2 * Widget.SMALL_GAP;
		Widget.ITEM_GAP = self3.normalFont.getHeight() + Widget.TEXT_GAP + Widget.LINE_GAP;
		Widget.BORDER = 2;
		Widget.CORNER_RADIUS = base / 60;
		Widget.TEXT_SIZE = Math.max(base / 100, 1);
		Widget.ICON_SIZE = self3.normalFont.getHeight() / 3;
		Widget.PADDING = 5;
		Widget.MARGIN = 5;
		Widget.BORDER <<= 1;
		Widget.CORNER_RADIUS <<= 1;
		Widget.SCROLL_STEP = DisplayUtils.pixelColor(-1250068);
		Widget.MIN_WIDTH = DisplayUtils.pixelColor(-1250068);
		int pixel;
		Widget.MIN_HEIGHT = DisplayUtils.pixelColor(-16777216);
		DisplayUtils.pixelColor(-16777216);
		Widget.MAX_WIDTH = DisplayUtils.pixelColor(-16777216);
		Widget.MAX_HEIGHT = DisplayUtils.pixelColor(-46554);
		Widget.ANCHOR_BOTTOM = DisplayUtils.argbPixel(-5197648);
		Widget.BAR_WIDTH = DisplayUtils.pixelColor(-16777216);
		Widget.BAR_HEIGHT = DisplayUtils.pixelColor(-1);
		Widget.FONT_ID = DisplayUtils.pixelColor(-8070609);
		Widget.FONT_SMALL = DisplayUtils.pixelColor(-10309611);
		Widget.ANCHOR_LEFT = DisplayUtils.argbPixel(-12434878);
		Widget.ANCHOR_CENTER = DisplayUtils.argbPixel(-15987700);
		Widget.ANCHOR_RIGHT = DisplayUtils.argbPixel(-12474432);
		Widget.ANCHOR_TOP = DisplayUtils.argbPixel(-16027770);
		Widget.FILL_COLOR = DisplayUtils.argbPixel(-586453114);
		Widget.BORDER_COLOR = DisplayUtils.argbPixel(-578242864);
		Widget.HIGHLIGHT = DisplayUtils.pixelColor(-1);
		Widget.SHADOW = DisplayUtils.pixelColor(-1);
		Widget.TEXT_COLOR = DisplayUtils.pixelColor(-8070609);
		Widget.DISABLED_COLOR = DisplayUtils.pixelColor(-11362299);
		Widget.ACCENT = DisplayUtils.pixelColor(-1);
		Widget.BACKGROUND = DisplayUtils.pixelColor(-1);
		Widget.FOREGROUND = DisplayUtils.argbPixel(-8070609);
		Widget.ALPHA = DisplayUtils.argbPixel(-11362299);
		Widget.TIMING = DisplayUtils.pixelColor(InputCanvas.tintColor(Widget.ANCHOR_RIGHT, 2236962));
		Widget.DURATION = DisplayUtils.pixelColor(InputCanvas.tintColor(Widget.ANCHOR_TOP, 2236962));
		Widget.SPEED = DisplayUtils.pixelColor(-1);
		Widget.STEPS = DisplayUtils.pixelColor(-16744249);
		Widget.OFFSET_X = DisplayUtils.pixelColor(-1148668208);
		Widget.OFFSET_Y = DisplayUtils.pixelColor(-16027770);
		Widget.DEFAULT_FLAGS = DisplayUtils.pixelColor(-12474432);
		Widget.SCRATCH[0] = Widget.MIN_HEIGHT;
		pixel = DisplayUtils.pixelColor(-65536);
		Widget.SCRATCH[1] = pixel;
		pixel = DisplayUtils.pixelColor(-16711936);
		Widget.SCRATCH[2] = pixel;
		pixel = DisplayUtils.pixelColor(-16776961);
		Widget.SCRATCH[3] = pixel;
		self3.initCategories();

		self3.initPerceptions();
		self3.initLevels();
		self3.state = 2;
		return true;
	}

	public static boolean isSecretsEnabled() {
		return Client.secretsEnabled;
	}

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

	public static boolean toggleSecrets(String name) {
		if ("!secrets".compareTo(name.toLowerCase()) == 0) {
			Client.secretsEnabled = !Client.secretsEnabled;
			return true;
		}
		return false;
	}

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

	public final void stop() {
		if (state == 0) {
			return;
		}
		saveToStore();
		state = 0;
	}

	public final int getSpecialCode(int keyCode) {
		if (keyCode == code200)
			return 200;

		if (keyCode == code201)
			return 201;

		if (keyCode == code202)
			return 202;

		if (keyCode == code203)
			return 203;

		if (keyCode == code204) {
			return 204;
		}
		for (int i = 0; i < specialCodes.length; i++) {
			if (specialCodes[i] == keyCode)
				return 48 + i;
		}
		return keyCode;
	}

	private void initGames() {
		Vector list = new Vector(16);
		Class cls = gameClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.RewardScreen");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			gameClass = cls;
		}
		HelpTopic entry = new HelpTopic("math", cls);

		entry.setTitle("Math");
		entry.setMessageId(216);
		entry.setBodyId(217);
		entry.lock();
		list.addElement(entry);

		cls = associationClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.GameScreen3");
			} catch (ClassNotFoundException e2) {
				throw new NoClassDefFoundError(e2.getMessage());
			}
			associationClass = cls;
		}
		HelpTopic entry2 = new HelpTopic("association", cls);

		entry2.setTitle("Association");
		entry2.setMessageId(218);
		entry2.setBodyId(219);
		entry2.lock();
		list.addElement(entry2);

		cls = perceptionClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.GameScreen2");
			} catch (ClassNotFoundException e3) {
				throw new NoClassDefFoundError(e3.getMessage());
			}
			perceptionClass = cls;
		}
		HelpTopic entry3 = new HelpTopic("perception", cls);

		entry3.setTitle("Perception");
		entry3.setMessageId(220);
		entry3.setBodyId(221);
		entry3.lock();
		list.addElement(entry3);

		games = new HelpTopic[list.size()];
		for (int i = 0; i < list.size(); i++) {
			games[i] = (HelpTopic)list.elementAt(i);
		}
		list.setSize(0);
	}

	private void initCategories() {
		Vector list = new Vector(InputValidator.policies.length);
		MenuEntry cat1 = new MenuEntry((byte)1);
		cat1.setLabelId(222);
		cat1.setHintId(226);
		cat1.setValueId(227);
		cat1.setRows(4);
		cat1.setCols(4);
		cat1.validate();
		list.addElement(cat1);

		MenuEntry cat2 = new MenuEntry((byte)2);
		cat2.setLabelId(223);
		cat2.setHintId(232);
		cat2.setValueId(233);
		cat2.setRows(5);
		cat2.setCols(13);
		cat2.validate();
		list.addElement(cat2);

		MenuEntry cat3 = new MenuEntry((byte)3);
		cat3.setLabelId(224);
		cat3.setHintId(230);
		cat3.setValueId(231);
		cat3.setRows(6);
		cat3.setCols(14);
		cat3.validate();
		list.addElement(cat3);

		MenuEntry cat4 = new MenuEntry((byte)4);
		cat4.setLabelId(225);
		cat4.setHintId(228);
		cat4.setValueId(229);
		cat4.setRows(7);
		cat4.setCols(15);
		cat4.validate();
		list.addElement(cat4);

		categories = new MenuEntry[list.size()];
		for (int i = 0; i < list.size(); i++) {
			MenuEntry e = (MenuEntry)list.elementAt(i);
			categories[i] = e;
		}
		list.setSize(0);
	}

	private void initPerceptions() {
		Vector list = new Vector(InputValidator.levelHours.length);
		NumberEntry types = new NumberEntry((byte)0);
		types.clearSymbolA(287);
		types.clearSymbolB(286);
		types.setWidth(11);
		types.setHeight(11);
		types.validate();
		list.addElement(types);

		NumberEntry types2 = new NumberEntry((byte)1);
		types2.setSymbolA(84);
		types2.setSymbolB(87);
		types2.setWidth(8);
		types2.setHeight(8);
		types2.validate();
		list.addElement(types2);

		NumberEntry types3 = new NumberEntry((byte)2);
		types3.setSymbolA(85);
		types3.setSymbolB(88);
		types3.setWidth(9);
		types3.setHeight(9);
		types3.validate();
		list.addElement(types3);

		NumberEntry types4 = new NumberEntry((byte)3);
		types4.setSymbolA(86);
		types4.setSymbolB(89);
		types4.setWidth(10);
		types4.setHeight(10);
		types4.validate();
		list.addElement(types4);
		perceptions = new NumberEntry[list.size()];
		if (perceptions.length != list.size()) {
			throw new Error();
		}
		for (int i = 0; i < list.size(); i++) {
			NumberEntry e = (NumberEntry)list.elementAt(i);
			perceptions[i] = e;
		}
		list.setSize(0);
	}

	private void initLevels() {
		Vector entries = new Vector();
		Address addr = new Address((byte)1);
		addr.setTitleIndex(197);
		addr.setBodyIndex(200);
		addr.setLength(0);
		addr.setOffset(0);
		addr.validate();
		entries.addElement(addr);

		Address addr2 = new Address((byte)2);
		addr2.setTitleIndex(198);
		addr2.setBodyIndex(199);
		addr2.setLength(1);
		addr2.setOffset(1);
		addr2.validate();
		entries.addElement(addr2);

		levels = new Address[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			Address a = (Address)entries.elementAt(i);
			levels[i] = a;
		}
		entries.setSize(0);
	}

	public final void resetSettings() {
		Client.secretsEnabled = false;
		this.serverIndex = 2;
		DeviceProfile profile = DeviceProfile.getInstance();
		this.profileName = profile.platform;
		this.profileVersion = profile.pollInterval;
		this.code200 = profile.leftSoftKey;
		this.code201 = profile.rightSoftKey;
		this.code202 = profile.menuKey;
		this.code203 = profile.clearKey;
		this.code204 = profile.backKey;
		this.specialCodes = profile.blackBerryKeys;
		this.pointerFlag = profile.keysReady;
		this.displayOffset = 0;
		this.ready = true;
		this.flagV = false;
		this.flagW = false;
		this.clearState();

		Client self = this;
			self.getGameByName("math").enable();

			self.getGameByName("association").enable();

			self.getGameByName("perception").enable();

	}

	public final void clearState() {
		this.userName = "";
		this.password = "";
		this.activationCode = "";
		this.active = true;
		this.registered = false;
		this.theme = new PlayerStats();
		this.config = new PermissionSet();
		this.credentials = null;
	}

	private void saveSettings(DataOutputStream out) throws IOException {
		out.writeUTF("1.10");

		out.writeUTF(profileName);
		out.writeInt(profileVersion);

		out.writeInt(code200);
		out.writeInt(code201);
		out.writeInt(code202);
		out.writeInt(code203);
		out.writeInt(code204);

		out.writeInt(specialCodes.length);
		for (int i = 0; i < specialCodes.length; i++) {
			out.writeInt(specialCodes[i]);
		}
		out.writeBoolean(pointerFlag);
		out.writeBoolean(Client.secretsEnabled);
		out.writeInt(serverIndex);
		out.writeInt(displayOffset);

		out.writeUTF(userName);
		out.writeUTF(activationCode);
		byte[] passData = Base64.encode(password.getBytes());
		out.writeInt(passData.length);
		out.write(passData);

		out.writeBoolean(active);
		out.writeBoolean(flagV);
		out.writeBoolean(flagW);
		out.writeBoolean(registered);

		boolean hasCred = this.credentials != null;
		out.writeBoolean(hasCred);
		if (hasCred) {
			this.credentials.write(out);
		}
		this.theme.write(out);
		this.config.write(out);

		int gameCount = (this.games != null) ? this.games.length : 0;
		out.writeInt(gameCount);
		for (int i = 0; i < gameCount; i++) {
			this.games[i].write(out);
		}
		out.flush();
	}

	private void loadSettings(DataInputStream in) throws IOException {
		String version;
		if ((version = in.readUTF()).compareTo("1.10") != 0) {
			throw new IOException((new StringBuffer("settings versions in file and current are different; file: ")).append(version).append(", current: ").append("1.10").toString());
		}

		this.profileName = in.readUTF();
		this.profileVersion = in.readInt();

		int code1 = in.readInt();
		int code2 = in.readInt();
		int code3 = in.readInt();
		int code4 = in.readInt();
		int code5 = in.readInt();

		this.code200 = code1;
		this.code201 = code2;
		this.code202 = code3;
		this.code203 = code4;
		this.code204 = code5;
		int codeCount = in.readInt();
		int[] arr = new int[codeCount];
		this.specialCodes = arr;
		for (int i = 0; i < specialCodes.length; i++) {
			specialCodes[i] = in.readInt();
		}
		this.pointerFlag = in.readBoolean();
		Client.secretsEnabled = in.readBoolean();
		this.serverIndex = in.readInt();
		this.displayOffset = in.readInt();

		this.userName = in.readUTF();
		this.activationCode = in.readUTF();
		int passLength = in.readInt();
		byte[] passData = new byte[passLength];
		in.readFully(passData);
		this.password = new String(Base64.decode(passData));

		this.active = in.readBoolean();
		this.flagV = in.readBoolean();
		this.flagW = in.readBoolean();
		this.registered = in.readBoolean();
		boolean hasCred = in.readBoolean();
		if (hasCred) {
			try {
				this.credentials = new SaveRecord(in);
			} catch (IOException e) {
				this.credentials = null;
			}
		}
		try {
			this.theme = new PlayerStats(in);
		} catch (IOException e) {
			this.theme = new PlayerStats();
		}
		try {
			this.config = new PermissionSet(in);
		} catch (IOException e) {
			this.config = new PermissionSet();
		}
		int persistGamesNum = in.readInt();

		if (this.games.length != persistGamesNum) {
			throw new IOException("persistGamesNum != real games num!");
		}
		for (int i = 0; i < persistGamesNum; i++) {
			this.games[i].read(in);
		}
	}

	private void scheduleSave(boolean flag) {
		Thread scheduler = new Thread(new RefreshTask(this));
		scheduler.start();
	}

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
			store = RecordStore.openRecordStore("zalvedex", true, 0, false);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			stream = new DataOutputStream(buffer);
			saveSettings(stream);
			byte[] data = buffer.toByteArray();

			RecordEnumeration enumeration;
			int total = (enumeration = store.enumerateRecords(null, null, true)).numRecords();
			if (total <= 0) {
				store.addRecord(data, 0, data.length);
			}
			else if (enumeration.hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				store.setRecord(recordId, data, 0, data.length);
			}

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
		if (logoSize != null) {
			return;
		}
		for (int i = 0; i < screenSizes.length; i++) {
			ResolutionOption res = screenSizes[i];
			StringBuffer path = new StringBuffer();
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
			logoSize = res;
			ResolutionOption r = logoSize;
			int major = screenInfo.offsetX;
			int minor = screenInfo.offsetY;

			int minVal = Math.min(major, minor);
			int maxVal = Math.max(major, minor);
			if ((minVal >= r.min) && (maxVal >= r.max)) {
				logoFits = true;
				return;
			}
		}
	}

	public final void setDisplayOffset(int offset) {
		boolean changed = (offset != displayOffset);

		if (changed) {
			this.displayOffset = offset;
			scheduleSave(true);
		}
	}

	public final void setCredentials(String user, String pass) {
		synchronized (this) {
			if ((user != userName) || (pass != password)) {
				this.userName = user;
				this.password = pass;
				this.registered = false;
			}
		}
	}

	public final void setRegistered(boolean value) {
		this.registered = value;

		if (value && ((activationCode == null) || (activationCode.length() <= 0))) {
			this.activationCode = userName;
		}
		scheduleSave(true);
	}

	public final boolean hasActivationCode() {
		if ((activationCode != null) && (activationCode.length() > 0)) {
			return true;
		}
		return false;
	}

	public final boolean isRegistered() {
		return registered;
	}

	public final void setActive(boolean state) {
		this.active = state;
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

	public final boolean isActive() {
		return active;
	}

	public final SaveRecord getProfile() {
		return credentials;
	}

	public final int getState() {
		return state;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void setFlagV(boolean flag) {
		this.flagV = flag;
	}

	public final boolean isFlagV() {
		return flagV;
	}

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

	public final int getProfileVersion() {
		return profileVersion;
	}

	public final boolean isProfile(String name) {
		return name.compareTo(profileName) == 0;
	}

	public final boolean isPointerFlag() {
		return pointerFlag;
	}

	public final PlayerStats getTheme() {
		return theme;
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

	public final NumberEntry[] getPerceptions() {
		return perceptions;
	}

	public final Address[] getLevels() {
		return levels;
	}

	public final void setTheme(PlayerStats newTheme) {
		this.theme = newTheme;
		// kept in the settings record, so the account's stats show again after a restart
		scheduleSave(true);
		ScreenManager stack = host.getStats();
		Screen top;
		if ((top = stack.getCurrent()) instanceof StatsScreen) {
			((StatsScreen)top).requestRefresh();
		}
	}

	public final void setConfig(PermissionSet config) {
		this.config = config;
		ScreenManager stack = host.getStats();
		Screen top;
		if ((top = stack.getCurrent()) != null && (top instanceof OptionListScreen)) {
			((OptionListScreen)top).requestRefresh();
		}
	}

	public final void setCredentialsData(SaveRecord data) {
		credentials = data;
	}

	public final void setSettingsExtra(ScoreData data) {
		this.settingsExtra = data;
	}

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

	public final NumberEntry getPerceptionByType(byte type) {
		for (int i = 0; i < perceptions.length; i++) {
			if (perceptions[i].getType() == type) {
				return perceptions[i];
			}
		}
		return null;
	}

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
