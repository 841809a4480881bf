/*
 * Reusable holder for one incoming packet that moves through three states: free after reset,
 * reserved by reserve, and ready after markReady. A producer reserves it, sets the packet type and
 * timestamp, and calls decode to fill the fixed 10240-byte buffer. A consumer then reads the type,
 * the event code and the DataInputStream built once over that buffer, and reset frees it again.
 * Each state-checked accessor throws Error when called in the wrong state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.bouncycastle.crypto.params.KeyParameter;

public final class InputBuffer {

    /**
     * Volatile, so a state change made on one thread is seen by threads checking isFree or reading
     * the packet.
     */
    private volatile int state;
    private volatile byte packetType;
    private volatile byte eventCode;
    private byte[] buffer;
    private int size;
    private long timestamp;
    private DataInputStream stream;
    private CipherChannel decoder = null;

    public InputBuffer()
    {

        buffer = new byte[10240];
        stream = new DataInputStream(new ByteArrayInputStream(buffer));
        reset();
    }

    public final void reset()
    {

        size = 0;
        packetType = 0;
        eventCode = 0;
        timestamp = 0;
        // ByteArrayInputStream's default mark is position 0, so this rewinds the stream to the
        // start of the buffer for the next packet.
        try { stream.reset(); }
        catch (IOException ioex) { /* ignore */ }

        state = 1;
    }

    public final boolean isFree()
    {

        return state == 1;
    }

    public final long getTimestamp()
    {

        return timestamp;
    }

    public final void reserve()
    {

        if (state != 1) { throw new Error(); }
        state = 2;
    }

    public final void markReady()
    {

        if (state != 2) { throw new Error(); }
        state = 3;
        try {

            if (size > 0 && stream.available() > 0) {
                // The first payload byte is consumed as the event code, so readers of getStream
                // start at the byte after it.
                eventCode = stream.readByte();
            }
        } catch(IOException ex) {}
    }

    public final void setPacketType(byte type)
    {

        if (state != 2) { throw new Error(); }
        packetType = type;
    }

    public final void setTimestamp(long ts)
    {

        if (state != 2) { throw new Error(); }
        timestamp = ts;
    }

    public final byte getPacketType()
    {

        if (state != 3) { throw new Error(); }
        return packetType;
    }

    public final byte getEventCode()
    {

        if (state != 3) { throw new Error(); }
        return eventCode;
    }

    public final void setDecoder(CipherChannel d)
    {

        decoder = d;
    }

    public final void decode(byte[] data, int off, int len, KeyParameter rawBuffer)
    {

        if (state != 2) { throw new Error(); }
        // Types 1 and 3 copy len raw bytes from data at off, type 2 runs the bytes through the
        // decoder and copies its output, and any other type leaves size at 0. Every copy needs the
        // payload to fit the 10240-byte buffer.
        switch (packetType) {

            default: return;

            case 1:
            case 3: {

                size = len;
            } break;

            case 2: {

                // decode
                if (decoder == null) { throw new Error(); }

                decoder.receive(data, len);
                size = decoder.getAvailable();
                System.arraycopy(decoder.getData(), 0, buffer, 0, size);
            } return;
        }

        // copy data into buffer
        if (size > 0) { System.arraycopy(data, off, buffer, 0, size); }
    }

    public final DataInputStream getStream()
    {

        if (state != 3) { throw new Error(); }
        return stream;
    }

    public final String toString()
    {
        String stateName = "FREE";
        if (state == 2) { stateName = "RESERVED"; }
        else if (state == 3) { stateName = "READY"; }

        StringBuffer string = new StringBuffer();
        string.append("inputEvent(");
        string.append(" packet=");
        string.append(ModeNames.modeName(packetType));
        string.append(" size= 3b+");
        string.append(size);
        string.append("b");
        string.append(" event=");
        string.append(ModeNames.lookupName(eventCode));
        string.append(" state=");
        string.append(stateName);
        string.append(" )");

        return string.toString();
    }
}
