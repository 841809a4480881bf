/*
 * Encodes raw bytes to a six-bit-per-character text form and decodes that text back. Each result
 * is written byte by byte to an OutputStream, and the method returns how many bytes it wrote.
 * Encoding maps each 3 input bytes to 4 alphabet characters and pads a 1- or 2-byte tail out to a
 * full group of 4. Decoding strips trailing whitespace and decodes every group before the last
 * four characters in a loop. It then hands those last four to decodeLast, which reads the pad
 * bytes to decide whether the tail yields 1, 2 or 3 bytes. Both directions need decodeTable to
 * have been filled from the alphabet by the constructor.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    // Base64 alphabet: A-Z, a-z, 0-9, '+', '/'
    protected final byte[] alphabet = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
            83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
            113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    
    /**
     * Written in place of missing characters when encoding a short tail, and checked in the third
     * and fourth of the last four characters when decoding.
     */
    protected byte padByte = 61;
    /**
     * Indexed by a character's byte value; once initDecodeTable has run, it holds that character's
     * position in the alphabet.
     */
    protected final byte[] decodeTable = new byte[128];
    
    public Base64Codec() {
        super();
        // Field initializers run before this body, so the alphabet is already set when the table
        // is built from it.
        this.initDecodeTable();
    }
    
    // the offset argument is not used; encoding always starts at index 0
    public int encode(final byte[] enc_in, final int offset, final int length, final OutputStream enc_out) throws IOException {
        // r is the tail length of 0, 1 or 2 bytes, and off is where the tail starts; for length 5,
        // r is 2 and off is 3.
        final int r = length % 3;
        final int off = length - r;
        int i = 0;
        while (i < off) {
            int c0 = enc_in[i] & 255;
            final int c1 = enc_in[i + 1] & 255;
            final int c2 = enc_in[i + 2] & 255;
            // Splits the 24 bits of three bytes into four 6-bit indexes: the top six bits of c0,
            // two of c0 with four of c1, four of c1 with two of c2, then the low six of c2.
            // Masking with 63 drops the bits shifted above six.
            final int c3 = (c0 << 4 | c1 >>> 4) & 63;
            final int c4 = (c1 << 2 | c2 >>> 6) & 63;
            final int c5 = c2 & 63;
            c0 = (c0 >>> 2 & 63);
            enc_out.write(this.alphabet[c0]);
            enc_out.write(this.alphabet[c3]);
            enc_out.write(this.alphabet[c4]);
            enc_out.write(this.alphabet[c5]);
            i += 3;            
        }
        switch(r){
        case 1: {
            final int b0 = enc_in[off] & 255;
            final int c6 = b0 >>> 2 & 63;
            // The two leftover bits of the single byte fill the top of the second index, the rest
            // are zero, and two pad bytes complete the group.
            final int c7 = b0 << 4 & 63;
            enc_out.write(this.alphabet[c6]);
            enc_out.write(this.alphabet[c7]);
            enc_out.write(this.padByte);
            enc_out.write(this.padByte);
            break;            
        }
        case 2: {
            final int b0 = enc_in[off] & 255;
            final int b1 = enc_in[off + 1] & 255;
            final int c6 = b0 >>> 2 & 63;
            final int c7 = (b0 << 4 | b1 >>> 4) & 63;
            // The low four bits of b1 fill the top of the third index, and one pad byte completes
            // the group.
            final int c8 = b1 << 2 & 63;
            enc_out.write(this.alphabet[c6]);
            enc_out.write(this.alphabet[c7]);
            enc_out.write(this.alphabet[c8]);
            enc_out.write(this.padByte);
            break;            
        }
        }
        // Output size is four per full group plus four for any tail, so length 5 gives 4 + 4 = 8,
        // and length 0 gives 0 with nothing written.
        return (off / 3 << 2) + ((r == 0) ? 0 : 4);
    }
    
    // the offset argument is not used; decoding always starts at index 0
    public int decode(final byte[] data, final int offset, final int length, final OutputStream os) throws IOException {
        // Empty input (what an empty string encodes to) decodes to nothing; other input needs at
        // least 4 characters after trailing whitespace is cut, or the tail read fails. Characters
        // outside the alphabet decode as 0 and are not rejected.
        int w = 0;
        int l = length;
        // Only trailing whitespace is cut here; the loop below skips whitespace between
        // characters.
        while (l > 0 && isWhitespace((char)data[l - 1])) {
            --l;
        }
        if (l == 0) {
            return 0;
        }
        // The last four characters are kept back for decodeLast, which handles padding; for 8
        // characters the loop decodes indexes 0 to 3 and decodeLast gets 4 to 7.
        final int e0 = l - 4;
        int i = this.skipWhitespace(data, 0, e0);
        while (i < e0) {
            final byte b0 = this.decodeTable[data[i++]];
            i = this.skipWhitespace(data, i, e0);
            final byte b2 = this.decodeTable[data[i++]];
            i = this.skipWhitespace(data, i, e0);
            final byte b3 = this.decodeTable[data[i++]];
            i = this.skipWhitespace(data, i, e0);
            final byte b4 = this.decodeTable[data[i++]];
            // OutputStream.write keeps only the low 8 bits, so the bits shifted above a byte are
            // dropped.
            os.write(b0 << 2 | b2 >> 4);
            os.write(b2 << 4 | b3 >> 2);
            os.write(b3 << 6 | b4);
            w += 3;
            i = this.skipWhitespace(data, i, e0);
        }
        // w counts written bytes, 3 per loop group plus 1, 2 or 3 from the tail; 8 characters
        // whose seventh is the pad byte give 3 + 1 = 4.
        w += this.decodeLast((char)data[l - 4], (char)data[l - 3], (char)data[l - 2], (char)data[l - 1], os);
        return w;
    }
    
    private int decodeLast(final char c1, final char c2, final char c3, final char c4, final OutputStream os) throws IOException {
        final int cl[] = new int[4];
        int len;
        // A pad byte in third place means two characters carry 12 bits, enough for one byte; a pad
        // only in fourth place leaves 18 bits and two bytes.
        if (c3 == this.padByte) {
            cl[0] = this.decodeTable[c1];
            cl[1] = this.decodeTable[c2];
            os.write(cl[0] << 2 | cl[1] >> 4);
            len = 1;
        }
        else if (c4 == this.padByte) {
            cl[0] = this.decodeTable[c1];
            cl[1] = this.decodeTable[c2];
            cl[2] = this.decodeTable[c3];
            os.write(cl[0] << 2 | cl[1] >> 4);
            os.write(cl[1] << 4 | cl[2] >> 2);
            len = 2;
        }
        else {
            cl[0] = this.decodeTable[c1];
            cl[1] = this.decodeTable[c2];
            cl[2] = this.decodeTable[c3];
            cl[3] = this.decodeTable[c4];
            os.write(cl[0] << 2 | cl[1] >> 4);
            os.write(cl[1] << 4 | cl[2] >> 2);
            os.write(cl[2] << 6 | cl[3]);
            len = 3;
        }
        return len;
    }
    
    protected void initDecodeTable() {
        for (int i = 0; i < this.alphabet.length; ++i) {
            // Slots for bytes outside the alphabet keep Java's default of 0.
            this.decodeTable[this.alphabet[i]] = (byte)i;
        }
    }
    
    private static boolean isWhitespace(final char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }
    
    /**
     * Stops at e, so skipping whitespace never moves into the four characters kept for the tail.
     */
    private int skipWhitespace(final byte[] data, int i, final int e) {
        while (i < e && isWhitespace((char)data[i])) {
            ++i;
        }
        return i;
    }
    
}
