/*
 * Encrypts and decrypts length-framed messages with AES in CBC mode from Bouncy Castle, keyed by
 * createKey from an e-mail and password. send frames the payload with a two-byte length and random
 * padding up to a whole number of cipher blocks, then encrypts it. receive decrypts a frame, reads
 * the length back and drops the padding. Both write their result into the same inBuffer, so
 * getData and getAvailable report whichever of the two ran last. setKey must be called before
 * either, because the constructor leaves the key null.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CipherChannel {

    // data
    private BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
    private KeyParameter key;
    /**
     * Scratch array for the plaintext frame in both directions: send builds it here and receive
     * decrypts into it.
     */
    private ByteBuffer outBuffer = new ByteBuffer();
    private ByteBuffer inBuffer = new ByteBuffer();
    /**
     * Seeded from the clock and used only for the padding bytes.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Constructor.
     */
    public CipherChannel() {
        key = null;
    }

    public final void setKey(KeyParameter key) {
        this.key = key;
    }

    /**
     * Joins mail, "@", pass and a fixed suffix, then hashes the UTF-8 bytes into 16 bytes, which
     * is a 128-bit AES key. The same inputs always give the same key. Any failure, including the
     * checked exception built for a missing UTF-8 encoding, escapes undeclared through
     * sneakyThrow.
     */
    public final static KeyParameter createKey(String mail, String pass) {
        try {
            byte[] k = null;
            try {
                StringBuffer b = new StringBuffer();
                b.append(mail);
                b.append("@"); //#
                b.append(pass);
                b.append("KEY_SALT_PLACEHOLDER");
                String seed = b.toString();

                byte[] bytes = seed.getBytes("UTF-8");

                Md5Digest digest = new Md5Digest();

                digest.update(bytes, 0, bytes.length);
                k = new byte[16];
                digest.digest(k, 0);          
            } catch (UnsupportedEncodingException e2) {
                throw new Exception("Encryptor key creation failed; encoding=UTF-8 is not supported on this device");
            }
            if (k.length!= 16) {
                throw new Error("Encryptor.createKey: failed; created key size=" + k.length);
            }
            return new KeyParameter(k);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * length is the number of bytes taken from payload. The header keeps only 16 bits, so receive
     * can recover lengths up to 65535. A null or empty array only empties inBuffer and ignores
     * length.
     */
    public final synchronized void send(byte[] payload, int length) {
        // zero-length payload
        if (payload==null || payload.length==0) {
            inBuffer.setLength(0);
            return;
        }

        // block size of the cipher
        int blockSize = cipher.getBlockSize();

        // compute length
        int totalLength = length + 2;
        // Rounds up to the block size. With a block size of 16: length 5 gives 7, padded to 16;
        // length 14 gives exactly 16 with no padding; length 30 gives 32.
        if (totalLength%blockSize != 0) {
            totalLength += blockSize - totalLength%blockSize;
        }

        // allocate buffers
        outBuffer.ensureCapacity(totalLength);
        outBuffer.setLength(totalLength);
        byte[] closure = outBuffer.getBuffer();

        // set payload length
        closure[0] = (byte)(length >>> 8);
        closure[1] = (byte)(length);

        // encode into payload array
        System.arraycopy(payload, 0, closure, 2, length);

        // add random padding
        for (int i=length+2; i<totalLength; i++) {
            // receive skips these bytes because it trusts the length header, so their values do
            // not matter.
            closure[i] = (byte)(random.nextInt() % 256);
        }

        // encrypt
        cipher.init(true, key);
        // processBytes writes straight into inBuffer's array, so the array must already hold the
        // full cipher output.
        inBuffer.ensureCapacity(cipher.getOutputSize(outBuffer.getLength()));
        int inBytes = cipher.processBytes(outBuffer.getBuffer(), 0,
                                       outBuffer.getLength(), inBuffer.getBuffer(), 0);
        // The total is the ciphertext length: the bytes from processBytes plus whatever doFinal
        // flushes.
        int out = inBytes +
            finish(inBuffer.getBuffer(), inBytes);
        inBuffer.setLength(out);
    }

    /**
     * length is the number of encoded bytes to decrypt, as produced by send. inBuffer ends up
     * empty in three cases: the array is null or empty, fewer than two bytes decrypt, or the
     * header claims more bytes than were decrypted.
     */
    public final synchronized void receive(byte[] encoded, int length) {
        // zero-length payload
        if (encoded==null || encoded.length==0) {
            inBuffer.reset();
            return;
        }

        // decrypt message
        cipher.init(false, key);
        outBuffer.ensureCapacity(cipher.getOutputSize(length));
        int inBytes = cipher.processBytes(encoded, 0, length,
                                       outBuffer.getBuffer(), 0);
        int out = inBytes +
            finish(outBuffer.getBuffer(), inBytes);
        outBuffer.setLength(out);

        if (out < 2) {
            inBuffer.reset();
            return;
        }

        byte[] closure = outBuffer.getBuffer();
        // Reads the big-endian header back; for example, bytes 0x01 0x02 give 258.
        int payloadLength = ((closure[0] & 0XFF)<<8) + (closure[1] & 0xFF);
        // 16 decrypted bytes allow at most 14 payload bytes; any larger header is rejected.
        if (payloadLength > out - 2) {
            inBuffer.reset();
            return;
        }

        inBuffer.ensureCapacity(payloadLength);
        inBuffer.setLength(payloadLength);
        System.arraycopy(closure, 2, inBuffer.getBuffer(), 0, payloadLength);
    }

    public final int getAvailable() {
        return inBuffer.getLength();
    }

    /**
     * The array can be longer than the data, so callers read only getAvailable() bytes from it.
     */
    public final byte[] getData() {
        return inBuffer.getBuffer();
    }

    // doFinal throws InvalidCipherTextException only on a padding check, and there is no padding here
    private int finish(byte[] out, int outOff) {
        try {
            return cipher.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
