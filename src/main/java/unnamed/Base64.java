/*
 * Encodes and decodes whole byte arrays as Base64 by handing them to one shared Base64Codec, which
 * writes into a presized ByteArrayOutputStream. Any IOException from the codec is rethrown
 * unchecked, so callers need no throws clause.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64 {

    private static final Base64Codec encoder = new Base64Codec();

    public static byte[] encode(byte[] data) {
        // This is the exact encoded length with padding: 5 input bytes give 4 * (7 / 3) = 8 output
        // bytes.
        int i = 4 * ((data.length + 2) / 3);
        ByteArrayOutputStream out = new ByteArrayOutputStream(i);

        try {
            Base64.encoder.encode(data, 0, data.length, out);
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("exception encoding base64 string: ").append(e).toString());
        }

        return out.toByteArray();
    }

    public static byte[] decode(byte[] data) {
        // The capacity is only a starting size, because padding can make the output shorter: 8
        // input characters give room for 6 bytes.
        int i = 3 * (data.length / 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream(i);

        try {
            encoder.decode(data, 0, data.length, out);
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("exception decoding base64 string: ").append(e).toString());
        }

        return out.toByteArray();
    }
}
