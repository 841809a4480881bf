/*
 * Runs a client connection to a game server on its own worker thread: login(), or a restart
 * through cancelIdle(), starts run(), which opens a socket, queues a hello, then polls every 50 ms
 * to read framed packets, dispatch them by event code and flush a shared send queue. Public send
 * methods on other threads fill pooled OutputEvent objects and add them to that queue under the
 * object lock, while the worker writes them out, holding event codes 101 and above until the
 * server's event 4 moves state to 3. Incoming and outgoing payloads pass through one CipherChannel
 * keyed at login. Failures become numeric error codes; a lost connection with a live session is
 * retried up to three consecutive times, and an idle timeout stops the worker while keeping the
 * session for a later restart.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import net.rim.device.api.system.WLANInfo;

public final class SyncConnection implements Runnable {
    /**
     * State 0 means no session is active; run() also uses 1 while connecting and handshaking, 2
     * after requestReconnect() and 3 once the server has confirmed the session with event 4.
     */
    private static final int STATE_IDLE = 0;
    /**
     * Sent as the last byte of the hello; isSecretsEnabled() selects level two instead.
     */
    private static final byte SECRETS_LEVEL_ONE = 1;
    private static final byte SECRETS_LEVEL_TWO = 17;
    private volatile int state;
    /**
     * The thread now inside run(); a new run() waits until this is null before claiming it, so
     * only one worker drives the connection at a time.
     */
    private volatile Thread worker;
    /**
     * Set when the idle timeout stops the worker; it suppresses both the retry and the session
     * cleanup in run(), so cancelIdle() can start a new worker that resumes the same session.
     */
    private volatile boolean restartPending;
    private volatile com.zalvedex.client.GameEngine client;
    /**
     * Zero until the server sends event 4; a nonzero value makes run() reconnect to serverAddress
     * instead of the current server's game URL, and is required for a retry after connection loss.
     */
    private volatile long sessionId;
    private volatile String serverAddress;
    /**
     * Time from GameEngine.currentTime() when startIdle() was called, or 0 when no idle countdown
     * is running; guarded by the object lock.
     */
    private long idleStart;
    private volatile int errorCode;
    private volatile String errorMessage;
    private volatile String serverMessage;
    private volatile String userName;
    private volatile int retryCount;
    /**
     * Absolute limit on the client.getStartTime() clock set by armDeadline(); 0 disables the
     * check.
     */
    private volatile long deadline;
    /**
     * Updated on each flushed event, so a keep-alive is queued only after 180000 without outgoing
     * traffic.
     */
    private volatile long lastKeepAlive;
    private volatile Connection connection;
    private volatile DataInputStream input;
    private volatile DataOutputStream output;
    private volatile CipherChannel cipher;
    /**
     * Scratch buffer reused for each incoming payload before it is decoded into a pooled
     * InputBuffer.
     */
    private volatile ByteBuffer packetBuffer;
    private volatile Vector receivePool;
    private volatile Vector sendPool;
    /**
     * Events waiting for the worker to write them; touched only through synchronized helpers,
     * because send methods run on other threads.
     */
    private Vector sendQueue;
    /**
     * Counters updated only by the worker thread in readPacket() and flushOutgoing().
     */
    private volatile int bytesReceived;
    private volatile int bytesSent;

    /**
     * Builds the shared cipher and preloads four receive and four send buffers wired to it; the
     * pools grow on demand later, and state starts at 0, so login() and register() are accepted.
     */
    public SyncConnection(com.zalvedex.client.GameEngine engine) {
        this.worker = null;
        this.restartPending = false;
        this.idleStart = 0L;
        this.deadline = 0L;
        this.lastKeepAlive = 0L;
        this.userName = null;
        this.serverAddress = null;
        this.sessionId = 0L;
        this.connection = null;
        this.input = null;
        this.output = null;
        this.errorMessage = "";
        this.receivePool = new Vector(4);
        this.sendPool = new Vector(4);
        this.sendQueue = new Vector(4);
        this.client = engine;
        this.state = STATE_IDLE;
        this.cipher = new CipherChannel();
        this.packetBuffer = new ByteBuffer();

        for (int i = 0; i < 4; ++i) {
            InputBuffer packet = new InputBuffer();
            packet.setDecoder(this.cipher);
            this.receivePool.addElement(packet);
        }

        for (int i = 0; i < 4; ++i) {
            OutputEvent event = new OutputEvent();
            event.setHandler(this.cipher);
            this.sendPool.addElement(event);
        }

    }

    /**
     * Returns the address unchanged unless the client runs under the BlackBerry profile, where it
     * appends ";deviceside=true" and, when WLANInfo reports state 4620, ";interface=wifi". Any
     * Throwable from WLANInfo is swallowed, so the address still carries the deviceside parameter.
     */
    static String addDeviceParams(String address) {
        String result = address;
        if (com.zalvedex.client.Client.getInstance().isProfile("BlackBerry")) {
            result = result + ";deviceside=true";
            try {
                if (WLANInfo.getWLANState() == 4620) {
                    result = result + ";interface=wifi";
                }
            } catch (Throwable e) {
            }
        }

        return result;
    }

    /**
     * Called by the worker after each loop pass; once the current time is more than 3,600,000 past
     * idleStart it sets state 0 so the loop exits, marks restartPending and clears idleStart, so
     * the timeout fires only once. Returns whether it fired.
     */
    private synchronized boolean checkIdleTimeout() {
        if (this.idleStart > 0L && this.idleStart + 3600000L < com.zalvedex.client.GameEngine.currentTime()) {
            this.state = STATE_IDLE;
            this.restartPending = true;
            this.idleStart = 0L;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the idle countdown from now; calling it again restarts the countdown.
     */
    public final void startIdle() {
        synchronized (this) {
            this.idleStart = com.zalvedex.client.GameEngine.currentTime();
        }
    }

    /**
     * Either cancels a running countdown, or, if the countdown already fired and stopped the
     * worker, starts a new worker thread for the kept session. The early return means a cancelled
     * countdown never also triggers a restart in the same call.
     */
    public final void cancelIdle() {
        synchronized (this) {
            if (this.idleStart > 0L) {
                this.idleStart = 0L;
                return;
            }
        }

        synchronized (this) {
            if (this.restartPending) {
                this.restartPending = false;
                Thread thread = new Thread(this);
                thread.start();
            }
        }
    }

    /**
     * Worker body: each outer pass opens the socket, queues the hello and polls until state
     * becomes 0, then closes the streams; for error codes 1 or 2 with a session id and fewer than
     * three retries it clears errors, drops stale handshake events and loops again after 2000 ms.
     */
    public final void run() {
        // wait for a previous worker thread to finish, then take its place in one step
        while (true) {
            synchronized (this) {
                if (this.worker == null) {
                    this.worker = Thread.currentThread();
                    break;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }

        try {
            // Set before the loop test; any path that sets state 0 ends both the inner and the
            // outer loop unless the retry block sets it back to 1.
            this.state = 1;

            while (this.state == 1) {
                try {
                    this.input = null;
                    this.output = null;

                    try {
                        // Example: right after login(), resetSession() has zeroed sessionId, so
                        // the current server's game URL is used; after an idle restart sessionId
                        // is still set and the saved serverAddress is reused.
                        String targetAddress = this.sessionId == 0L ? com.zalvedex.client.Client.getInstance().getCurrentServer()
                                .getGameUrl() : this.serverAddress;
                        // The third argument asks Connector for timeout exceptions; the cast below
                        // assumes a socket connection, and a ClassCastException lands in the
                        // Throwable branch as an I/O error.
                        this.connection = Connector.open(addDeviceParams(targetAddress), Connector.READ_WRITE, true);
                        SocketConnection socket = (SocketConnection) this.connection;
                        socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
                        socket.setSocketOption(SocketConnection.DELAY, 1);
                        this.input = ((InputConnection) socket).openDataInputStream();
                        this.output = ((OutputConnection) socket).openDataOutputStream();
                        // Stored only after both streams opened, so a failed attempt keeps the
                        // previous address for retries.
                        this.serverAddress = targetAddress;
                        // A successful connect restores the retry budget, so the limit counts
                        // consecutive failures.
                        this.retryCount = 0;
                    } catch (ConnectionNotFoundException e) {
                        this.setErrorCode(1);
                        this.state = STATE_IDLE;
                    } catch (SecurityException e) {
                        this.setErrorCode(3);
                        this.state = STATE_IDLE;
                    } catch (InterruptedIOException e) {
                        this.onIoError();
                    } catch (IOException e) {
                        this.onIoError();
                    } catch (Throwable e) {
                        this.onIoError();
                    }

                    // The hello has event code 1 and goes to the front of the queue, so
                    // flushOutgoing() writes it even before state 3.
                    this.sendHello();

                    // Each pass sleeps 50 ms, checks the deadline, reads at most one packet,
                    // flushes queued events, then applies a pending disconnect or the idle
                    // timeout.
                    while (this.state != STATE_IDLE) {
                        Thread.sleep(50L);
                        // When the deadline has passed, forceDisconnect() has already set state 0
                        // and closed the streams, so this pass skips reading and flushing.
                        if (!this.checkSessionDeadline()) {
                            this.sendKeepAliveIfDue();
                            InputBuffer packet = this.readPacket(this.input);
                            if (packet != null) {
                                this.client.markInput();

                                try {
                                    // Types 1 and 2 carry an event code and body; type 3 has no
                                    // body and is simply consumed; any other type raises
                                    // IOException, handled as a lost connection.
                                    if (packet.getPacketType() == 1 ||
                                            packet.getPacketType() == 2) {
                                        // Event codes not listed here are read and discarded
                                        // without error.
                                        switch (packet.getEventCode()) {
                                            // Challenge: a length byte and that many bytes run
                                            // through the cipher, and the result plus the current
                                            // session id go back as event 3 at the front of the
                                            // queue, ahead of any waiting events.
                                            case 2:
                                                DataInputStream challengeIn = packet.getStream();
                                                byte challengeSize = challengeIn.readByte();
                                                byte[] challenge = new byte[challengeSize];
                                                challengeIn.readFully(challenge);
                                                OutputEvent answer = this.obtainSendPacket();
                                                answer.setPacket((byte) 1);
                                                answer.writeEvent((byte) 3);
                                                DataOutputStream answerOut = answer.getStream();
                                                this.cipher.send(challenge, challengeSize);
                                                answerOut.writeByte(this.cipher.getAvailable());
                                                answerOut.write(this.cipher.getData(), 0, this.cipher.getAvailable());
                                                answerOut.writeLong(this.sessionId);
                                                this.enqueueFront(answer);
                                                break;
                                            // State 3 releases held events with codes 101 and
                                            // above, and the session id read here drives
                                            // reconnects. The settings block is read only when the
                                            // flag is true, in the order ScoreData then
                                            // PermissionSet.
                                            case 4:
                                                this.state = 3;
                                                DataInputStream readyInput =
                                                        packet.getStream();
                                                this.sessionId = readyInput.readLong();
                                                boolean hasSettings = readyInput.readBoolean();
                                                if (hasSettings) {
                                                    ScoreData settings = new ScoreData(readyInput);
                                                    PermissionSet permissions =
                                                            new PermissionSet(readyInput);
                                                    com.zalvedex.client.Client.getInstance()
                                                            .setSettingsExtra(settings);
                                                    postEvent(permissions);
                                                }
                                                break;
                                            // Event 5 ends the session with error code 7; event 7
                                            // ends it without setting an error.
                                            case 5:
                                                this.setErrorCode(7);
                                                this.state = STATE_IDLE;
                                                break;
                                            case 7:
                                                this.state = STATE_IDLE;
                                                break;
                                            // The server's text is kept for getServerMessage(),
                                            // error code 5 marks it, and state 0 ends the loop.
                                            case 8:
                                                this.setErrorCode(5);
                                                DataInputStream messageIn = packet.getStream();
                                                this.serverMessage = messageIn.readUTF();
                                                this.state = STATE_IDLE;
                                                break;
                                            case 10:
                                                DataInputStream saveIn = packet.getStream();
                                                SaveRecord saveRecord = new SaveRecord(saveIn);
                                                com.zalvedex.client.Client.getInstance().setAdvert(saveRecord);
                                                break;
                                            case 101:
                                                DataInputStream statsIn = packet.getStream();
                                                PlayerStats stats = new PlayerStats(statsIn);
                                                com.zalvedex.client.Client.getInstance().setPlayerStats(stats);
                                                break;
                                            case 102:
                                                DataInputStream permissionsIn = packet.getStream();
                                                PermissionSet permissions = new PermissionSet(permissionsIn);
                                                postEvent(permissions);
                                                break;
                                            case 109:
                                                this.handleUpdateBatch(packet);
                                                break;
                                            case 110:
                                                this.handleJoinError(packet);
                                                break;
                                            case 112:
                                                this.handleResultAccepted(packet);
                                                break;
                                            case 113:
                                                this.handleResultRefused(packet);
                                                break;
                                            // Events 116, 118 and 119 each hand a stored item to
                                            // the client's handler, raise an alert and reply with
                                            // event 120, 122 or 123 carrying an int from the item:
                                            // the message id, challenge id or rank.
                                            case 116: {
                                                DataInputStream noticeIn = packet.getStream();
                                                SavedMessage notice = new SavedMessage(noticeIn);
                                                this.client.getHandler().receive(notice);
                                                this.client.alert();
                                                OutputEvent ackEvent = this.obtainSendPacket();
                                                ackEvent.setPacket((byte) 1);
                                                ackEvent.writeEvent((byte) 120);
                                                DataOutputStream ackOut = ackEvent.getStream();
                                                ackOut.writeInt(notice.getMessageId());
                                                this.enqueueSend(ackEvent);
                                                break;
                                            }
                                            case 118: {
                                                DataInputStream inviteIn = packet.getStream();
                                                GameSaveData invite = new GameSaveData(inviteIn);
                                                com.zalvedex.client.MessageStore.formatSave(invite);
                                                this.client.getHandler().receive(invite);
                                                this.client.alert();
                                                OutputEvent inviteAck =
                                                        this.obtainSendPacket();
                                                inviteAck.setPacket((byte) 1);
                                                inviteAck.writeEvent((byte) 122);
                                                DataOutputStream inviteOut =
                                                        inviteAck.getStream();
                                                inviteOut.writeInt(invite.getChallengeId());
                                                this.enqueueSend(inviteAck);
                                                break;
                                            }
                                            case 119: {
                                                DataInputStream reportIn = packet.getStream();
                                                MatchResult report =
                                                        new MatchResult(reportIn);
                                                com.zalvedex.client.MessageStore
                                                        .formatResult(report);
                                                this.client.getHandler().receive(report);
                                                this.client.alert();
                                                OutputEvent reportAck =
                                                        this.obtainSendPacket();
                                                reportAck.setPacket((byte) 1);
                                                reportAck.writeEvent((byte) 123);
                                                DataOutputStream reportOut =
                                                        reportAck.getStream();
                                                reportOut.writeInt(report.getRank());
                                                this.enqueueSend(reportAck);
                                                break;
                                            }
                                            case 125:
                                                this.applyClockSync(packet);
                                                break;
                                        }
                                    } else if (packet.getPacketType() != 3) {
                                        throw new IOException(
                                                "received unsupported packet: " + packet);
                                    }
                                } catch (IOException ioEx) {
                                    // IOException from parsing ends the session as error 2 and
                                    // other exceptions as error 4; only code 2 can lead to a
                                    // retry.
                                    this.onIoError();
                                } catch (Exception ex) {
                                    this.onError();
                                } finally {
                                    // Returns the buffer to the receive pool whether or not
                                    // handling succeeded; without it the pool would grow by one
                                    // buffer per packet.
                                    packet.reset();
                                }
                            }

                            // Flushing after every poll sends replies queued while handling a
                            // packet in the same pass.
                            this.flushOutgoing(this.output);
                            // State 2 comes from requestReconnect(); it becomes 0 only after the
                            // flush above, so the disconnect event 6 is written before the loop
                            // ends.
                            if (this.state == 2) {
                                this.state = STATE_IDLE;
                            } else {
                                this.checkIdleTimeout();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the session with error 8; any other Throwable gets
                    // error 6 and is shown through GameEngine.showError with its description.
                    this.setErrorCode(8);
                    this.state = STATE_IDLE;
                } catch (Throwable e) {
                    this.setErrorCode(6);
                    this.state = STATE_IDLE;
                    com.zalvedex.client.GameEngine.get().showError(ErrorInfo.describeError(this.getErrorCode()), e);
                } finally {
                    // Streams are closed on every exit path, including before a retry, so the next
                    // pass opens a fresh connection.
                    this.closeStreams();
                    this.state = STATE_IDLE;
                }

                // After an idle timeout no retry is attempted; the worker exits and cancelIdle()
                // starts the next one.
                if (!this.restartPending) {
                    // Example: a socket read failure sets error 2; with sessionId nonzero and
                    // retryCount 0, 1 or 2 the loop retries, while the fourth consecutive failure,
                    // a login never confirmed (sessionId 0) or any other error code ends the
                    // worker.
                    boolean lostConnection = this.getErrorCode() == 2 ||
                                             this.getErrorCode() == 1;
                    boolean hasAttempts =
                            this.retryCount < 3;
                    boolean hasSession =
                            this.sessionId != 0L;
                    boolean shouldRetry =
                            lostConnection && hasAttempts && hasSession;
                    if (shouldRetry) {
                        ++this.retryCount;
                    }

                    if (shouldRetry) {
                        // Clears the error so the retry starts clean, and removes queued hello and
                        // challenge-answer events so the new handshake is not preceded by stale
                        // ones; other queued events stay in the queue.
                        this.reset();
                        this.purgeSend();
                        this.state = 1;

                        try {
                            // Interrupting this pause is ignored and the retry proceeds at once.
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        } finally {
            // Unless the worker stopped for an idle restart, the deadline, session, queue, pooled
            // buffers and address are cleared and a ClosedTask is posted to the client.
            if (!this.restartPending) {
                this.deadline = 0L;
                this.resetSession();
                this.notifyClosed();
            }

            // Cleared last, so a new run() waiting in its claim loop proceeds only after cleanup.
            this.worker = null;
            this.state = STATE_IDLE;
        }

    }

    /**
     * Zeroes the session id so the next run() connects to the current server's URL, empties the
     * send queue and frees every pooled buffer.
     */
    private synchronized void resetSession() {
        this.sessionId = 0L;
        this.sendQueue.removeAllElements();

        for (int i = 0; i < this.receivePool.size(); ++i) {
            ((InputBuffer) this.receivePool.elementAt(i)).reset();
        }

        for (int i = 0; i < this.sendPool.size(); ++i) {
            ((OutputEvent) this.sendPool.elementAt(i)).reset();
        }

        this.serverAddress = null;
    }

    /**
     * Closes input, output and connection in that order, ignoring a failure of each so the rest
     * are still closed, and nulls each field. Called by the worker and by forceDisconnect() on
     * other threads.
     */
    void closeStreams() {
        if (this.input != null) {
            try {
                this.input.close();
            } catch (Throwable e) {
            }

            this.input = null;
        }

        if (this.output != null) {
            try {
                this.output.close();
            } catch (Throwable e) {
            }

            this.output = null;
        }

        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (Throwable e) {
            }

            this.connection = null;
        }

    }

    /**
     * Runs in the worker's final cleanup, and only when the stop was not an idle restart.
     */
    private synchronized void notifyClosed() {
        this.client.postTask(new ClosedTask(this));
    }

    /**
     * Non-blocking poll: returns null when available() reports no bytes; otherwise reads a whole
     * frame of type byte, signed 16-bit size and payload, stamps it and decodes it through the
     * cipher into a reserved pooled buffer. Once the first byte is present, readFully blocks for
     * the rest. Failures set state 0 and return null.
     */
    private InputBuffer readPacket(DataInputStream in) {
        try {
            if (in.available() <= 0) {
                return null;
            }

            byte packetType = in.readByte();
            short payloadSize = in.readShort();
            // ensureCapacity comes before setLength so the payload fits; a size of 0 leaves the
            // buffer empty and skips readFully.
            this.packetBuffer.ensureCapacity(payloadSize);
            this.packetBuffer.setLength(payloadSize);
            if (payloadSize > 0) {
                in.readFully(this.packetBuffer.getBuffer(), 0, payloadSize);
            }

            // header bytes plus a fixed per-packet overhead estimate
            this.bytesReceived += 3 + payloadSize + 240;
            InputBuffer packet = this.obtainReceivePacket();
            // The time recorded here is what applyClockSync() pairs with the server's time.
            packet.setTimestamp(this.client.getStartTime());
            packet.setPacketType(packetType);
            packet.decode(this.packetBuffer.getBuffer(), 0, this.packetBuffer.getLength(), null);
            packet.markReady();
            return packet;
        } catch (IOException ioEx) {
            this.onIoError();
            return null;
        } catch (Exception ex) {
            this.onError();
            return null;
        }
    }

    /**
     * Builds event 1 from app version, language code, user name and a secrets level byte, and
     * places it ahead of anything already queued so it is the first frame on a new connection.
     */
    private boolean sendHello() {
        try {
            OutputEvent event = this.obtainSendPacket();
            event.setPacket((byte) 1);
            event.writeEvent((byte) 1);
            DataOutputStream out = event.getStream();
            out.writeUTF(com.zalvedex.client.Client.getInstance().appVersion);
            out.writeUTF(TextTable.getLanguageCodes()[TextTable.getLanguage()]);
            out.writeUTF(this.userName);
            byte secretsLevel = com.zalvedex.client.Client.isSecretsEnabled() ?
                    SECRETS_LEVEL_TWO :
                    SECRETS_LEVEL_ONE;
            out.writeByte(secretsLevel);
            this.enqueueFront(event);
            return true;
        } catch (IOException ioEx) {
            this.onIoError();
            return false;
        } catch (Exception ex) {
            this.onError();
            return false;
        }
    }

    /**
     * Returns true only once per armed deadline: it clears the deadline, records error 8 and
     * disconnects, which also zeroes the session id and so rules out a retry.
     */
    private boolean checkSessionDeadline() {
        if (this.deadline <= 0L) {
            return false;
        } else if (this.client.getStartTime() < this.deadline) {
            return false;
        } else {
            this.deadline = 0L;
            this.setErrorCode(8);
            this.forceDisconnect();
            return true;
        }
    }

    // returns false only when queueing the keep-alive failed
    private boolean sendKeepAliveIfDue() {
        // Example: with lastKeepAlive at 1,000,000, the first pass in state 3 after 1,180,000
        // queues a bodyless type 3 frame and moves lastKeepAlive to now.
        if (this.state == 3 && this.lastKeepAlive + 180000L < com.zalvedex.client.GameEngine.currentTime()) {
            this.lastKeepAlive = com.zalvedex.client.GameEngine.currentTime();

            try {
                OutputEvent event = this.obtainSendPacket();
                event.setPacket((byte) 3);
                this.enqueueSend(event);
            } catch (Exception ex) {
                this.onError();
                return false;
            }
        }

        return true;
    }

    /**
     * Each public send method reserves a pooled event, writes a packet type, event code and body,
     * and appends it to the queue; failures become error 2 or 4 with state 0 instead of being
     * thrown, and the method returns false.
     */
    public final boolean requestStats() {
        try {
            OutputEvent event = this.obtainSendPacket();
            event.setPacket((byte) 2);
            event.writeEvent((byte) 101);
            this.enqueueSend(event);
            return true;
        } catch (IOException ioEx) {
            this.onIoError();
            return false;
        } catch (Exception ex) {
            this.onError();
            return false;
        }
    }

    /**
     * A null record, or one with id 0 or less, is sent as id 0 with count 0.
     */
    public final boolean sendRecord(SaveRecord record) {
        try {
            OutputEvent event = this.obtainSendPacket();
            event.setPacket((byte) 1);
            event.writeEvent((byte) 10);
            DataOutputStream out = event.getStream();
            if (record != null && record.getId() > 0) {
                out.writeInt(record.getId());
                out.writeShort(record.getCount());
            } else {
                out.writeInt(0);
                out.writeShort(0);
            }

            this.enqueueSend(event);
            return true;
        } catch (IOException ioEx) {
            this.onIoError();
            return false;
        } catch (Exception ex) {
            this.onError();
            return false;
        }
    }

    /**
     * The body is whatever RivalRecord.write produces; like every code of 101 or more, the event
     * waits in the queue until state 3.
     */
    public final boolean sendJoin(RivalRecord game) {
        try {
            OutputEvent event = this.obtainSendPacket();
            event.setPacket((byte) 2);
            event.writeEvent((byte) 107);
            game.write(event.getStream());
            this.enqueueSend(event);
            return true;
        } catch (IOException ioEx) {
            this.onIoError();
            return false;
        } catch (Exception ex) {
            this.onError();
            return false;
        }
    }

    public final boolean sendStopRequest() {
        try {
            OutputEvent event = this.obtainSendPacket();
            event.setPacket((byte) 2);
            event.writeEvent((byte) 114);
            this.enqueueSend(event);
            return true;
        } catch (IOException ioEx) {
            this.onIoError();
            return false;
        } catch (Exception ex) {
            this.onError();
            return false;
        }
    }

    /**
     * The body is the session as written by GameSession.save after event code 111.
     */
    public final boolean sendResult(GameSession session) {
        try {
            OutputEvent event = this.obtainSendPacket();
            event.setPacket((byte) 2);
            event.writeEvent((byte) 111);
            session.save(event.getStream());
            this.enqueueSend(event);
            return true;
        } catch (IOException ioEx) {
            this.onIoError();
            return false;
        } catch (Exception ex) {
            this.onError();
            return false;
        }
    }

    /**
     * Only indexes 0 to 3 are sent. Example: 5 fails the check, and the IOException is handled
     * like a lost connection, setting error 2 and state 0, which ends a running worker loop.
     */
    public final boolean sendPermission(int permission) {
        try {
            OutputEvent event = this.obtainSendPacket();
            event.setPacket((byte) 2);
            event.writeEvent((byte) 103);
            DataOutputStream out = event.getStream();
            boolean inRange = permission >= 0 && permission < 4 && permission <= 127;
            if (!inRange) {
                throw new IOException("unsupported user permission index: " + permission);
            }

            out.writeByte(permission);
            this.enqueueSend(event);
            return true;
        } catch (IOException ioEx) {
            this.onIoError();
            return false;
        } catch (Exception ex) {
            this.onError();
            return false;
        }
    }

    /**
     * Permission sets from events 4 and 102 both reach the client configuration through here.
     */
    private static void postEvent(PermissionSet permissions) {
        com.zalvedex.client.Client.getInstance().setConfig(permissions);
    }

    /**
     * Event 109 body: seed long, slot int, a signed count byte and that many ErrorInfo entries.
     * All entries are parsed before any contact record changes, so a malformed entry leaves the
     * registry untouched; a count of zero, or one read as negative, skips the update but still
     * posts the ReportTask.
     */
    private void handleUpdateBatch(InputBuffer packet) {
        DataInputStream in = packet.getStream();

        try {
            long seed = in.readLong();
            int slot = in.readInt();
            byte updateCount = in.readByte();
            if (updateCount > 0) {
                ErrorInfo[] updates = new ErrorInfo[updateCount];

                for (int i = 0; i < updateCount; ++i) {
                    updates[i] = new ErrorInfo(in);
                }

                com.zalvedex.client.RecordManager registry = this.client.getContacts();

                for (int i = 0; i < updateCount; ++i) {
                    ErrorInfo update = updates[i];
                    com.zalvedex.client.Buddy record =
                            registry.find(update.getName());
                    record.setConnected(update.isConnected());
                    record.setOnline(update.isOnline());
                    registry.updateRecord(record);
                }
            }

            this.client.postTask(new ReportTask(this, seed, slot));
        } catch (IOException ioEx) {
            this.onIoError();
        } catch (Exception ex) {
            this.onError();
        }

    }

    /**
     * Event 110 carries only a short code, passed to the client in an ActionTask.
     */
    private void handleJoinError(InputBuffer packet) {
        DataInputStream in = packet.getStream();

        try {
            short code = in.readShort();
            this.client.postTask(new ActionTask(this, code));
        } catch (IOException ioEx) {
            this.onIoError();
        } catch (Exception ex) {
            this.onError();
        }

    }

    /**
     * Builds a MatchResult stamped at the adjusted session start plus elapsed time, filled from
     * the current game session, stored game definition and rank, and gives it to the client's
     * handler like a received item. gameId is 0 when the server refused the result.
     */
    private void reportPosition(long gameId) {
        GameSession session = this.client.getGameSession();
        long base = this.client.adjustTime(session.getStartTime());
        long timestamp = base + session.getElapsed();
        RivalRecord storage = this.client.getStorage();
        int rank = this.client.getRank();
        String sender = this.userName;
        MatchResult result = new MatchResult(timestamp, "Relaybox");
        result.setGameDef(storage, gameId);
        result.setRank(rank);
        result.setRecipient(sender);
        result
                .setStartState(base, 0.0D, 0.0D, storage.getRating(),
                        session.getScore(), session.getElapsed(), 0, (short) 0);
        result.setTopResults(1, 0.0D, 0.0D);
        result.setRank(rank);
        result.setState((byte) 1);
        this.client.getHandler().receive(result);
    }

    /**
     * Event 112: on a read failure nothing is reported and no SyncTask is posted.
     */
    private void handleResultAccepted(InputBuffer packet) {
        long gameId = 0L;
        DataInputStream in = packet.getStream();

        try {
            gameId = in.readLong();
        } catch (IOException ioEx) {
            this.onIoError();
            return;
        } catch (Exception ex) {
            this.onError();
            return;
        }

        this.reportPosition(gameId);
        this.client.postTask(new SyncTask(this));
    }

    /**
     * Event 113: reads a short code, reports the local result with game id 0 and posts an
     * IdCheckTask carrying the code.
     */
    private void handleResultRefused(InputBuffer packet) {
        short code = 0;
        DataInputStream in = packet.getStream();

        try {
            code = in.readShort();
        } catch (IOException ioEx) {
            this.onIoError();
            return;
        } catch (Exception ex) {
            this.onError();
            return;
        }

        this.reportPosition(0L);
        this.client.postTask(new IdCheckTask(this, code));
    }

    /**
     * Event 125: the server timestamp plus 1000 is paired with the local time at which the packet
     * was read. Example: a server time of 5000 read at local time 4200 calls setClockOffset(4200,
     * 6000).
     */
    private void applyClockSync(InputBuffer packet) {
        DataInputStream in = packet.getStream();

        try {
            long serverTimestamp = in.readLong();
            long offset = serverTimestamp + 1000L;
            long localTimestamp = packet.getTimestamp();
            this.client.setClockOffset(localTimestamp, offset);
        } catch (IOException ioEx) {
            this.onIoError();
        } catch (Exception ex) {
            this.onError();
        }
    }

    /**
     * Writes queued events in order, each as type byte, short size and the payload from collect(),
     * flushing after each; an event is removed and freed only after it is written, so a failed
     * write leaves it queued for a retry.
     */
    private void flushOutgoing(DataOutputStream out) {
        try {
            OutputEvent event;
            while ((event = this.peekSend()) != null) {
                // session events wait until the login handshake has completed
                if (this.state != 3 && event.getEvent() >= 101) {
                    break;
                }

                byte[] data = event.collect(null);
                out.writeByte(event.getPacket());
                out.writeShort(event.getSize());
                out.write(data, 0, event.getSize());
                out.flush();
                this.bytesSent += 3 + event.getSize() + 240;
                this.removeSend(event);
                event.reset();
                this.lastKeepAlive = com.zalvedex.client.GameEngine.currentTime();
            }

        } catch (IOException ioEx) {
            this.onIoError();
        } catch (Exception ex) {
            this.onError();
        }
    }

    /**
     * timeout is added to client.getStartTime(), the same clock checkSessionDeadline() compares
     * against.
     */
    public final void armDeadline(int timeout) {
        this.deadline = this.client.getStartTime() + timeout;
    }

    public final void clearDeadline() {
        this.deadline = 0L;
    }

    public final synchronized boolean hasError() {
        return this.errorCode != 0;
    }

    public final synchronized boolean isIdle() {
        return this.state == STATE_IDLE && this.worker == null && this.errorCode != 0;
    }

    /**
     * Joins the description of the current error code with any detail added by appendStatus();
     * reset() clears the detail.
     */
    public final String getStatusText() {
        return (new StringBuffer(String.valueOf(ErrorInfo.describeError(this.getErrorCode()))))
                .append(this.errorMessage).toString();
    }

    /**
     * Clears error code, detail text and server message; used before a retry and by register().
     */
    public final synchronized void reset() {
        this.errorCode = 0;
        this.errorMessage = "";
        this.serverMessage = null;
    }

    public final void appendStatus(String detail) {
        this.errorMessage = (new StringBuffer(String.valueOf(this.errorMessage))).append(detail)
                .toString();
    }

    /**
     * Returns the first free pooled buffer, reserving it under the lock; when all are in use, a
     * new buffer bound to the same cipher is added, so the pool only grows.
     */
    private synchronized InputBuffer obtainReceivePacket() {
        for (int i = 0; i < this.receivePool.size(); ++i) {
            InputBuffer packet = (InputBuffer) this.receivePool.elementAt(i);
            if (packet.isFree()) {
                packet.reserve();
                return packet;
            }
        }

        InputBuffer packet = new InputBuffer();
        packet.setDecoder(this.cipher);
        this.receivePool.addElement(packet);
        packet.reserve();
        return packet;
    }

    /**
     * Same pooling as obtainReceivePacket() for outgoing events; send methods on any thread call
     * it, so the lock keeps two callers from reserving the same event.
     */
    private synchronized OutputEvent obtainSendPacket() {
        for (int i = 0; i < this.sendPool.size(); ++i) {
            OutputEvent event = (OutputEvent) this.sendPool.elementAt(i);
            if (event.isFree()) {
                event.reserve();
                return event;
            }
        }

        OutputEvent event = new OutputEvent();
        event.setHandler(this.cipher);
        event.reserve();
        this.sendPool.addElement(event);
        return event;
    }

    /**
     * finish() completes the event before the worker can see it in the queue.
     */
    private synchronized void enqueueSend(OutputEvent event) {
        event.finish();
        this.sendQueue.addElement(event);
    }

    /**
     * Used for the hello and the challenge answer, so they go out before events already waiting.
     */
    private synchronized void enqueueFront(OutputEvent event) {
        event.finish();
        this.sendQueue.insertElementAt(event, 0);
    }

    /**
     * Returns null on an empty queue, which ends flushOutgoing()'s loop.
     */
    private synchronized OutputEvent peekSend() {
        return this.sendQueue.size() <= 0 ? null : (OutputEvent) this.sendQueue.firstElement();
    }

    private synchronized void removeSend(OutputEvent event) {
        this.sendQueue.removeElement(event);
    }

    /**
     * Removes every queued event with code 1 or 3; the index advances only when nothing was
     * removed, because removal shifts later elements down.
     */
    private synchronized void purgeSend() {
        int index = 0;

        while (index < this.sendQueue.size()) {
            OutputEvent pending = (OutputEvent) this.sendQueue.elementAt(index);
            byte eventCode = pending.getEvent();
            if (eventCode != 1 && eventCode != 3) {
                ++index;
            } else {
                this.sendQueue.removeElementAt(index);
            }
        }
    }

    /**
     * Accepted only while state is 0; all three values must be non-null, otherwise an Error is
     * thrown. The request runs on its own thread in an HttpPostTask, after reset() clears earlier
     * errors.
     */
    public final boolean register(String name, String password, String email) {
        if (this.state != STATE_IDLE) {
            return false;
        } else if (name != null && password != null && email != null) {
            this.reset();
            (new Thread(new HttpPostTask(this, name, password, email))).start();
            return true;
        } else {
            throw new Error();
        }
    }

    // reads at most 10240 bytes from the stream
    static byte[] readAllBytes(DataInputStream in) throws IOException {
        ByteArrayOutputStream buffer = null;

        byte[] result;
        try {
            buffer = new ByteArrayOutputStream();

            int value;
            for (int count = 0; (value = in.read()) != -1 && 10240 > count; ++count) {
                buffer.write(value);
            }

            result = buffer.toByteArray();
        } catch (Throwable e) {
            // Closes the buffer before the original exception is rethrown.
            if (buffer != null) {
                buffer.close();
            }

            throw e;
        }

        buffer.close();
        return result;
    }

    /**
     * Accepted only while state is 0. The cipher key is derived from name and secret first; if
     * that fails, error 4 is set and no thread starts. resetSession() then drops any earlier
     * session, so the new worker connects to the current server.
     */
    public final boolean login(String name, String secret) {
        if (this.state != STATE_IDLE) {
            return false;
        } else {
            this.userName = name;

            try {
                this.cipher.setKey(CipherChannel.createKey(name, secret));
            } catch (Exception ex) {
                this.setErrorCode(4);
                this.state = STATE_IDLE;
                return false;
            }

            this.resetSession();
            Thread thread = new Thread(this);
            thread.start();
            return true;
        }
    }

    /**
     * Only sets state 0; the worker sees it on its next loop test, and the normal cleanup and
     * retry rules then apply.
     */
    public final void stop() {
        this.state = STATE_IDLE;
    }

    /**
     * Returns true if a disconnect is already requested and false when idle; otherwise sets state
     * 2, zeroes the session id so no retry follows, and queues event 6, which the worker writes
     * before turning state 2 into 0.
     */
    public final boolean requestReconnect() {
        if (this.state == 2) {
            return true;
        } else if (this.state == STATE_IDLE) {
            return false;
        } else {
            this.state = 2;
            this.sessionId = 0L;

            try {
                OutputEvent event = this.obtainSendPacket();
                event.setPacket((byte) 1);
                event.writeEvent((byte) 6);
                this.enqueueSend(event);
                return true;
            } catch (IOException ioEx) {
                this.onIoError();
                return false;
            } catch (Exception ex) {
                this.onError();
                return false;
            }
        }
    }

    /**
     * Callable from any thread; the zero session id rules out a retry once the worker loop ends.
     */
    public final void forceDisconnect() {
        this.sessionId = 0L;
        this.state = STATE_IDLE;
        this.closeStreams();
    }

    public final synchronized void setErrorCode(int code) {
        this.errorCode = code;
    }

    public final synchronized int getErrorCode() {
        return this.errorCode;
    }

    public final int getState() {
        return this.state;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final int getBytesReceived() {
        return this.bytesReceived;
    }

    public final int getBytesSent() {
        return this.bytesSent;
    }

    public final String getServerMessage() {
        return this.serverMessage;
    }

    /**
     * Error 2 marks a lost connection, one of the two codes that permit a retry in run().
     */
    void onIoError() {
        this.setErrorCode(2);
        this.state = STATE_IDLE;
    }

    /**
     * Error 4 never leads to a retry.
     */
    private void onError() {
        this.setErrorCode(4);
        this.state = STATE_IDLE;
    }

    /**
     * These static accessors give other classes in the package the private state, connection,
     * streams and client of a given instance.
     */
    static void setState(SyncConnection owner, int state) {
        owner.state = state;
    }

    static void setConnection(SyncConnection owner, Connection connection) {
        owner.connection = connection;
    }

    static Connection getConnection(SyncConnection owner) {
        return owner.connection;
    }

    static void setOutput(SyncConnection owner, DataOutputStream output) {
        owner.output = output;
    }

    static DataOutputStream getOutput(SyncConnection owner) {
        return owner.output;
    }

    static void setInput(SyncConnection owner, DataInputStream input) {
        owner.input = input;
    }

    static DataInputStream getInput(SyncConnection owner) {
        return owner.input;
    }

    static com.zalvedex.client.GameEngine getClient(SyncConnection owner) {
        return owner.client;
    }

    // simple rolling checksum over the UTF-8 bytes of the three strings
    static int computeChecksum(String user, String password, String email) throws UnsupportedEncodingException {
        byte[] bytes = (new StringBuffer(String.valueOf(user))).append(password)
                .append(email).toString().getBytes("UTF-8");
        int checksum = 51929;

        for (int i = 0; i < bytes.length; ++i) {
            checksum += (checksum + bytes[i]) % 131;
        }

        return checksum;
    }
}
