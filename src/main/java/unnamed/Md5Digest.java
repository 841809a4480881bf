/*
 * Computes the MD5 hash as an incremental digest on top of DigestBase. processBlock takes four
 * bytes at a time from its caller, packs them little-endian into a 16-word block and runs
 * finishBlock, the 64-step compression, each time the block fills. processLength places the
 * message length in the last two words of the final block. digest lets the inherited finish
 * complete the last block, then writes the four chaining words out as 16 bytes and resets
 * everything for the next message. All state is plain instance fields with no locking, so one
 * instance serves one message at a time.
 */
package unnamed;

/**
 * Supplies the MD5-specific parts, namely word packing, length placement, compression and output,
 * while reset and finish also run code in DigestBase.
 */
public final class Md5Digest
extends DigestBase {
  /**
   * The four 32-bit chaining words; reset loads their starting values, finishBlock adds each
   * block's result into them, and digest outputs them in order A, B, C, D.
   */
  private int stateA;
  private int stateB;
  private int stateC;
  private int stateD;
  /**
   * Sixteen little-endian words of the block being filled; words not yet written must read as
   * zero, which reset and finishBlock both ensure.
   */
  private int[] block2 = new int[16];
  /**
   * Number of words stored in block2; it drops back to 0 as soon as the sixteenth word triggers
   * finishBlock.
   */
  private int blockPos2;

  public Md5Digest() {
    this.reset();
  }

  protected final void processBlock(byte[] block, int inOff) {
    // Reads four bytes as one little-endian word; the & 255 masks stop negative bytes from
    // sign-extending. Bytes 0x01 0x02 0x03 0x04 give 0x04030201.
    this.block2[this.blockPos2++] = block[inOff] & 255 | (block[inOff + 1] & 255) << 8 | (block[inOff + 2] & 255) << 16 | (block[inOff + 3] & 255) << 24;
    if (this.blockPos2 == 16) {
      this.finishBlock();
    }
  }

  protected final void processLength(long length) {
    // Words 14 and 15 are reserved for the length. With more than 14 words in use there is no
    // room, so the current block is compressed first and the length goes into a fresh, zeroed
    // block.
    if (this.blockPos2 > 14) {
      this.finishBlock();
    }
    // Low 32 bits go into word 14 and high 32 bits into word 15; any words between blockPos2 and
    // 14 stay zero.
    this.block2[14] = (int)length;
    this.block2[15] = (int)(length >>> 32);
  }

  /**
   * Writes l least significant byte first: 0x04030201 becomes 01 02 03 04. The last shift uses >>
   * but the byte cast keeps only the low eight bits, so it matches >>>.
   */
  private static void writeIntLE(int l, byte[] buf, int off) {
    buf[off] = (byte)l;
    buf[off + 1] = (byte)(l >>> 8);
    buf[off + 2] = (byte)(l >>> 16);
    buf[off + 3] = (byte)(l >> 24);
  }

  /**
   * Needs 16 bytes of room in out from outOff. The state is reset afterwards, so the same
   * instance can hash a new message at once.
   */
  public final int digest(byte[] out, int outOff) {
    // finish has to run first so the final block is compressed before the chaining words are read.
    this.finish();
    Md5Digest.writeIntLE(this.stateA, out, outOff);
    Md5Digest.writeIntLE(this.stateB, out, outOff + 4);
    Md5Digest.writeIntLE(this.stateC, out, outOff + 8);
    Md5Digest.writeIntLE(this.stateD, out, outOff + 12);
    this.reset();
    // Returns the number of bytes written.
    return 16;
  }

  public final void reset() {
    // Lets DigestBase clear its own state before the chaining words are reloaded; every message
    // starts from these same four values.
    super.reset();
    this.stateA = 1732584193;
    this.stateB = -271733879;
    this.stateC = -1732584194;
    this.stateD = 271733878;
    this.blockPos2 = 0;
    // Zeroes the block so words not written later read as zero.
    for (int i = 0; i != this.block2.length; ++i) {
      this.block2[i] = 0;
    }
  }

  /**
   * Rotates x left by n bits; every caller here passes a constant shift from 4 to 23, so x >>> 32
   * - n brings back the bits shifted out. Example: rotateLeft(0x80000001, 1) is 0x00000003.
   */
  private static int rotateLeft(int x, int n) {
    return x << n | x >>> 32 - n;
  }

  /**
   * Bitwise select: each result bit comes from y where x has a 1 and from z where x has a 0, the
   * function of the first round.
   */
  private static int choose(int x, int y, int z) {
    return x & y | ~x & z;
  }

  /**
   * Bitwise select driven by z: bits come from x where z has a 1 and from y where z has a 0, the
   * function of the second round.
   */
  private static int chooseAlt(int x, int y, int z) {
    return x & z | y & ~z;
  }

  /**
   * Works on copies a to d through four rounds of sixteen steps; each step sets one variable to
   * the next one plus the rotation of its own value, the round function, one block word and a
   * constant. Negative literals are the signed form of 32-bit constants, and int addition wraps
   * modulo 2^32, so the order of the additions does not change the result.
   */
  protected final void finishBlock() {
    int a = this.stateA;
    int b = this.stateB;
    int c = this.stateC;
    int d = this.stateD;
    // Round one: choose, words 0 to 15 in order, shifts 7, 12, 17, 22.
    a = Md5Digest.rotateLeft(a + Md5Digest.choose(b, c, d) + this.block2[0] - 680876936, 7) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.choose(a, b, c) + this.block2[1] - 389564586, 12) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.choose(d, a, b) + this.block2[2] + 606105819, 17) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.choose(c, d, a) + this.block2[3] - 1044525330, 22) + c;
    a = Md5Digest.rotateLeft(a + Md5Digest.choose(b, c, d) + this.block2[4] - 176418897, 7) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.choose(a, b, c) + this.block2[5] + 1200080426, 12) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.choose(d, a, b) + this.block2[6] - 1473231341, 17) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.choose(c, d, a) + this.block2[7] - 45705983, 22) + c;
    a = Md5Digest.rotateLeft(a + Md5Digest.choose(b, c, d) + this.block2[8] + 1770035416, 7) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.choose(a, b, c) + this.block2[9] - 1958414417, 12) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.choose(d, a, b) + this.block2[10] - 42063, 17) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.choose(c, d, a) + this.block2[11] - 1990404162, 22) + c;
    a = Md5Digest.rotateLeft(a + Md5Digest.choose(b, c, d) + this.block2[12] + 1804603682, 7) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.choose(a, b, c) + this.block2[13] - 40341101, 12) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.choose(d, a, b) + this.block2[14] - 1502002290, 17) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.choose(c, d, a) + this.block2[15] + 1236535329, 22) + c;
    // Round two: chooseAlt, word index (1 + 5k) mod 16, giving 1, 6, 11, 0, 5 and so on, shifts 5,
    // 9, 14, 20.
    a = Md5Digest.rotateLeft(a + Md5Digest.chooseAlt(b, c, d) + this.block2[1] - 165796510, 5) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.chooseAlt(a, b, c) + this.block2[6] - 1069501632, 9) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.chooseAlt(d, a, b) + this.block2[11] + 643717713, 14) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.chooseAlt(c, d, a) + this.block2[0] - 373897302, 20) + c;
    a = Md5Digest.rotateLeft(a + Md5Digest.chooseAlt(b, c, d) + this.block2[5] - 701558691, 5) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.chooseAlt(a, b, c) + this.block2[10] + 38016083, 9) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.chooseAlt(d, a, b) + this.block2[15] - 660478335, 14) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.chooseAlt(c, d, a) + this.block2[4] - 405537848, 20) + c;
    a = Md5Digest.rotateLeft(a + Md5Digest.chooseAlt(b, c, d) + this.block2[9] + 568446438, 5) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.chooseAlt(a, b, c) + this.block2[14] - 1019803690, 9) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.chooseAlt(d, a, b) + this.block2[3] - 187363961, 14) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.chooseAlt(c, d, a) + this.block2[8] + 1163531501, 20) + c;
    a = Md5Digest.rotateLeft(a + Md5Digest.chooseAlt(b, c, d) + this.block2[13] - 1444681467, 5) + b;
    d = Md5Digest.rotateLeft(d + Md5Digest.chooseAlt(a, b, c) + this.block2[2] - 51403784, 9) + a;
    c = Md5Digest.rotateLeft(c + Md5Digest.chooseAlt(d, a, b) + this.block2[7] + 1735328473, 14) + d;
    b = Md5Digest.rotateLeft(b + Md5Digest.chooseAlt(c, d, a) + this.block2[12] - 1926607734, 20) + c;
    // Round three: XOR of the other three, index (5 + 3k) mod 16, giving 5, 8, 11, 14, 1 and so
    // on, shifts 4, 11, 16, 23.
    a = Md5Digest.rotateLeft(a + (b ^ c ^ d) + this.block2[5] - 378558, 4) + b;
    d = Md5Digest.rotateLeft(d + (a ^ b ^ c) + this.block2[8] - 2022574463, 11) + a;
    c = Md5Digest.rotateLeft(c + (d ^ a ^ b) + this.block2[11] + 1839030562, 16) + d;
    b = Md5Digest.rotateLeft(b + (c ^ d ^ a) + this.block2[14] - 35309556, 23) + c;
    a = Md5Digest.rotateLeft(a + (b ^ c ^ d) + this.block2[1] - 1530992060, 4) + b;
    d = Md5Digest.rotateLeft(d + (a ^ b ^ c) + this.block2[4] + 1272893353, 11) + a;
    c = Md5Digest.rotateLeft(c + (d ^ a ^ b) + this.block2[7] - 155497632, 16) + d;
    b = Md5Digest.rotateLeft(b + (c ^ d ^ a) + this.block2[10] - 1094730640, 23) + c;
    a = Md5Digest.rotateLeft(a + (b ^ c ^ d) + this.block2[13] + 681279174, 4) + b;
    d = Md5Digest.rotateLeft(d + (a ^ b ^ c) + this.block2[0] - 358537222, 11) + a;
    c = Md5Digest.rotateLeft(c + (d ^ a ^ b) + this.block2[3] - 722521979, 16) + d;
    b = Md5Digest.rotateLeft(b + (c ^ d ^ a) + this.block2[6] + 76029189, 23) + c;
    a = Md5Digest.rotateLeft(a + (b ^ c ^ d) + this.block2[9] - 640364487, 4) + b;
    d = Md5Digest.rotateLeft(d + (a ^ b ^ c) + this.block2[12] - 421815835, 11) + a;
    c = Md5Digest.rotateLeft(c + (d ^ a ^ b) + this.block2[15] + 530742520, 16) + d;
    b = Md5Digest.rotateLeft(b + (c ^ d ^ a) + this.block2[2] - 995338651, 23) + c;
    // Round four: c ^ (b | ~d) in rotating roles, index 7k mod 16, giving 0, 7, 14, 5, 12 and so
    // on, shifts 6, 10, 15, 21.
    a = Md5Digest.rotateLeft(a + (c ^ (b | ~ d)) + this.block2[0] - 198630844, 6) + b;
    d = Md5Digest.rotateLeft(d + (b ^ (a | ~ c)) + this.block2[7] + 1126891415, 10) + a;
    c = Md5Digest.rotateLeft(c + (a ^ (d | ~ b)) + this.block2[14] - 1416354905, 15) + d;
    b = Md5Digest.rotateLeft(b + (d ^ (c | ~ a)) + this.block2[5] - 57434055, 21) + c;
    a = Md5Digest.rotateLeft(a + (c ^ (b | ~ d)) + this.block2[12] + 1700485571, 6) + b;
    d = Md5Digest.rotateLeft(d + (b ^ (a | ~ c)) + this.block2[3] - 1894986606, 10) + a;
    c = Md5Digest.rotateLeft(c + (a ^ (d | ~ b)) + this.block2[10] - 1051523, 15) + d;
    b = Md5Digest.rotateLeft(b + (d ^ (c | ~ a)) + this.block2[1] - 2054922799, 21) + c;
    a = Md5Digest.rotateLeft(a + (c ^ (b | ~ d)) + this.block2[8] + 1873313359, 6) + b;
    d = Md5Digest.rotateLeft(d + (b ^ (a | ~ c)) + this.block2[15] - 30611744, 10) + a;
    c = Md5Digest.rotateLeft(c + (a ^ (d | ~ b)) + this.block2[6] - 1560198380, 15) + d;
    b = Md5Digest.rotateLeft(b + (d ^ (c | ~ a)) + this.block2[13] + 1309151649, 21) + c;
    a = Md5Digest.rotateLeft(a + (c ^ (b | ~ d)) + this.block2[4] - 145523070, 6) + b;
    d = Md5Digest.rotateLeft(d + (b ^ (a | ~ c)) + this.block2[11] - 1120210379, 10) + a;
    c = Md5Digest.rotateLeft(c + (a ^ (d | ~ b)) + this.block2[2] + 718787259, 15) + d;
    b = Md5Digest.rotateLeft(b + (d ^ (c | ~ a)) + this.block2[9] - 343485551, 21) + c;
    // The block's result is added, with wraparound, to the chaining words rather than replacing
    // them.
    this.stateA += a;
    this.stateB += b;
    this.stateC += c;
    this.stateD += d;
    // Empties the block so the next processBlock starts at word 0 and processLength finds zeros in
    // every word it does not set.
    this.blockPos2 = 0;
    for (int i = 0; i != this.block2.length; ++i) {
      this.block2[i] = 0;
    }
  }
}
