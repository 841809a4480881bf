/*
 * Stand-in for the game's server, which is not available here. It is written from what the MIDlet
 * client sends and expects (SyncConnection, CipherChannel, HttpPostTask, ScoreData, PermissionSet,
 * SaveRecord, InputValidator) and is meant for local runs and tests only. It listens on loopback
 * only.
 *
 *   java stubs/server/GameServer.java [--port 7777] [--http-port 8080] [--data stand-in-accounts.txt]
 *       [--refuse-version V]... [--ad TEXT] [--credits 100]
 *
 * To reach it from MicroEmulator, type "!secrets" in the login field and pick "s:local server"
 * (socket://localhost:7777). For registration (http://local.game.example/client/register), start
 * the emulator's JVM with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8080.
 *
 * Commands on standard input (also GameServer.command(line) from tests; USER must be logged in):
 *   list                                       the logged-in players
 *   kick USER                                  drop the player's socket (the session stays resumable)
 *   notice USER SENDER|TITLE|TEXT              a notice (116) in the Messages inbox; "\n" in TITLE or TEXT
 *                                              starts a new line
 *   challenge USER FROM GAME STAKE MINUTES [NAME...]
 *                                              FROM invites USER (and the NAMEs) to GAME (math, association,
 *                                              perception) for STAKE credits (0 points game, 1, 3 or 5), valid
 *                                              MINUTES from now (118); the challenge id is remembered
 *   report USER GAME[:STAKE] SCORE [RIVAL:SCORE...]
 *                                              a game report (119): USER and the rivals ranked by score, the
 *                                              stakes' pot shared by the winners
 *   quit
 * The client acknowledges each push (120 notice id, 122 challenge id, 123 report rank); the stand-in
 * logs the acks and records them on the Account.
 *
 * Online rounds: a join (107) takes the stake and answers 109 (seed, rank key, invited players) or 110 with
 * a code; the result (111) is replayed with the client's own session class (unnamed.MathPuzzleGame,
 * RoundState, PuzzleBoard), so start with  java -cp target/classes stubs/server/GameServer.java  to score
 * rounds (without them a result gets 113 with code 204 and the stake back); then 112 and the report (119).
 * 114 aborts a round. Account: 101 asks for the stats, 103 unlocks a permission (answered with 102 and 101).
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GameServer {

    static final String USAGE = "usage: java stubs/server/GameServer.java [--port N] [--http-port N]"
            + " [--data FILE] [--refuse-version V]... [--ad TEXT] [--credits N]   (port 0 = any free port)";
    /** The literal the client appends when it derives the channel key (CipherChannel.createKey). */
    static final String KEY_SALT = "KEY_SALT_PLACEHOLDER";
    /** Unlock prices for permissions 0..3 in ScoreData: the client's own defaults (new ScoreData()). */
    static final int[] PRICES = {1, 2, 3, 4};
    static final int CHALLENGE_SIZE = 16;
    static final int MAX_PAYLOAD = 10240; // the client's InputBuffer size
    /** The game names the client resolves (Client.getGameByName); any other name makes it drop the connection. */
    public static final List<String> GAMES = List.of("math", "association", "perception");
    /** The stakes the client offers (StakeScreen): 0 = a points game, else credits. */
    public static final List<Double> STAKES = List.of(0.0, 1.0, 3.0, 5.0);
    /** Sender of game reports, as in the client's own "started" report (SyncConnection.reportPosition). */
    public static final String REPORT_SENDER = "Relaybox";
    static final int GAME_MS = 30_000; // a round's length without bonuses
    static final String HELP = "commands: list, kick USER, notice USER SENDER|TITLE|TEXT,"
            + " challenge USER FROM GAME STAKE MINUTES [NAME...], report USER GAME[:STAKE] SCORE [RIVAL:SCORE...], quit";

    /** Handles one client event; in is positioned after the event code. */
    public interface EventHandler { void handle(Connection from, DataInputStream in) throws IOException; }

    public interface PayloadWriter { void write(DataOutputStream out) throws IOException; }

    public static final class Account {
        public final String name, password, email;
        public volatile double credits;
        /** Index 0..3 as PermissionSet; false = locked (the client's default), unlocked with credits. */
        public final boolean[] permissions = new boolean[4];

        Account(String name, String password, String email, double credits) {
            this.name = name; this.password = password; this.email = email; this.credits = credits;
        }

        public byte[] key() { return channelKey(name, password); }

        /** Account stats (event 101), kept in the data file; the level follows the experience (1 + experience / 100). */
        public volatile int level = 1, experience, wins, losses, draws;
        /** The credits won or lost (games, unlocks) on the day changeDay (epoch day, local time). */
        public volatile double changeToday;
        public volatile long changeDay;

        /** Books a change of credits (already applied to credits) into today's change. */
        public synchronized void addChange(double change) {
            long today = java.time.LocalDate.now().toEpochDay();
            if (changeDay != today) { changeDay = today; changeToday = 0; }
            changeToday += change;
        }

        /** Today's change of credits (0 when the last change was on an earlier day). */
        public synchronized double changeToday() {
            return changeDay == java.time.LocalDate.now().toEpochDay() ? changeToday : 0;
        }

        /** Ids the client acknowledged, in arrival order: notices (120), challenges (122), report ranks (123). */
        public final List<Integer> noticeAcks = new CopyOnWriteArrayList<>(), challengeAcks = new CopyOnWriteArrayList<>(),
                reportAcks = new CopyOnWriteArrayList<>();
    }

    /**
     * RivalRecord as the client reads and writes it. Mode 1 is an automatic match with item 1 duel, 2 group of
     * ten, 3 best of 5 minutes, 4 best of the hour; mode 2 is an invitation of the named players (at most 20),
     * open maxValue seconds. Type 2 is a points game, 3 one for credits (stake 1, 3 or 5).
     */
    public record GameDef(int id, String game, int type, double stake, int mode, int item, int maxValue, List<String> names) {
        public GameDef {
            if (!GAMES.contains(game)) throw new IllegalArgumentException("unknown game " + game + " (math, association, perception)");
            if (!STAKES.contains(stake)) throw new IllegalArgumentException("stake must be 0, 1, 3 or 5");
            if (mode == 1 ? item < 1 || item > 4 : mode != 2) throw new IllegalArgumentException("mode 1 with item 1..4, or mode 2");
            if (names.size() > 20) throw new IllegalArgumentException("at most 20 names");
            names = mode == 2 ? List.copyOf(names) : List.of();
        }

        public static GameDef autoMatch(String game, double stake, int item) {
            return new GameDef(0, game, stake > 0 ? 3 : 2, stake, 1, item, 0, List.of());
        }

        public static GameDef invitation(int id, String game, double stake, int seconds, List<String> names) {
            return new GameDef(id, game, stake > 0 ? 3 : 2, stake, 2, 0, seconds, names);
        }

        public void write(DataOutputStream out) throws IOException {
            out.writeInt(id);
            out.writeUTF(game);
            out.writeByte(type);
            out.writeByte(mode);
            writeFixed(out, stake);
            if (mode == 1) { out.writeByte(item); return; }
            out.writeInt(maxValue);
            out.writeByte(names.size());
            for (String name : names) out.writeUTF(name);
        }

        /** As RivalRecord.read, e.g. for the client's join (107). */
        public static GameDef read(DataInputStream in) throws IOException {
            int id = in.readInt();
            String game = in.readUTF();
            int type = in.readByte(), mode = in.readByte();
            double stake = readFixed(in);
            if (mode == 1) return new GameDef(id, game, type, stake, mode, in.readByte(), 0, List.of());
            if (mode != 2) throw new IOException("rival mode " + mode);
            int maxValue = in.readInt(), n = in.readByte();
            if (n < 0 || n > 20) throw new IOException("entry count " + n);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < n; i++) names.add(in.readUTF());
            return new GameDef(id, game, type, stake, mode, 0, maxValue, names);
        }
    }

    /** One player's outcome of a round: points (correct answers) and game time. */
    public record Result(String name, int points, int timeMs) { }

    /**
     * A running online round (after a join, 107): the seed and rank key sent with 109, the stake taken from the
     * player's credits (locked until the result, 111, or an abort, 114), and the made-up rivals' results.
     */
    public record Round(String user, GameDef def, long seed, int rankKey, double stake, long startTime, List<Result> rivals) { }

    /** A challenge pushed with 118; its id is the message's level and the RivalRecord id (a join names it). */
    public record Challenge(int id, String from, String to, GameDef def, long expires) { }

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // guarded by itself
    private final Map<String, Connection> online = new ConcurrentHashMap<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final Map<Long, String> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, EventHandler> handlers = new ConcurrentHashMap<>();
    private final Set<String> refusedVersions = new HashSet<>();
    private final Map<Integer, Challenge> challenges = new ConcurrentHashMap<>();
    /** Rounds of connections that were lost, by session id, until the session resumes (or the player logs in anew). */
    private final Map<Long, Round> parkedRounds = new ConcurrentHashMap<>();
    /** Ids of pushes; from the clock, so a client that keeps its inbox gets fresh report ranks after a restart. */
    private final AtomicInteger lastId = new AtomicInteger((int) (System.currentTimeMillis() / 1000 - 1_577_836_800L));
    private final SecureRandom random = new SecureRandom();
    private final AtomicBoolean stopping = new AtomicBoolean();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private Path dataFile = Paths.get("stand-in-accounts.txt");
    private String adText = "Local stand-in server - have a good game!";
    private double startCredits = 100;
    private ServerSocket serverSocket;
    private HttpServer http;

    public static void main(String[] args) throws IOException, InterruptedException {
        GameServer server;
        try {
            server = start(args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; !server.isStopped() && (line = in.readLine()) != null; ) {
            String reply = server.command(line);
            if (!reply.isEmpty()) System.out.println(reply);
        }
        server.awaitStop(); // standard input closed: keep serving until stopped
        System.exit(0);
    }

    /** Starts the stand-in with command-line options; threads are daemons, so call stop() when done. */
    public static GameServer start(String... args) throws IOException {
        GameServer s = new GameServer();
        int port = 7777, httpPort = 8080;
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (i + 1 >= args.length) throw new IllegalArgumentException("missing value for " + option + "\n" + USAGE);
            String value = args[++i];
            try {
                switch (option) {
                    case "--port" -> port = Integer.parseInt(value);
                    case "--http-port" -> httpPort = Integer.parseInt(value);
                    case "--data" -> s.dataFile = Paths.get(value);
                    case "--refuse-version" -> s.refusedVersions.add(value);
                    case "--ad" -> s.adText = value;
                    case "--credits" -> s.startCredits = Double.parseDouble(value);
                    default -> throw new IllegalArgumentException("unknown option " + option + "\n" + USAGE);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a number for " + option + ": " + value + "\n" + USAGE);
            }
        }
        s.loadAccounts();
        s.handlers.put(10, (from, in) -> s.sendAd(from, in.readInt(), in.readShort()));
        s.handlers.put(120, (from, in) -> s.ack(from, "notice", from.account.noticeAcks, in.readInt()));
        s.handlers.put(122, (from, in) -> s.ack(from, "challenge", from.account.challengeAcks, in.readInt()));
        s.handlers.put(123, (from, in) -> s.ack(from, "report", from.account.reportAcks, in.readInt()));
        s.handlers.put(101, (from, in) -> s.sendStats(from));
        s.handlers.put(103, (from, in) -> s.unlock(from, in.readByte()));
        s.handlers.put(107, s::join);
        s.handlers.put(111, s::result);
        s.handlers.put(114, (from, in) -> s.abort(from));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        s.serverSocket = new ServerSocket(port, 50, loopback);
        try {
            s.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        } catch (IOException e) {
            s.serverSocket.close();
            throw e;
        }
        s.http.createContext("/", s::handleHttp); // path checked in the handler: proxy requests carry an absolute URI
        s.http.start();
        Thread accept = new Thread(s::acceptLoop, "stand-in accept");
        accept.setDaemon(true);
        accept.start();
        s.log("game socket on " + loopback.getHostAddress() + ":" + s.port() + ", registration on http://"
                + loopback.getHostAddress() + ":" + s.httpPort() + "/client/register (or as HTTP proxy), "
                + s.accountCount() + " account(s) from " + s.dataFile);
        return s;
    }

    public int port() { return serverSocket.getLocalPort(); }
    public int httpPort() { return http.getAddress().getPort(); }
    public boolean isStopped() { return stopped.getCount() == 0; }
    public void awaitStop() throws InterruptedException { stopped.await(); }

    public void stop() {
        if (!stopping.compareAndSet(false, true)) return;
        try { serverSocket.close(); } catch (IOException ignored) { }
        http.stop(0);
        connections.forEach(Connection::drop);
        log("stopped");
        stopped.countDown();
    }

    /** Adds or replaces the handler for a client event code (type 1 or 2, after login). */
    public void on(int eventCode, EventHandler handler) { handlers.put(eventCode, handler); }

    public Account account(String name) { synchronized (accounts) { return accounts.get(name); } }
    public int accountCount() { synchronized (accounts) { return accounts.size(); } }

    /** The live connection of a logged-in player, or null. */
    public Connection connection(String user) { return online.get(user); }
    public Set<String> onlineUsers() { return new TreeSet<>(online.keySet()); }

    /** Drops the player's socket without a goodbye; the session id stays valid for a resume. */
    public boolean kick(String user) {
        Connection c = online.get(user);
        if (c == null) return false;
        log(user + ": kicked");
        c.drop();
        return true;
    }

    /** One line of the standard-input console; returns what to print. */
    public String command(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String verb = words[0], user = words.length > 1 ? words[1] : null, rest = words.length > 2 ? words[2] : "";
        switch (verb) {
            case "": return "";
            case "quit": stop(); return "";
            case "list":
                StringJoiner list = new StringJoiner("\n").setEmptyValue("nobody is logged in");
                new TreeMap<>(online).forEach((u, c) -> list.add(u + "  session " + Long.toHexString(c.sessionId)));
                return list.toString();
            case "kick":
                if (user == null) return "usage: kick USER";
                return kick(user) ? "" : user + " is not logged in";
            case "notice": case "challenge": case "report":
                String usage = "usage: " + HELP.substring(HELP.indexOf(verb + " ")).split(",")[0];
                if (rest.isEmpty()) return usage;
                Connection to = online.get(user);
                if (to == null || !to.isLoggedIn()) return user + " is not logged in";
                try {
                    return push(verb, to, rest);
                } catch (IllegalArgumentException e) {
                    return e.getMessage() + "\n" + usage;
                } catch (IOException e) {
                    return "could not send to " + user + ": " + e.getMessage();
                }
            default: return HELP;
        }
    }

    private String push(String verb, Connection to, String rest) throws IOException {
        String[] a = rest.split("\\s+");
        switch (verb) {
            case "notice": {
                String[] f = rest.split("\\|", 3);
                if (f.length < 3) throw new IllegalArgumentException("SENDER|TITLE|TEXT needs two |");
                int id = sendNotice(to, f[0].trim(), f[1].replace("\\n", "\n"), f[2].replace("\\n", "\n"));
                return "notice " + id + " sent to " + to.user;
            }
            case "challenge": {
                if (a.length < 4) throw new IllegalArgumentException("missing arguments");
                int id = sendChallenge(to, a[0], a[1], number("STAKE", a[2]), number("MINUTES", a[3]),
                        Arrays.asList(a).subList(4, a.length));
                Challenge c = challenge(id);
                return "challenge " + id + " sent to " + to.user + " (" + c.def().game() + ", stake " + a[2] + ", until "
                        + new java.text.SimpleDateFormat("HH:mm:ss").format(new Date(c.expires())) + ")";
            }
            default: {
                if (a.length < 2) throw new IllegalArgumentException("missing arguments");
                String[] game = a[0].split(":", 2);
                double stake = game.length > 1 ? number("STAKE", game[1]) : 0;
                List<Result> results = new ArrayList<>(List.of(new Result(to.user, number("SCORE", a[1]), GAME_MS)));
                for (String rival : Arrays.asList(a).subList(2, a.length)) {
                    String[] f = rival.split(":", 2);
                    if (f.length < 2 || f[0].isEmpty()) throw new IllegalArgumentException("rival as NAME:SCORE: " + rival);
                    results.add(new Result(f[0], number("SCORE", f[1]), GAME_MS));
                }
                GameDef def = GameDef.autoMatch(game[0], stake, results.size() > 2 ? 2 : 1);
                int rank = sendReport(to, def, 0, 0, System.currentTimeMillis() - 2 * GAME_MS, results);
                return "report " + rank + " sent to " + to.user;
            }
        }
    }

    private static int number(String what, String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(what + " is not a number: " + text);
        }
    }

    // ---- registration (HttpPostTask) ----

    /** Checks and stores a new account as the real server would: 600 ok, 601-605 refused. */
    public int register(String name, String password, String email) {
        if (name == null || !name.matches("[A-Za-z0-9]{3,16}")) return 601;
        if (password == null || !password.matches("[ -~]{7,200}")) return 602;
        if (email == null || email.length() < 5 || email.length() > 200 || email.indexOf('@') < 0
                || email.indexOf('.') < 0 || email.indexOf('\n') >= 0) return 603;
        synchronized (accounts) {
            for (Account a : accounts.values()) if (a.name.equalsIgnoreCase(name)) return 604;
            for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return 605;
            accounts.put(name, new Account(name, password, email, startCredits));
            saveAccounts();
        }
        return 600;
    }

    /** SyncConnection.computeChecksum over user, password and e-mail. */
    public static int checksum(String user, String password, String email) {
        byte[] bytes = (user + password + email).getBytes(UTF_8);
        int c = 51929;
        for (byte b : bytes) c += (c + b) % 131;
        return c;
    }

    private void handleHttp(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"/client/register".equals(ex.getRequestURI().getPath())) { reply(ex, 404, "not found"); return; }
            if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, "POST only"); return; }
            String[] f = new String(ex.getRequestBody().readAllBytes(), UTF_8).split("\n", -1);
            Integer sum = null;
            try { if (f.length == 4) sum = Integer.valueOf(f[3].trim()); } catch (NumberFormatException ignored) { }
            if (sum == null || sum != checksum(f[0], f[1], f[2])) {
                log("register: malformed body or wrong checksum, HTTP 400");
                reply(ex, 400, "bad request");
                return;
            }
            int code = register(f[0], f[1], f[2]);
            log("register " + f[0] + " <" + f[2] + ">: " + code);
            reply(ex, 200, Integer.toString(code));
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- accounts file: one account a line, name TAB credits TAB permissions[:stats] TAB password TAB e-mail ----
    // stats = level,experience,wins,losses,draws,changeDay,changeToday; lines without them (older files) load with
    // level 1 and zeros.

    private void loadAccounts() throws IOException {
        if (!Files.exists(dataFile)) return;
        for (String line : Files.readAllLines(dataFile, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", 5); // the e-mail is last: it is the only field that may hold a tab
            if (f.length < 5) throw new IOException("bad line in " + dataFile + ": " + line);
            Account a = new Account(f[0], f[3], f[4], Double.parseDouble(f[1]));
            String[] p = f[2].split(":", 2);
            for (int i = 0; i < 4 && i < p[0].length(); i++) a.permissions[i] = p[0].charAt(i) == '1';
            if (p.length > 1) {
                String[] v = p[1].split(",");
                if (v.length < 7) throw new IOException("bad stats in " + dataFile + ": " + line);
                a.level = Integer.parseInt(v[0]); a.experience = Integer.parseInt(v[1]); a.wins = Integer.parseInt(v[2]);
                a.losses = Integer.parseInt(v[3]); a.draws = Integer.parseInt(v[4]);
                a.changeDay = Long.parseLong(v[5]); a.changeToday = Double.parseDouble(v[6]);
            }
            accounts.put(a.name, a);
        }
    }

    /** Writes all accounts (call after changing an account's credits or permissions). */
    public void saveAccounts() {
        synchronized (accounts) {
            StringBuilder b = new StringBuilder("# stand-in game server accounts: name\tcredits\tpermissions:level,experience,wins,losses,draws,changeDay,changeToday\tpassword\te-mail\n");
            for (Account a : accounts.values()) {
                b.append(a.name).append('\t').append(BigDecimal.valueOf(a.credits).stripTrailingZeros().toPlainString()).append('\t');
                for (boolean p : a.permissions) b.append(p ? '1' : '0');
                b.append(':').append(a.level).append(',').append(a.experience).append(',').append(a.wins).append(',')
                        .append(a.losses).append(',').append(a.draws).append(',').append(a.changeDay).append(',')
                        .append(BigDecimal.valueOf(a.changeToday).stripTrailingZeros().toPlainString());
                b.append('\t').append(a.password).append('\t').append(a.email).append('\n');
            }
            try {
                Path target = dataFile.toAbsolutePath(), tmp = target.resolveSibling(target.getFileName() + ".tmp");
                Files.writeString(tmp, b, UTF_8);
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                log("could not save accounts to " + dataFile + ": " + e);
            }
        }
    }

    // ---- channel crypto (CipherChannel: Bouncy Castle's AES/CBC) ----

    /** MD5 of UTF-8(name + "@" + password + salt), as CipherChannel.createKey. */
    public static byte[] channelKey(String name, String password) {
        try {
            return MessageDigest.getInstance("MD5").digest((name + "@" + password + KEY_SALT).getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-128, CBC, all-zero IV, no padding; the input must be whole blocks. */
    static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CipherChannel.send: u16 length, the bytes, random padding to whole blocks, then encrypted. */
    public static byte[] seal(byte[] key, byte[] plain) {
        int total = (plain.length + 2 + 15) / 16 * 16;
        byte[] framed = new byte[total];
        new Random().nextBytes(framed);
        framed[0] = (byte) (plain.length >>> 8);
        framed[1] = (byte) plain.length;
        System.arraycopy(plain, 0, framed, 2, plain.length);
        return aes(Cipher.ENCRYPT_MODE, key, framed);
    }

    /** CipherChannel.receive: decrypts and strips the framing; null when that fails. */
    public static byte[] open(byte[] key, byte[] sealed) {
        if (sealed.length == 0 || sealed.length % 16 != 0) return null;
        byte[] framed = aes(Cipher.DECRYPT_MODE, key, sealed);
        int length = ((framed[0] & 0xFF) << 8) | (framed[1] & 0xFF);
        return length > framed.length - 2 ? null : Arrays.copyOfRange(framed, 2, 2 + length);
    }

    // ---- payload helpers ----

    public static byte[] payload(PayloadWriter writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writer.write(out);
        out.flush();
        return bytes.toByteArray();
    }

    /** ServerConfig.writeFixed: int whole part, short ten-thousandths, rounded half away from zero. */
    public static void writeFixed(DataOutputStream out, double value) throws IOException {
        double scaled = value * 10000;
        long fixed = (long) (scaled + Math.signum(scaled) * 0.5); // long: the client's int overflows past 214748
        out.writeInt((int) (fixed / 10000));
        out.writeShort((short) (fixed % 10000));
    }

    public static double readFixed(DataInputStream in) throws IOException { return in.readInt() + in.readShort() / 10000.0; }

    /** The ad as a SaveRecord; its id follows the text, so a changed --ad reaches clients again. */
    private void sendAd(Connection to, int clientAdId, int shownCount) throws IOException {
        int id = Math.floorMod(adText.hashCode(), 1_000_000) + 1;
        if (adText.isEmpty() || clientAdId == id) return;
        long now = System.currentTimeMillis();
        to.send(10, payload(out -> {
            out.writeInt(id);
            out.writeUTF(adText);
            out.writeInt(0);                   // no image
            out.writeLong(now - 3_600_000L);  // shown from an hour ago ...
            out.writeLong(now + 7 * 86_400_000L); // ... for a week
            out.writeShort(5);                 // at most 5 times
            out.writeShort(0);                 // shown so far
            out.writeBoolean(false);           // no extra ints
        }));
        log(to.user + ": ad " + id + " sent (client had ad " + clientAdId + ", shown " + shownCount + ")");
    }

    // ---- inbox pushes (NetMessage: SavedMessage 116, GameSaveData 118, MatchResult 119) and their acks ----

    /** A fresh id for a notice, a challenge, a game or a report's rank. */
    public int nextId() { return lastId.incrementAndGet(); }

    /** A challenge sent with sendChallenge, or null. */
    public Challenge challenge(int id) { return challenges.get(id); }

    /**
     * NetMessage header: the type with the top bit clear (the client sets it once the message is read), the
     * id the inbox shows as the send date, receivedTime 0 (the client stamps it, and throws if it is set
     * already), the sender and the recipients.
     */
    static void writeHeader(DataOutputStream out, int type, long sentAt, String sender, String... recipients) throws IOException {
        out.writeByte(type);
        out.writeLong(sentAt);
        out.writeLong(0);
        out.writeUTF(sender);
        out.writeByte(recipients.length);
        for (String r : recipients) out.writeUTF(r);
    }

    /** Pushes a notice (116, message type 2: the Messages inbox); returns its messageId, acked with 120. */
    public int sendNotice(Connection to, String sender, String title, String text) throws IOException {
        int id = nextId();
        log(to.user + ": notice " + id + " from " + sender);
        to.send(116, payload(out -> {
            writeHeader(out, 2, System.currentTimeMillis(), sender, to.user);
            out.writeInt(id);
            out.writeUTF(title);
            out.writeUTF(text);
        }));
        return id;
    }

    /**
     * Pushes a challenge (118, message type 8): from invites the player, and moreNames, to a game for stake
     * credits (0: for points), valid minutes from now. Returns the challenge id, acked with 122.
     */
    public int sendChallenge(Connection to, String from, String game, int stake, int minutes, List<String> moreNames) throws IOException {
        if (minutes < 0 || minutes > 10080) throw new IllegalArgumentException("MINUTES must be 0..10080 (a week)");
        List<String> names = new ArrayList<>(new LinkedHashSet<>(List.of(from, to.user)));
        for (String name : moreNames) if (!names.contains(name)) names.add(name);
        int id = nextId();
        GameDef def = GameDef.invitation(id, game, stake, minutes * 60, names);
        long now = System.currentTimeMillis(), expires = now + minutes * 60_000L;
        challenges.put(id, new Challenge(id, from, to.user, def, expires));
        log(to.user + ": challenge " + id + " from " + from + " (" + game + ", stake " + stake + ", " + names + ")");
        to.send(118, payload(out -> {
            writeHeader(out, 8, now, from, to.user);
            def.write(out);
            out.writeLong(expires);                 // validUntil: the challenge's end
            out.writeInt(id);                       // challengeId
            writeFixed(out, stake * names.size());  // prize (credit games) if all play
            out.writeByte(names.size());
            for (String name : names) out.writeUTF(name);
        }));
        return id;
    }

    /**
     * Pushes a game report (119, message type 1) to a player who is among the results. The results are ranked
     * by points (equal points share a place) and the stakes' pot goes to the first place, shared; the state is
     * 2 won, 3 draw (a shared first place) or 4 lost (5 would be a cancelled game). The client lists at most 5
     * results; for a player below them it shows the report's own fields. gameId and rank 0 take fresh ids; a
     * rank the client holds already replaces that report. Returns the rank, acked with 123. Credits are not
     * booked here.
     */
    public int sendReport(Connection to, GameDef def, long gameId, int rank, long startTime, List<Result> results) throws IOException {
        List<Result> ranked = new ArrayList<>(results);
        ranked.sort(Comparator.comparingInt(Result::points).reversed());
        int n = ranked.size();
        int[] place = new int[n];
        for (int i = 0; i < n; i++) place[i] = i > 0 && ranked.get(i).points() == ranked.get(i - 1).points() ? place[i - 1] : i + 1;
        List<String> names = ranked.stream().map(Result::name).toList();
        int me = names.indexOf(to.user);
        if (me < 0) throw new IllegalArgumentException(to.user + " is not among the results");
        if (new HashSet<>(names).size() < n) throw new IllegalArgumentException("a name is twice among the results");
        long winners = Arrays.stream(place).filter(p -> p == 1).count();
        double prize = def.stake() * n / winners;
        double[] change = new double[n];
        for (int i = 0; i < n; i++) change[i] = (place[i] == 1 ? prize : 0) - def.stake();
        int state = place[me] > 1 ? 4 : winners > 1 ? 3 : 2, key = rank != 0 ? rank : nextId();
        long id = gameId != 0 ? gameId : nextId();
        Result mine = ranked.get(me);
        log(to.user + ": report " + key + " (" + def.game() + ", place " + place[me] + " of " + n + ", "
                + (state == 2 ? "won" : state == 3 ? "draw" : "lost") + (def.stake() > 0 ? ", credits " + change[me] : "") + ")");
        to.send(119, payload(out -> {
            writeHeader(out, 1, System.currentTimeMillis(), REPORT_SENDER, to.user);
            out.writeByte(state);
            out.writeShort(0);                      // version: the result code, shown for state 5 only
            def.write(out);
            out.writeLong(id);                      // game id
            out.writeInt(key);                      // rank: the report's key
            out.writeLong(startTime);
            writeFixed(out, place[me] == 1 ? prize : 0); // balance: shown as "Win"
            writeFixed(out, 0);                     // score before the game: not shown
            writeFixed(out, change[me]);            // stake: shown as "Balance" and "Total", the credits won or lost
            out.writeInt(mine.points());            // wins: shown as "Score"
            out.writeInt(mine.timeMs());            // losses: shown as "Game time"
            out.writeInt(place[me]);                // recipient result: "Position"
            out.writeShort(mine.points());          // bonus: shown as "Experience"
            out.writeInt(n);                        // top results: "Players" (must be > 0)
            writeFixed(out, prize);                 // top score: "Top prize"
            writeFixed(out, 0);                     // rating update
            out.writeByte(Math.min(n, 5));
            for (int i = 0; i < Math.min(n, 5); i++) {
                out.writeUTF(ranked.get(i).name());
                writeFixed(out, change[i]);         // score: the credits won or lost
                out.writeInt(ranked.get(i).points()); // rank: shown as the points
                out.writeInt(ranked.get(i).timeMs()); // hits: shown as the time (ms)
                out.writeInt(place[i]);             // flags: shown as the place; non-zero first = the report has results
            }
        }));
        return key;
    }

    // ---- online game (107 join, 111 result, 114 abort) and account (101 stats, 103 unlock) ----

    /** Codes the client shows with ErrorInfo.describeError: 110 refuses a join, 113 a result. */
    public static final short JOIN_FAILED = -101, NOT_ENOUGH_CREDITS = 105, RESULT_NOT_VERIFIED = -201, ROUND_CANCELLED = 204;
    /** The client's session classes that replay a round (loaded by name: on the classpath with target/classes). */
    public static final Map<String, String> SESSION_CLASSES = Map.of("math", "unnamed.MathPuzzleGame",
            "association", "unnamed.RoundState", "perception", "unnamed.PuzzleBoard");
    /** Made-up rivals' scores are drawn from 0..RIVAL_MAX_SCORE. */
    public static final int RIVAL_MAX_SCORE = 20;

    /**
     * 107: checks the stake (credits game) against the credits, takes it, starts a round and answers 109 (seed,
     * rank key, the invited players); 110 with a code when refused.
     */
    private void join(Connection from, DataInputStream in) throws IOException {
        Account a = from.account;
        GameDef def;
        try {
            def = GameDef.read(in);
        } catch (IOException | IllegalArgumentException e) {
            log(from.user + ": join refused, " + e.getMessage());
            from.send(110, payload(o -> o.writeShort(JOIN_FAILED)));
            return;
        }
        Round old = from.takeRound();
        if (old != null) refund(old, "replaced by a new join");
        double stake = def.type() == 3 ? def.stake() : 0;
        synchronized (a) {
            if (stake > a.credits) {
                log(from.user + ": join refused, stake " + stake + " > credits " + a.credits);
                from.send(110, payload(o -> o.writeShort(NOT_ENOUGH_CREDITS)));
                return;
            }
            a.credits -= stake;
        }
        long seed = random.nextLong();
        int key = nextId();
        List<Result> rivals = new ArrayList<>();
        List<String> listed = new ArrayList<>(new LinkedHashSet<>(def.names()));
        listed.remove(from.user); // the client looks each name up in its contacts
        boolean[] known = new boolean[listed.size()];
        boolean joinsChallenge = challenges.containsKey(def.id()); // invitations went out with the challenge
        // statuses go back only for the player's own invitations, which come from its contacts
        int statuses = def.mode() == 2 && !joinsChallenge ? listed.size() : 0;
        if (def.mode() == 1) {
            int n = def.item() == 1 ? 1 : def.item() == 2 ? 9 : 4;
            for (int i = 1; i <= n; i++) rivals.add(new Result("Rival" + i, random.nextInt(RIVAL_MAX_SCORE + 1), GAME_MS));
        } else {
            for (int i = 0; i < listed.size(); i++) {
                String name = listed.get(i);
                Connection c = online.get(name);
                known[i] = account(name) != null;
                if (!known[i]) continue;
                rivals.add(new Result(name, random.nextInt(RIVAL_MAX_SCORE + 1), GAME_MS));
                if (c == null || !c.isLoggedIn() || joinsChallenge) continue;
                List<String> others = new ArrayList<>(listed);
                others.remove(name);
                try {
                    sendChallenge(c, from.user, def.game(), (int) stake, Math.max(1, Math.min(10080, def.maxValue() / 60)), others);
                } catch (IOException e) {
                    log(name + ": challenge not sent: " + e.getMessage());
                }
            }
        }
        from.setRound(new Round(from.user, def, seed, key, stake, System.currentTimeMillis(), List.copyOf(rivals)));
        if (stake > 0) saveAccounts();
        log(from.user + ": round " + key + " (" + def.game() + (stake > 0 ? ", stake " + stake : ", points") + ", rivals "
                + rivals.stream().map(r -> r.name() + ":" + r.points()).toList() + ")");
        from.send(109, payload(o -> {
            o.writeLong(seed);                      // seed of the round
            o.writeInt(key);                        // slot: the rank key of the round's reports
            o.writeByte(statuses);
            for (int i = 0; i < statuses; i++) {
                o.writeUTF(listed.get(i));
                o.writeBoolean(known[i]);           // confirmed (a known player)
                o.writeBoolean(false);              // blocked: the client says this player is on the contact's blacklist; none here
            }
        }));
    }

    /** 111: replays the moves with the client's session class, then 112 (game id) and the report (119). */
    private void result(Connection from, DataInputStream in) throws IOException {
        Round r = from.takeRound();
        if (r == null) {
            log(from.user + ": result without a round, refused");
            from.send(113, payload(o -> o.writeShort(ROUND_CANCELLED)));
            return;
        }
        int score, elapsed;
        try {
            elapsed = in.readInt();
            int n = in.readInt();
            if (n < 0 || n > 10_000) throw new IOException("move count " + n);
            int[] times = new int[n];
            short[] answers = new short[n];
            for (int i = 0; i < n; i++) { times[i] = in.readInt(); answers[i] = in.readShort(); }
            score = replay(r.def().game(), r.seed(), times, answers);
        } catch (ClassNotFoundException e) {
            log(from.user + ": " + e.getMessage() + " not on the classpath (start with -cp target/classes), round cancelled");
            refund(r, "not scored");
            from.send(113, payload(o -> o.writeShort(ROUND_CANCELLED)));
            return;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            log(from.user + ": result of round " + r.rankKey() + " not verified: " + e);
            forfeit(r);
            from.send(113, payload(o -> o.writeShort(RESULT_NOT_VERIFIED)));
            return;
        }
        List<Result> results = new ArrayList<>(List.of(new Result(from.user, score, elapsed)));
        results.addAll(r.rivals());
        int best = results.stream().mapToInt(Result::points).max().getAsInt();
        long winners = results.stream().filter(x -> x.points() == best).count();
        double prize = score == best ? r.stake() * results.size() / winners : 0;
        Account a = from.account;
        synchronized (a) {
            a.credits += prize;
            if (r.stake() > 0) a.addChange(prize - r.stake());
            if (score < best) a.losses++; else if (winners > 1) a.draws++; else a.wins++;
            a.experience += score;
            a.level = 1 + a.experience / 100;
        }
        saveAccounts();
        long gameId = nextId();
        log(from.user + ": round " + r.rankKey() + " scored " + score + ", game " + gameId);
        from.send(112, payload(o -> o.writeLong(gameId)));
        sendReport(from, r.def(), gameId, r.rankKey(), r.startTime(), results);
    }

    /** The score of the moves replayed with the client's session class for game (start(0, seed), recordStep each). */
    public static int replay(String game, long seed, int[] times, short[] answers) throws ReflectiveOperationException {
        Class<?> c = Class.forName(SESSION_CLASSES.get(game));
        Object session = c.getConstructor().newInstance();
        c.getMethod("start", long.class, long.class).invoke(session, 0L, seed);
        java.lang.reflect.Method step = c.getMethod("recordStep", int.class, short.class);
        for (int i = 0; i < times.length; i++) step.invoke(session, times[i], answers[i]);
        return (Integer) c.getMethod("getScore").invoke(session);
    }

    /** 114: drops the running round and gives the stake back. */
    private void abort(Connection from) {
        Round r = from.takeRound();
        if (r == null) log(from.user + ": abort without a round");
        else refund(r, "aborted");
    }

    private void refund(Round r, String why) {
        Account a = account(r.user());
        if (a != null && r.stake() > 0) { synchronized (a) { a.credits += r.stake(); } saveAccounts(); }
        log(r.user() + ": round " + r.rankKey() + " " + why + (r.stake() > 0 ? ", stake " + r.stake() + " given back" : ""));
    }

    /** A round that cannot end normally (connection lost for good, logout, unverifiable result): lost, stake kept. */
    private void forfeit(Round r) {
        Account a = account(r.user());
        if (a == null) return;
        synchronized (a) { a.losses++; if (r.stake() > 0) a.addChange(-r.stake()); }
        saveAccounts();
        log(r.user() + ": round " + r.rankKey() + " forfeited" + (r.stake() > 0 ? ", stake " + r.stake() + " lost" : ""));
    }

    /** The player's running rounds: the connection's and those parked for a resume. */
    public List<Round> rounds(String user) {
        List<Round> list = new ArrayList<>();
        Connection c = online.get(user);
        Round r = c == null ? null : c.round();
        if (r != null) list.add(r);
        parkedRounds.values().stream().filter(p -> p.user().equals(user)).forEach(list::add);
        return list;
    }

    /** 101: the account's stats (PlayerStats), whole credits. */
    public void sendStats(Connection to) throws IOException {
        Account a = to.account;
        List<Round> running = rounds(to.user);
        int locked = (int) running.stream().mapToDouble(Round::stake).sum();
        log(to.user + ": stats (credits " + a.credits + ", locked " + locked + ", in game " + running.size() + ")");
        to.send(101, payload(o -> {
            o.writeLong(System.currentTimeMillis()); // refreshedAt
            o.writeInt((int) a.credits);             // credits
            o.writeInt(a.level);
            o.writeInt(a.experience);
            o.writeInt((int) a.credits);             // balance
            o.writeInt((int) Math.round(a.changeToday()));
            o.writeInt(locked);                      // lockedFunds
            o.writeInt(running.size());              // inGame
            o.writeInt(0);                           // pending
            o.writeInt(a.wins);
            o.writeInt(a.losses);
            o.writeInt(a.draws);
        }));
    }

    /**
     * 103: unlocks permission index for PRICES[index] credits, then 102 (the permissions) and 101 (the stats).
     * The client has no refusal for an unlock: when too poor, 102 with the unchanged permissions and a notice
     * that gives the reason.
     */
    private void unlock(Connection from, int index) throws IOException {
        Account a = from.account;
        if (index < 0 || index >= a.permissions.length) { log(from.user + ": unlock " + index + " unknown, ignored"); return; }
        boolean done = false;
        synchronized (a) {
            if (!a.permissions[index] && a.credits >= PRICES[index]) {
                a.credits -= PRICES[index];
                a.addChange(-PRICES[index]);
                a.permissions[index] = true;
                done = true;
            }
        }
        log(from.user + ": unlock " + index + (done ? " for " + PRICES[index] + ", credits " + a.credits
                : a.permissions[index] ? ": unlocked already" : ": refused, price " + PRICES[index] + " > credits " + a.credits));
        if (done) saveAccounts();
        from.send(102, payload(o -> { o.writeInt(a.permissions.length); for (boolean p : a.permissions) o.writeBoolean(p); }));
        if (done) sendStats(from);
        else if (!a.permissions[index]) sendNotice(from, "server", "Unlock refused",
                "Not enough credits: the price is " + PRICES[index] + " Cr, your balance " + (int) a.credits + " Cr.");
    }

    private void ack(Connection from, String what, List<Integer> acks, int id) {
        acks.add(id);
        log(from.user + ": " + what + " " + id + " acknowledged");
    }

    void log(String line) { System.out.println("[stand-in] " + line); }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c::run, "stand-in " + socket.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) log("accept failed: " + e);
            }
        }
    }

    // ---- one game socket ----

    public final class Connection {
        private final Socket socket;
        private final DataOutputStream out;
        private volatile String user = "?";
        private volatile Account account;     // set once logged in
        private volatile long sessionId;
        private volatile boolean dropped;
        private Round round;                  // the running online round (107 .. 111/114), guarded by this
        private Account claimed;              // from the hello, until the challenge is answered
        private byte[] challenge;
        private int[] earlyAdRequest;         // event 10 that came before the login finished

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public GameServer server() { return GameServer.this; }
        public String user() { return user; }
        public Account account() { return account; }
        public long sessionId() { return sessionId; }
        public boolean isLoggedIn() { return account != null && !dropped; }
        /** The player's running online round (after 107, until 111 or 114), or null. */
        public synchronized Round round() { return round; }
        synchronized Round takeRound() { Round r = round; round = null; return r; }
        synchronized void setRound(Round r) { round = r; }

        /** Sends one plain (type 1) packet: the event code, then the payload. */
        public void send(int eventCode, byte[] payload) throws IOException {
            frame(1, concat(eventCode, payload));
        }

        /** Sends one encrypted (type 2) packet with the player's key; needs a logged-in player. */
        public void sendSecure(int eventCode, byte[] payload) throws IOException {
            frame(2, seal(account.key(), concat(eventCode, payload)));
        }

        private byte[] concat(int eventCode, byte[] payload) {
            byte[] data = new byte[1 + payload.length];
            data[0] = (byte) eventCode;
            System.arraycopy(payload, 0, data, 1, payload.length);
            return data;
        }

        private synchronized void frame(int type, byte[] data) throws IOException {
            if (data.length > MAX_PAYLOAD) throw new IOException("payload too large for the client: " + data.length);
            out.writeByte(type);
            out.writeShort(data.length);
            out.write(data);
            out.flush();
        }

        /** Closes the socket at once, without a goodbye to the client. */
        public void drop() {
            dropped = true;
            try { socket.close(); } catch (IOException ignored) { }
        }

        void run() {
            try (socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                for (int type; (type = in.read()) >= 0; ) {
                    short length = in.readShort();
                    if (length < 0) throw new IOException("negative packet length " + length);
                    byte[] data = new byte[length];
                    in.readFully(data);
                    if (type == 3 || length == 0) continue; // keep-alive or empty packet
                    if (type == 2) {
                        data = account == null ? null : open(account.key(), data);
                        if (data == null || data.length == 0) { log(user + ": encrypted packet not readable, ignored"); continue; }
                    } else if (type != 1) {
                        log(user + ": unsupported packet type " + type + ", closing");
                        break;
                    }
                    DataInputStream fields = new DataInputStream(new ByteArrayInputStream(data, 1, data.length - 1));
                    if (!onEvent(type, data[0] & 0xFF, fields)) return; // ended by the server, already logged
                }
                if (!dropped) log(user + ": connection closed by the client");
            } catch (IOException e) {
                if (!dropped) log(user + ": connection lost (" + e.getMessage() + ")");
            } finally {
                connections.remove(this);
                online.remove(user, this);
                Round r = takeRound(); // kept for a resume of the session (the client reconnects by itself)
                if (r != null && sessions.containsKey(sessionId)) parkedRounds.put(sessionId, r);
                else if (r != null) forfeit(r);
            }
        }

        /** Returns false to close the connection. */
        private boolean onEvent(int type, int code, DataInputStream in) throws IOException {
            if (account == null) {
                switch (code) {
                    case 1: return onHello(in);
                    case 3: return onChallengeAnswer(in);
                    case 6: log(user + ": logout before login"); return false;
                    case 10: earlyAdRequest = new int[] {in.readInt(), in.readShort()}; return true;
                    default: log(user + ": event " + code + " before login, ignored"); return true;
                }
            }
            if (code == 6) {
                log(user + ": logout");
                sessions.remove(sessionId);
                Round r = takeRound();
                if (r != null) forfeit(r);
                return false;
            }
            EventHandler handler = handlers.get(code);
            log(user + ": event " + code + (type == 2 ? " (encrypted)" : "") + (handler == null ? ", no handler yet" : ""));
            if (handler != null) {
                try {
                    handler.handle(this, in);
                } catch (IOException | RuntimeException e) {
                    log(user + ": event " + code + " failed: " + e);
                }
            }
            return true;
        }

        private boolean onHello(DataInputStream in) throws IOException {
            String version = in.readUTF(), lang = in.readUTF();
            user = in.readUTF();
            int flags = in.readByte();
            String hello = " (version " + version + ", " + lang + ", flags " + flags + ")";
            if (refusedVersions.contains(version)) {
                log(user + ": refused, version " + version + " must update");
                send(8, payload(o -> o.writeUTF("Version " + version + " is no longer supported. Please update.")));
                return false;
            }
            claimed = GameServer.this.account(user);
            if (claimed == null) {
                log(user + ": refused, unknown user" + hello);
                send(5, new byte[0]);
                return false;
            }
            challenge = new byte[CHALLENGE_SIZE];
            random.nextBytes(challenge);
            log(user + ": hello" + hello + ", challenge sent");
            send(2, payload(o -> { o.writeByte(challenge.length); o.write(challenge); }));
            return true;
        }

        private boolean onChallengeAnswer(DataInputStream in) throws IOException {
            int m = in.readUnsignedByte();
            byte[] answer = new byte[m];
            in.readFully(answer);
            long resume = in.readLong();
            if (claimed == null || !Arrays.equals(open(claimed.key(), answer), challenge)) {
                log(user + ": refused, wrong password");
                send(5, new byte[0]);
                return false;
            }
            boolean resumed = resume != 0 && user.equals(sessions.get(resume));
            long id = resume;
            if (!resumed) do id = random.nextLong(); while (id == 0 || sessions.putIfAbsent(id, user) != null);
            sessionId = id;
            account = claimed;
            Connection older = online.put(user, this);
            if (older != null && older != this) { log(user + ": older connection replaced"); older.drop(); }
            Round kept = older != null && older != this ? older.takeRound() : null;
            if (kept == null && resumed) kept = parkedRounds.remove(sessionId);
            if (resumed) setRound(kept);
            else if (kept != null) forfeit(kept);
            if (!resumed) parkedRounds.values().removeIf(r -> { if (!r.user().equals(user)) return false; forfeit(r); return true; });
            Account a = account;
            send(4, payload(o -> {
                o.writeLong(sessionId);
                o.writeBoolean(true);                    // hasSettings
                for (int price : PRICES) o.writeInt(price); // ScoreData: unlock prices ...
                writeFixed(o, a.credits);                // ... and balance
                o.writeInt(a.permissions.length);        // PermissionSet
                for (boolean p : a.permissions) o.writeBoolean(p);
            }));
            send(125, payload(o -> o.writeLong(System.currentTimeMillis())));
            log(user + ": login ok, session " + Long.toHexString(sessionId) + (resumed ? " resumed" : ""));
            if (earlyAdRequest != null) sendAd(this, earlyAdRequest[0], earlyAdRequest[1]);
            return true;
        }
    }
}
