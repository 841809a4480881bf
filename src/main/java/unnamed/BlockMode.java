package unnamed;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Buffered driver over a Cipher (Bouncy Castle's BufferedBlockCipher). It adds no padding: the
 * input must add up to whole blocks.
 */
public final class BlockMode
{
    private final BufferedBlockCipher buffered;

    public BlockMode(Cipher cipher)
    {
        buffered = new BufferedBlockCipher(BlockEngine.adapt(cipher));
    }

    public final int getBlockSize()
    {
        return buffered.getBlockSize();
    }

    public final void init(boolean forEncryption, ByteSource key)
    {
        buffered.init(forEncryption, key);
    }

    public final int getOutputSize(int length)
    {
        return buffered.getOutputSize(length);
    }

    public final int transform(byte[] in, int inOff, int length, byte[] out, int outOff)
    {
        return buffered.processBytes(in, inOff, length, out, outOff);
    }

    public final int finish(byte[] out, int outOff)
    {
        try {
            return buffered.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            // only a padding check throws this, and there is no padding here
            throw new RuntimeException(e.getMessage());
        }
    }
}
