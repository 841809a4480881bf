package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Outgoing packet, the mirror of InputBuffer: free (1), reserved (2) and finished (3). The payload
 * is the event code followed by what getStream() writes; finish() encrypts type 2 packets.
 */
public final class OutputEvent {

    /**
     * The state moves from free (1) to reserved (2) to finished (3), and reset() returns it to 1.
     * Each method checks the state it needs and throws Error otherwise.
     */
    private volatile int state;
    private volatile byte packetType;
    private volatile byte eventCode;
    private BufferAccessStream buffer;
    private DataOutputStream stream;
    private CipherChannel handler = null;

    public OutputEvent()
    {

        buffer = new BufferAccessStream(10240);
        stream = new DataOutputStream(buffer);
        reset();
    }

    public final void reset()
    {

        buffer.reset();
        packetType = 0;
        eventCode = 0;
        state = 1;
    }

    public final boolean isFree()
    {

        return state == 1;
    }

    public final void reserve()
    {

        // A packet that is already reserved or finished cannot be reserved again until it is
        // reset.
        if (state != 1) { throw new Error(); }
        state = 2;
    }

    public final void setHandler(CipherChannel h)
    {

        handler = h;
    }

    public final void setPacket(byte type)
    {

        if (state != 2) { throw new Error(); }
        packetType = type;
    }

    public final byte getPacket()
    {

        return packetType;
    }

    public final void writeEvent(byte code) throws IOException
    {

        if (state != 2) { throw new Error(); }
        // Call this before writing to getStream(), so the code is the first byte of the payload.
        stream.writeByte(code);
        eventCode = code;
    }

    public final byte getEvent()
    {

        return eventCode;
    }

    public final DataOutputStream getStream()
    {

        if (state != 2) { throw new Error(); }
        return stream;
    }

    public final void finish()
    {

        if (state != 2) { throw new Error(); }
        if (packetType == 2) {

            // The handler must be set before a type 2 packet is finished. The cipher text
            // replaces the payload while the handler is held, as other threads share it.
            if (handler == null) { throw new Error(); }
            synchronized (handler) {
                handler.send(buffer.getBuffer(), buffer.size());
                buffer.reset();
                // From here on the buffer holds the handler's output, so getSize() gives the
                // encrypted length.
                buffer.write(handler.getData(), 0, handler.getAvailable());
            }
        }
        // Packets of any type other than 2 stay as written.
        state = 3;
    }

    public final byte[] collect(KeyParameter rawBuffer)
    {

        if (state != 3) { throw new Error(); }
        // Pair this with getSize(), which gives the length of the packet held in the buffer.
        return buffer.getBuffer();
    }

    public final int getSize()
    {

        return buffer.size();
    }
}
