/*
 * Drives the client from one dispatcher thread. start builds the subsystems once, then resume sets
 * the phase to alive and starts a thread whose run loop ticks about every 25 ms, updating the
 * screens and running tasks queued by postTask. pause drops the phase back to setup so the loop
 * ends, and a later resume starts a fresh thread that first waits for the old one to clear the
 * thread field. shutdown and destroy tear everything down once, either directly or from the
 * exiting loop. Other subsystems reach the engine through the static get.
 */
package com.zalvedex.client;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import unnamed.GameSaveData;
import unnamed.GameSession;
import unnamed.ErrorForm;
import unnamed.StoreErrorForm;
import unnamed.MathUtil;
import unnamed.RivalRecord;
import unnamed.SaveRecord;
import unnamed.ScreenManager;
import unnamed.SyncConnection;
import unnamed.TextTable;

/**
 * Singleton that owns the dispatcher thread and the game subsystems. Phases move NONE -> SETUP ->
 * ALIVE, with ALIVE and SETUP swapped by resume and pause, then DEST -> DONE on shutdown.
 */
public final class GameEngine implements Runnable {
    //=======================================================================================
    // variables
    //=======================================================================================
    //--- flow control
    private volatile Thread thread = null;
    /**
     * Holds one of the PHASE_ constants; read and written only through the synchronized getPhase
     * and setPhase or inside synchronized blocks.
     */
    private int phase;

    /**
     * Frame timestamp of the last markInput call; run compares it with the frame start to detect
     * inactivity.
     */
    private volatile long lastInputTime;
    /**
     * Last frame time at which the loop counted as active; while idle it limits screen updates to
     * about one per second.
     */
    private volatile long lastActiveTime;
    /**
     * Milliseconds of frame time not yet passed to screens.update; it keeps growing across skipped
     * frames, so the next update receives the whole gap.
     */
    private long accumulated;

    //--- system instances
    private volatile ZalvedexMidlet midlet;
    private volatile Display display;

    //--- game components
    private volatile ScreenManager screens;
    private volatile SyncConnection connection; // state driver
    private volatile Client session;
    private volatile Runtime runtime;

    //--- service instances
    private volatile MessageStore handler;
    private volatile RecordManager contacts;

    //--- timers
    private long startTime;
    private long adjustedTime;
    /**
     * Server time minus client time, set by setClockOffset and added to startTime to give
     * adjustedTime.
     */
    private long timeOffset;
    private long frameCount;

    //--- alert flags
    private volatile boolean errorShown;

    //--- random
    private Random random;

    //--- a round is being played
    private boolean playing = false;

    //--- temporary
    private RivalRecord storage;

    //--- delegate
    private GameSession gameSession;

    //--- rank of the round being played
    private int rank;

    //--- saved game picked to play
    private GameSaveData selectedSave = null;

    //--- memory management
    private long lastMemCheck;
    /**
     * Every 10 s the loop checks free heap and requests a collection when less than 100 KiB
     * (102400 bytes) remains.
     */
    private final long CHECK_INTERVAL = 10 * 1000;
    private final long MIN_MEMORY = 100 * 1024;

    /**
     * Any thread appends to pendingTasks under its lock; only the dispatcher moves tasks into
     * runningTasks and runs them, outside the lock.
     */
    private Vector pendingTasks = new Vector(1);
    private Vector runningTasks = new Vector(1);

    /**
     * The numeric values are not in lifecycle order: alive is 2 and dest is 3.
     */
    private static final int PHASE_NONE  = 0;
    private static final int PHASE_SETUP = 1;
    private static final int PHASE_DEST  = 3;
    private static final int PHASE_ALIVE = 2;
    private static final int PHASE_DONE  = 4;

    private static GameEngine instance = null;

    //===================================================================
    // #constructor
    // -> PHASE 0
    //===================================================================
    private GameEngine(ZalvedexMidlet midlet) {
        //--- save the reference to the delegate
        this.midlet = midlet;
        // Phase none is the only state in which start does any work.
        setPhase(PHASE_NONE);

        //--- initialize timers
        startTime = System.currentTimeMillis();
        timeOffset = 0;
        adjustedTime = startTime + timeOffset;
        frameCount = 0;

        //--- randomizer
        random = new Random(startTime);

        //--- initialize display
        display = Display.getDisplay(midlet);
        errorShown = false;

        runtime = Runtime.getRuntime();
    }

    /**
     * MIDlet (startApp) -> GameEngine (start) -> Client
     * PHASE 0 -> PHASE 1
     */
    public final void start() {
        try {
            // Can only be called at PHASE_NONE
            if (getPhase() != PHASE_NONE) return;

            //======================================================
            // #initialize
            //------------------------------------------------------
            //---- system instances
            session = Client.createInstance(this);
            // The session is created before the other subsystems, and each of them receives this
            // engine.
            screens = new ScreenManager(this);
            connection = new SyncConnection(this);
            
            //--- service instances
            handler = new MessageStore(this);
            contacts = new RecordManager(this);

            //--- language
            TextTable.setLanguage(0);

            //--- initialize display
            screens.showSplash();

            //--- initialize the game session
            session.init();
            screens.initScreens();

            //--- restore storage
            handler.loadAll();

            //--- restore friends
            contacts.refreshRecordCount();

            //--- temporary
            storage = new RivalRecord();

            //--- session of the round being played
            gameSession = null;

            //--- rank of the round
            rank = 0;

            //======================================================

            //--- dispatch thread
            setPhase(PHASE_SETUP);

            // resume finds phase setup and moves on to alive, so the first dispatcher thread
            // starts here.
            resume();
        }
        catch (Throwable t) {
            showError("setup:", t);
        }
    }

    //=====================================================================================================
    // #resume #start_game
    //-----------------------------------------------------------------------------------------------------
    //
    // PHASE 1 -> PHASE 2
    //
    //=====================================================================================================
    public final void resume() {
        if (getPhase() == PHASE_SETUP) {
            try {
                setPhase(PHASE_ALIVE);

                // The thread field is not set here; run stores it only after any earlier
                // dispatcher has finished.
                Thread thread = new Thread(this);
                thread.start();

                // Idle mode on the connection is cancelled only when a connection exists; pause
                // starts it again.
                if (connection == null) return;
                connection.cancelIdle();
            }
            catch (Throwable t) {
                showError("resume:", t);
            }
        }
    }

    //=====================================================================================================
    // #pause
    //=====================================================================================================
    public final void pause() {
        if (getPhase() == PHASE_ALIVE) {
            setPhase(PHASE_SETUP);
            // pause only changes the phase; the running loop notices at its next check and exits
            // without destroy, because the phase is setup rather than dest.
            if (connection != null) connection.startIdle();
        }
    }

    //=====================================================================================================
    // #destroy #end_game
    //-----------------------------------------------------------------------------------------------------
    //
    // - PHASE 3 -> PHASE 4
    //   - stop Client
    //   - request the reconnection
    //
    //=====================================================================================================
    public final void destroy() {
        // Guards against running the teardown twice, once from shutdown and once from the exiting
        // dispatcher; the check and the set are one step, so only one of them passes.
        synchronized (this) {
            if (phase == PHASE_DONE) return;

            phase = PHASE_DONE;
        }

        // Teardown order: stop the client session, ask the connection to reconnect, then tell the
        // platform the MIDlet is finished.
        session.stop();

        connection.requestReconnect();

        midlet.notifyDestroyed();
    }

    //=====================================================================================================
    // #dispatcher
    //=====================================================================================================
    public final void run() {
        // wait for the previous dispatcher thread to end
        while (thread != null) {
            // A new dispatcher polls every 100 ms until the previous one clears the thread field
            // in its finally block, so two loops never tick at once; an interrupt while waiting
            // abandons this thread.
            try { Thread.sleep(100); }
            catch (InterruptedException e) {
                return;
            }
        }

        try {
            thread = Thread.currentThread();

            // [A] variable initialize
            startTime = System.currentTimeMillis();
            adjustedTime = startTime + timeOffset;
            lastInputTime = startTime;
            lastMemCheck = startTime;
            lastActiveTime = startTime;

            while (getPhase() == PHASE_ALIVE) {
                try {
                    // framecap 25ms
                    long awakeTime = System.currentTimeMillis();
                    // Time since the last accepted frame; below 25 ms the thread sleeps for the
                    // remainder and checks again, so 10 ms elapsed sleeps 15 ms.
                    long framecap = awakeTime - startTime;

                    if (framecap < 25) {
                        Thread.sleep(25 - framecap);
                        continue;
                    }
                    else {
                        // startTime advances only on accepted frames, so framecap is the whole
                        // frame length, and adjustedTime picks up any new clock offset here.
                        startTime = awakeTime;
                        adjustedTime = startTime + timeOffset;
                    }

                    // game area
                    if (!errorShown) {
                        // Reached only while no error form is shown; after showError the loop just
                        // sleeps and counts frames.
                        long elapsed = startTime - lastInputTime;
                        accumulated += framecap;

                        // With at most 15 s since the last input, every frame updates. After that,
                        // when no round is playing, suspend holds for frames less than 1 s after
                        // lastActiveTime, so updates drop to about one per second, each passed the
                        // roughly 1000 ms accumulated meanwhile. A round in play never suspends.
                        boolean suspend = false;

                        // clock till the last input
                        if (elapsed <= 1000 * 15) lastActiveTime = startTime;
                        else {
                            if (playing == false) {
                                suspend = ((startTime - lastActiveTime) < 1000) ? true : false;
                                if (!suspend) lastActiveTime = startTime;
                            }
                            else {
                                lastActiveTime = startTime;
                                suspend = false;
                            }
                        }

                        if (suspend == false) {
                            //--- [1] update the screens
                            screens.update(accumulated);
                            accumulated = 0;
                        }

                        // memory management

                        if ((startTime - lastMemCheck) > CHECK_INTERVAL) {
                            lastMemCheck = startTime;
                            // Checked at most once per CHECK_INTERVAL, because lastMemCheck is
                            // reset before the test.
                            long freeMemory = runtime.freeMemory();
                            if (freeMemory < MIN_MEMORY) {
                                lastMemCheck = startTime;
                                System.gc();
                            }
                        }

                        // [1] process the pending tasks
                        synchronized (pendingTasks) {
                            // Copying under the lock and running afterwards keeps postTask from
                            // blocking on long tasks; a task that posts another task sees that one
                            // run on the next frame.
                            if (pendingTasks.size() > 0) {
                                for (int i=0; i<pendingTasks.size(); i++) {
                                    runningTasks.addElement(pendingTasks.elementAt(i));
                                }
                                pendingTasks.removeAllElements();
                            }
                        }

                        // [2] run the tasks
                        if (runningTasks.size() > 0) {
                            for (int i=0; i<runningTasks.size(); i++) {
                                Runnable task = (Runnable)runningTasks.elementAt(i);
                                // Tasks run on the dispatcher thread in posting order; an
                                // exception from one skips the rest of this frame's list and
                                // reaches the showError handler below.
                                task.run();
                            }
                            runningTasks.removeAllElements();
                        }
                    }

                    // Counted on every accepted frame, even while an error form is shown.
                    frameCount++;
                }
                catch (InterruptedException e) {
                    // An interrupt during the frame sleep ends the loop.
                    break;
                }
                catch (Throwable t) {
                    // Any other failure shows the error form, which also stops the game area on
                    // later frames.
                    showError("run:", t);
                    continue;
                }
            }

            // Only shutdown sets dest, so the loop performs the teardown only when it exits
            // because of shutdown; after pause the phase is setup and nothing is destroyed.
            if (getPhase() == PHASE_DEST) {
                destroy();
            }
        }
        finally {
            // Clearing the field lets a dispatcher started by resume, waiting at the top of run,
            // proceed.
            thread = null;
        }
    }

    //=====================================================================================================
    // #shutdown
    //-----------------------------------------------------------------------------------------------------
    // -> PHASE 3
    //=====================================================================================================
    public final void shutdown() {
        // While ALIVE, the phase is set to DEST, so the run loop exits and calls destroy itself
        // once its frame is over; destroy runs here only when no dispatcher is running.
        int previous;
        synchronized (this) {
            previous = phase;
            phase = PHASE_DEST;
        }

        if (previous != PHASE_ALIVE) {
            destroy();
        }
    }

    //=======================================================================================
    // instances
    //=======================================================================================
    public final void markInput() {
        // Uses the current frame's startTime rather than the clock, so inputs are timed at frame
        // resolution.
        lastInputTime = startTime;
    }

    /**
     * Flashes the backlight and vibrates only outside a round; the method always returns false.
     */
    public final boolean alert() {
        if (!playing) {
            display.flashBacklight(500);
            display.vibrate(200);
        }
        return false;
    }

    /**
     * reset and restart both clear the stored messages and contacts; reset then resets the
     * client's settings while restart clears its state, and each persists the client afterwards.
     */
    public final void reset() {
        handler.clearAll();
        contacts.deleteAllRecords();

        Client client = Client.getInstance();
        client.resetSettings();
        client.saveToStore();
    }
    
    public final void restart() {
        handler.clearAll();
        contacts.deleteAllRecords();
        Client client = Client.getInstance();
        client.clearState();
        client.saveToStore();
    }

    public final synchronized void showError(String msg, Throwable tr) {
        // At most one error form is ever shown, since nothing in the engine clears errorShown; the
        // text is the optional message on one line with the throwable's toString below it.
        if (errorShown == true) return;

        errorShown = true;

        StringBuffer errmsg = new StringBuffer("");

        // compose:
        if (msg != null) {
            errmsg.append(msg).append("\n");
        }

        if (tr != null) {
            errmsg.append(tr.toString());
        }

        ErrorForm errform = new ErrorForm(errmsg.toString());

        display.setCurrent(errform.getDisplayable());
    }

    public final void showFatalError(String msg, Throwable tr) {
        // Follows the same single-show rule as showError, but the form gets only the throwable's
        // text and msg is not used.
        if (errorShown == true) return;

        errorShown = true;

        StringBuffer errmsg = new StringBuffer("");

        // compose:
        if (tr != null) {
            errmsg.append(tr.toString());
        }

        StoreErrorForm errform = new StoreErrorForm(errmsg.toString());

        display.setCurrent(errform.getDisplayable());
    }

    public final boolean openUpdateUrl() {
        // Any missing part, or a platformRequest that throws, returns false without shutting down.
        try {
            Client client = Client.getInstance();
            
            String url = client.getCurrentServer().getUpdateUrl();
            if (url == null) throw new Exception("update-url is not set");

            String pkgname = Client.storeKey;
            if ((pkgname == null) || (pkgname.length() <= 0)) throw new Exception("Settings.CONFIG_UPDATE_PACKAGE_NAME not set");

            String fname = Client.jadFileName;
            if ((fname == null) || (fname.length() <= 0)) throw new Exception("Settings.CONFIG_UPDATE_FILE_NAME not set");

            // The address is the base URL, a slash if it lacks one, the store key, a slash and the
            // JAD name: a base "u" with key "k" and file "j" gives "u/k/j".
            if (!url.endsWith("/")) url = new StringBuffer(url).append("/").toString();
            url = new StringBuffer(url).append(pkgname).append("/").toString();
            url = new StringBuffer(url).append(fname).toString();

            midlet.platformRequest(url);
        }
        catch (Exception mcce) {
            return false;
        }

        // The engine shuts down only after the platform request was accepted.
        shutdown();
        return true;
    }

    /**
     * Callable from any thread; the task runs on the dispatcher during the next alive frame while
     * no error form is shown.
     */
    public final void postTask(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.addElement(task);
        }
    }

    /**
     * Returns the server's advert while it is active at server-adjusted time, counting each use.
     * Otherwise the old record, possibly null, is sent and a new record with a random message is
     * returned.
     */
    public final SaveRecord acquireAdvert() {
        // [1] try to fetch the record
        SaveRecord record = session.getAdvert();

        // A record counts only when it is active at the server-adjusted adjustedTime; an active
        // one has its use counted and is returned as it is.
        if (record != null) {
            if (record.isActive(adjustedTime)) {
                record.increment();
                return record;
            }
        }

        // Reached with an inactive or null record, which is passed to the connection either way.
        connection.sendRecord(record);

        // Picks one of the text ids in ImageCache.messageIds at random as the message of a local
        // fallback record.
        int index = MathUtil.nextIndex(random, ImageCache.messageIds.length);

        int txt_index = ImageCache.messageIds[index];
        String message = TextTable.get(txt_index);

        record = new SaveRecord(message, null,
                0, Long.MAX_VALUE, (short)1);
        record.increment();

        return record;
    }

    /**
     * Returns false without sending when the current advert has a positive id; a null record, or
     * one with an id of zero or less, is sent and true is returned.
     */
    public final boolean requestAdvert() {
        SaveRecord record = session.getAdvert();

        if (record != null) {
            if (record.getId() > 0) return false;
        }

        connection.sendRecord(record);

        return true;
    }

    //=====================================================================================================
    // #set_clock_offset
    //=====================================================================================================
    public final synchronized void setClockOffset(long clientTime, long serverTime) {
        // For a client time of 1000 and a server time of 1600 the offset is 600, so
        // adjustTime(2000) returns 2600; adjustedTime picks up the change on the next accepted
        // frame.
        timeOffset = serverTime - clientTime;
    }

    //=====================================================================================================
    // getter
    //=====================================================================================================
    public final ZalvedexMidlet getMidlet() {
        return midlet;
    }

    public final Display getDisplay() {
        return display;
    }

    //-- [VAR] time -----------------------------------------------------------------------------------
    public final long getAdjustedTime() {
        // Refreshed only at the start of accepted dispatcher frames, so it can lag the clock by up
        // to one frame.
        return adjustedTime;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long adjustTime(long clientTime) {
        return clientTime + timeOffset;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    private synchronized void setPhase(int val) {
        phase = val;
    }

    private synchronized int getPhase() {
        return phase;
    }

    //=====================================================================================================
    // #getters
    //=====================================================================================================
    public final int getConnectionState() {
        return connection.getState();
    }

    public final SyncConnection getConnection() {
        return connection;
    }

    public final ScreenManager getScreens() {
        return screens;
    }

    public final Client getSession() {
        return session;
    }

    public final MessageStore getHandler() {
        return handler;
    }

    public final RecordManager getContacts() {
        return contacts;
    }

    public final Random getRandom() {
        return random;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void setPlaying(boolean value) {
        // Throws Error when the value is unchanged, so calls must alternate between true and
        // false.
        if (playing == value) throw new Error();
        playing = value;
    }

    public final RivalRecord getStorage() {
        return storage;
    }

    public final GameSaveData getSelectedSave() {
        return selectedSave;
    }

    public final void setSelectedSave(GameSaveData save) {
        selectedSave = save;
    }

    public final GameSession getGameSession() {
        return gameSession;
    }

    public final void setGameSession(GameSession session) {
        gameSession = session;
    }

    public final int getRank() {
        return rank;
    }

    public final void setRank(int val) {
        rank = val;
    }

    public static boolean isStarted() {
        return (instance != null) ? true : false;
    }

    public static GameEngine create(ZalvedexMidlet midlet) {
        // Only one engine may exist: a second create throws Error, and so does get before create.
        if (instance != null) throw new Error();
        instance = new GameEngine(midlet);
        return instance;
    }

    public static GameEngine get() {
        if (instance == null) throw new Error();
        return instance;
    }
}
