package unnamed;

/**
 * Run digest algoritm, based on buffered block.
 */

public abstract class DigestBase
{
	/** Buffered block. */

	private byte[] block = new byte[4];

	/** Bytes buffered in current block. */

	private int blockPos = 0;

	/** Number of bytes processed. */

	private long byteCount;

	/**
	 * Internal ctor for derived classes.
	 */
	protected DigestBase()
	{
	}

	/**
	 * Add single byte to buffered block. Process full block.
	 */
	private void processByte(byte byt)
	{
		// buffer byte

		block[blockPos++] = byt;

		// process filled block

		if (blockPos == block.length)
		{
			// The block is processed from the shared buffer, and blockPos is reset afterwards so
			// the next byte starts a new block.
			processBlock(block, 0);
			blockPos = 0;
		}

		// count byte

		byteCount++;
	}

	/**
	 * Run digest algoritm on byte array.
	 */
	public final void update(final byte[] buf, int offs, int count)
	{
		// buffer to block lenght

		while (blockPos != 0 && count > 0)
		{
			// A partly filled buffer is drained first so that direct block processing starts on a
			// block boundary.
			processByte(buf[offs]);
			offs++;
			count--;
		}

		// process full blocks directly

		while (count > block.length)
		{
			// The strict > keeps a final full block on the buffered path; with 4-byte blocks and 8
			// bytes, one block goes direct and the last 4 are processed through processByte.
			processBlock(buf, offs);
			offs += block.length;
			count -= block.length;
			// Directly processed bytes must be counted too, or the length given to finish() comes
			// out short.
			byteCount += block.length;
		}

		// buffer terminal bytes

		while (count > 0)
		{
			processByte(buf[offs]);
			offs++;
			count--;
		}
	}

	/**
	 * Pad the data, append its length and finish the digest.
	 */

	public final void finish()
	{
		// cache bit count

		long bits = byteCount << 3;

		// append padding marker byte

		processByte((byte) 0x80);

		// complete block with zeros

		while (blockPos != 0)
		{
			// Zero fill stops once the block wraps and is processed; the bit count was taken
			// before padding, so 5 data bytes report 40 bits.
			processByte((byte) 0x00);
		}

		// append length, handled by derived class

		processLength(bits);

		// let derived class finish

		finishBlock();
	}

	/**
	 * Clear temp buffer and statistics.
	 */
	public void reset()
	{
		// Clears the buffered bytes too, so no data from a previous run can reach the next block.
		byteCount = 0;
		blockPos = 0;
		for (int i = 0; i < block.length; i++)
		{
			block[i] = 0;
		}
	}

	/**
	 * Process next digest block.
	 */
	protected abstract void processBlock(final byte[] block, final int offs);

	/**
	 * Process data length in bits. Run after padding was added.
	 */
	protected abstract void processLength(long bits);

	/**
	 * Complete the digest after the length was processed.
	 */
	protected abstract void finishBlock();

}
