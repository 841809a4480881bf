package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

/**
 * CBC chaining (Bouncy Castle's CBCBlockCipher) over another Cipher; every init starts again from
 * an all-zero IV.
 */
public final class BlockEngine implements Cipher
{
    private final CBCBlockCipher chain;

    public BlockEngine(Cipher cipher)
    {
        chain = new CBCBlockCipher(adapt(cipher));
    }

    public final void init(boolean forEncryption, ByteSource key)
    {
        chain.init(forEncryption, key);
    }

    public final String getName()
    {
        return chain.getAlgorithmName();
    }

    public final int getBlockSize()
    {
        return chain.getBlockSize();
    }

    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff)
    {
        return chain.processBlock(in, inOff, out, outOff);
    }

    public final void reset()
    {
        chain.reset();
    }

    /**
     * Presents a Cipher as Bouncy Castle's BlockCipher; the parameters handed back to init are
     * the ByteSource given to the Bouncy Castle class.
     */
    static BlockCipher adapt(final Cipher cipher)
    {
        return new BlockCipher() {
            public void init(boolean forEncryption, CipherParameters params)
            {
                cipher.init(forEncryption, (ByteSource) params);
            }

            public String getAlgorithmName()
            {
                return cipher.getName();
            }

            public int getBlockSize()
            {
                return cipher.getBlockSize();
            }

            public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
            {
                return cipher.processBlock(in, inOff, out, outOff);
            }

            public void reset()
            {
                cipher.reset();
            }
        };
    }
}
