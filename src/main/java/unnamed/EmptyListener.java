package unnamed;

import org.bouncycastle.crypto.CipherParameters;

/**
 * Implements CipherParameters with no members of its own.
 */
public final class EmptyListener implements CipherParameters
{
}
