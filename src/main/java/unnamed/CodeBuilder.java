package unnamed;

/**
 * Encodes up to three numbers, separated by marker bytes, into a code
 * buffer, and checks entered digits against an expected value.
 */
public final class CodeBuilder {

    /**
     * Encoded code: decimal digits and marker bytes 10 to 14
     */
    byte[] buffer;
    
    /**
     * Index after the terminating marker in buffer
     */
    int codeLength;
    
    /**
     * Entered digits
     */
    byte[] digits;
    
    /**
     * Number of entered digits
     */
    int count;
    
    /**
     * Expected value of the entered digits
     */
    private int target;
    
    /**
     * Number of decimal digits of the expected value
     */
    int digitCount;
    
    /**
     * Set if the entered value matched the expected value
     */
    boolean matched;
    
    /**
     * Set if input has been finished
     */
    boolean finished;
    
    /**
     * Value of the entered digits
     */
    short enteredValue;
    
    /**
     * Builds the code buffer.
     *
     * @param t layout of the code, 0 to 7
     * @param s first number
     * @param a second number
     * @param l third number, used by layouts 4 to 7
     * @param n expected value of the entered digits
     */
    public CodeBuilder(final int t, final int s, final int a, final int l,
            final int n) {
        int index = 0;
        // 12 bytes fit the longest layout: three numbers of at most 3 digits, two markers and the
        // terminator, 3+1+3+1+3+1.
        buffer = new byte[12];
        
        switch (t) {
        case 0: index = writeDigit(writeByte(writeDigit(index, s), (byte) 10), a); break;
        case 1: index = writeDigit(writeByte(writeDigit(index, s), (byte) 11), a); break;
        case 2: index = writeDigit(writeByte(writeDigit(index, s), (byte) 12), a); break;
        case 3: index = writeDigit(writeByte(writeDigit(index, s), (byte) 13), a); break;
        // Layouts 4..7 write s, marker 12 or 13, a, marker 10 or 11, then l. For example, layout 4
        // with values 5, 20 and 7 gives 5,12,2,0,10,7.
        case 4: index = writeDigit(writeByte(writeDigit(writeByte(writeDigit(index, s), (byte) 12), a), (byte) 10), l); break;
        case 5: index = writeDigit(writeByte(writeDigit(writeByte(writeDigit(index, s), (byte) 12), a), (byte) 11), l); break;
        case 6: index = writeDigit(writeByte(writeDigit(writeByte(writeDigit(index, s), (byte) 13), a), (byte) 10), l); break;
        case 7: index = writeDigit(writeByte(writeDigit(writeByte(writeDigit(index, s), (byte) 13), a), (byte) 11), l); break;
        }
        this.codeLength = writeByte(index, (byte) 14);
        
        digits = new byte[3];
        count = 0;
        
        matched = false;
        finished = false;
        enteredValue = 0;
        target = n;
        digitCount = 1;
        
        // Counts decimal digits. For example, 345 goes to 34, then 3, giving 3.
        for (int i = n; i > 9; digitCount++) {
            i /= 10;
        }
    }
    
    /**
     * Adds one entered digit
     *
     * @return  true if added, false if the digit buffer is full
     */
    final boolean addDigit(final byte digit) {
        // At most three digits are taken, so values above 999 can never match.
        if (count >= digits.length) {
            return false;
        }

        digits[count] = digit;
        count++;

        return true;
    }
    
    /**
     * Finishes the input and verifies it; may be called only once
     *
     * @return  true if valid, false if not
     */
    final boolean verify() {
        if (finished) {
            // A second verify call throws rather than re-checking.
            throw new Error();
        }
        finished = true;
        
        //an empty entry counts as 0
        if (count == 0) {
            addDigit((byte) 0x0);
        }
        enteredValue = computeEnteredValue();
        
        // The entered value is compared as a short, so a target outside the short range never
        // matches.
        matched = (enteredValue == target);
    
        return matched;
    }
    
    /**
     * Writes the decimal digits of a number (at most 3, at least 1) to the
     * buffer
     *
     * @param pos buffer position to write to
     * @param n non-negative number to encode
     * @return  index after written digits
     */
    private int writeDigit(int pos, int n) {
        if (n < 0) {
            throw new Error();
        }

        int[] buffer = new int[3];
        buffer[0] = -1;
        buffer[1] = -1;
        int offset = buffer.length - 1;

        // Digits are filled from the right and the unused slots stay -1 and are skipped. For
        // example, 42 writes 4,2 and 0 writes a single 0 (slot 2 starts at 0). Digits above the
        // third are dropped.
        for (int radix = 10; (offset >= 0) && (n > 0); offset--) {
            buffer[offset] = n % radix;
            n /= radix;
        }

        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] >= 0) {
                this.buffer[pos++] = (byte)buffer[i];
            }
        }
        return (pos);
    }
    
    /**
     * Writes a byte to the buffer
     *
     * @param pos buffer position to write to
     * @param b byte to write
     * @return  index after written byte
     */
    private int writeByte(int pos, final byte b) {
        buffer[pos] = b;
        pos++;

        return (pos);
    }
    
    /**
     * Computes the decimal value of the entered digits, the first digit
     * being the most significant.
     */
    private short computeEnteredValue() {
        int sum = 0;
        
        for (int i = 0; i < count; i++) {
            int numeral = digits[i];
            //compute digit to magnitude
            int power = count - i - 1;
            int scale = 10;
            
            int magnitude;
            if (power >= 0) {
                magnitude = 1;
                for (int j = 0; j < power; j++) {
                    magnitude *= scale;
                }
            } else {
                magnitude = 0;
            }
            
            numeral *= magnitude;
            sum += numeral;
        }
        
        return (short) sum;
    }
    
}
