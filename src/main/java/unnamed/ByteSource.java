package unnamed;

import org.bouncycastle.crypto.CipherParameters;

/**
 * Marker for what a Cipher is initialised with; it is Bouncy Castle's CipherParameters, so a
 * ByteData key passes through Bouncy Castle's modes unchanged.
 */
public interface ByteSource extends CipherParameters
{
}
