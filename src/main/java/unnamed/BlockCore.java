package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES block engine (Bouncy Castle's AESEngine); init takes the key as a ByteData.
 */
public final class BlockCore implements Cipher
{
    private final AESEngine engine = new AESEngine();

    public final void init(boolean forEncryption, ByteSource key)
    {
        engine.init(forEncryption, new KeyParameter(((ByteData) key).getBytes()));
    }

    public final String getName()
    {
        return engine.getAlgorithmName();
    }

    public final int getBlockSize()
    {
        return engine.getBlockSize();
    }

    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff)
    {
        return engine.processBlock(in, inOff, out, outOff);
    }

    public final void reset()
    {
        engine.reset();
    }
}
