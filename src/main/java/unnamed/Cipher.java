package unnamed;

/**
 * Block cipher contract: init before use, and processBlock works on one block of getBlockSize
 * bytes.
 */
public interface Cipher
{
  public abstract void init(boolean forEncryption, ByteSource randomDataSource);
  
  public abstract String getName();
  
  public abstract int getBlockSize();
  
  public abstract int processBlock(byte[] inputBuffer, int inOffset, byte[] outputBuffer, int outOffset);
  
  public abstract void reset();
}
