/*
 * A ByteArrayOutputStream whose getBuffer returns its internal backing array itself, not a copy.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class BufferAccessStream extends ByteArrayOutputStream {
    public BufferAccessStream() {
    }

    public BufferAccessStream(int size) {
        super(10240);
    }

    public final byte[] getBuffer() {
        return this.buf;
    }
}
