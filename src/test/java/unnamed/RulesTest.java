/*
 * Checks the client's plain rules without the emulator: the registration validators with their
 * server codes, hash-template filling, the MD5 digest and RivalRecord equality.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Rules the jobs rest on, through the project's own classes. */
public class RulesTest {

    @Test
    public void registrationChecksAcceptAndRejectAsTheServerCodesSay() {
        // A name needs 3 to 16 letters or digits: "ab" is too short, 17 letters are too long, and
        // an underscore or an empty string is refused, all with 601.
        assertEquals(600, InputValidator.validateName("abc"));
        assertEquals(601, InputValidator.validateName("ab"));
        assertEquals(601, InputValidator.validateName("abcdefghijklmnopq"));
        assertEquals(601, InputValidator.validateName("ab_c"));
        assertEquals(601, InputValidator.validateName(""));
        // A password needs at least seven printable ASCII characters: "six666" has six, and é lies
        // outside that range, so both get 602.
        assertEquals(600, InputValidator.validatePassword("seven77"));
        assertEquals(602, InputValidator.validatePassword("six666"));
        assertEquals(602, InputValidator.validatePassword("pass\u00e9word"));
        assertEquals(600, InputValidator.validateEmail("a@b.c"));
        assertEquals(603, InputValidator.validateEmail("ab.cd"));
        assertEquals(603, InputValidator.validateEmail("a@bcd"));
        assertEquals(603, InputValidator.validateEmail(null));
    }

    @Test
    public void templateFillsEachHashInOrder() {
        // Each # is replaced by the next array entry, in order.
        assertEquals("Welcome bob!", new HashTemplate("Welcome #!").fill(new String[] {"bob"}));
        assertEquals("Soft (1 Cr)", new HashTemplate("Soft (# #)").fill(new String[] {"1", "Cr"}));
    }

    @Test
    public void md5KeyDigestMatchesTheStandardVector() throws Exception {
        Md5Digest digest = new Md5Digest();
        byte[] in = "abc".getBytes("UTF-8");
        digest.update(in, 0, in.length);
        byte[] out = new byte[16];
        assertEquals(16, digest.digest(out, 0));
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < out.length; i++) {
            // OR-ing 0x100 gives three hex digits, and substring(1) keeps the last two with their
            // leading zero: 0x09 gives "109", then "09".
            hex.append(Integer.toHexString((out[i] & 0xff) | 0x100).substring(1));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex.toString());
        // written at an offset, the digest lands there
        byte[] placed = new byte[20];
        // The same bytes must give the same digest, so digest(out, 0) has to leave the state reset
        // for the next input.
        digest.update(in, 0, in.length);
        digest.digest(placed, 4);
        assertArrayEquals(out, Arrays.copyOfRange(placed, 4, 20));
    }

    @Test
    public void rivalRecordsCompareByTheirFieldsAsTheyAreNow() {
        // equals compares the current fields: an extra entry breaks equality, and copyFrom
        // restores it.
        RivalRecord a = new RivalRecord();
        RivalRecord b = new RivalRecord();
        a.setName("math");
        b.setName("math");
        assertTrue(a.equals(b));
        b.addEntry("carol");
        assertFalse(a.equals(b));
        a.copyFrom(b);
        assertTrue(a.equals(b));
    }
}
