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
 * Commands on standard input: list, kick USER, quit.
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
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
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // guarded by itself
    private final Map<String, Connection> online = new ConcurrentHashMap<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final Map<Long, String> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, EventHandler> handlers = new ConcurrentHashMap<>();
    private final Set<String> refusedVersions = new HashSet<>();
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
        String[] words = line.trim().split("\\s+", 2);
        switch (words[0]) {
            case "": return "";
            case "quit": stop(); return "";
            case "list":
                StringJoiner list = new StringJoiner("\n").setEmptyValue("nobody is logged in");
                new TreeMap<>(online).forEach((user, c) -> list.add(user + "  session " + Long.toHexString(c.sessionId)));
                return list.toString();
            case "kick":
                if (words.length < 2) return "usage: kick USER";
                return kick(words[1]) ? "" : words[1] + " is not logged in";
            default: return "commands: list, kick USER, quit";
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

    // ---- accounts file: one account a line, name TAB credits TAB permissions TAB password TAB e-mail ----

    private void loadAccounts() throws IOException {
        if (!Files.exists(dataFile)) return;
        for (String line : Files.readAllLines(dataFile, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", 5); // the e-mail is last: it is the only field that may hold a tab
            if (f.length < 5) throw new IOException("bad line in " + dataFile + ": " + line);
            Account a = new Account(f[0], f[3], f[4], Double.parseDouble(f[1]));
            for (int i = 0; i < 4 && i < f[2].length(); i++) a.permissions[i] = f[2].charAt(i) == '1';
            accounts.put(a.name, a);
        }
    }

    /** Writes all accounts (call after changing an account's credits or permissions). */
    public void saveAccounts() {
        synchronized (accounts) {
            StringBuilder b = new StringBuilder("# stand-in game server accounts: name\tcredits\tpermissions\tpassword\te-mail\n");
            for (Account a : accounts.values()) {
                b.append(a.name).append('\t').append(BigDecimal.valueOf(a.credits).stripTrailingZeros().toPlainString()).append('\t');
                for (boolean p : a.permissions) b.append(p ? '1' : '0');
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

    // ---- channel crypto (CipherChannel + BlockMode/BlockEngine/BlockCore) ----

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
