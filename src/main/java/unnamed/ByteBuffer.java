package unnamed;

/**
 * Growable byte array. getBuffer() returns the backing array, which may be longer than
 * getLength().
 */
public final class ByteBuffer {

    private byte[] buffer = new byte[0];
    private int length = 0;

    /**
     * Grows the backing array to at least capacity bytes, keeping the first getLength() bytes.
     */
    public final void ensureCapacity(int capacity) {
        // A smaller or equal capacity leaves the array as it is, so the buffer never shrinks. Only
        // the first length bytes are copied; the rest of the new array starts at zero.
        if (capacity > buffer.length) {
            byte[] old = buffer;
            buffer = new byte[capacity];
            System.arraycopy(old, 0, buffer, 0, length);
        }
    }

    /**
     * Callers keep length within getBuffer().length, because ensureCapacity copies that many bytes
     * from the old array.
     */
    public final void setLength(int length) {
        this.length = length;
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    public final int getLength() {
        return length;
    }

    public final void reset() {
        length = 0;
    }
}
