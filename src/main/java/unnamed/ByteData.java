package unnamed;

/**
 * Holds its own copy of the bytes, made when constructed.
 */
public final class ByteData implements ByteSource
{
    private byte[] data;

    public ByteData(byte[] source)
    {
        this(source, 0, source.length);
    }

    private ByteData(byte[] source, int srcOffset, int length)
    {
        data = new byte[length];
        // Copies from index 0 of source, so srcOffset has no effect. Null source throws
        // NullPointerException in the public constructor.
        System.arraycopy(source, 0, data, 0, length);
    }

    public final byte[] getBytes()
    {
        // Returns the internal array, so callers can change the stored bytes.
        return data;
    }
}
