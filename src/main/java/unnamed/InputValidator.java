package unnamed;

import java.util.Vector;

/**
 * Static account rules: level table, delay and policy tables, and validation of usernames,
 * passwords, and email addresses.
 */
public final class InputValidator {
    public static final double[] levelHours;
    public static final int[] levelDelays;
    public static final IntPair[] policies;
    private static Vector allowedChars;

    static {
        levelHours = new double[]{0.0, 1.0, 3.0, 5.0};
        levelDelays = new int[]{600, 3600, 86400};
        policies = new IntPair[]{null, new IntPair((byte) 1, 2, 86400), new IntPair((byte) 2, 10, 86400), new IntPair((byte) 3, 500, 300), new IntPair((byte) 4, 500, 3600)};
    }

    /**
     * Returns the index of the level equal to {@code hours} (compared in hundredths), or 0 if none
     * matches.
     */
    public static byte indexOfLevel(double hours) {
        // Both values are truncated to hundredths before comparing, which avoids exact double
        // equality. For example, 2.999 becomes 299 and does not match 3.0.
        long scaled = (long) (hours * 100.0);
        for (byte i = 0; i < levelHours.length; ++i) {
            long levelScaled = (long) (levelHours[i] * 100.0);
            if (levelScaled != scaled) continue;
            return i;
        }
        // A value that matches no level also returns 0, the same as the first level.
        return 0;
    }

    /** Divides by 8 and clamps the result to [0, 5]. */
    public static int clampLevel(int stars) {
        // Integer division truncates toward zero. For example, 17 gives 2, 50 gives 6 which is
        // clamped to 5, and negative inputs give 0.
        return MathUtil.clampInt(stars / 8, 0, 5);
    }

    /**
     * Validates a username: non-empty, 3 to 16 characters, alphanumeric only.
     *
     * @return 600 (OK) or 601 (invalid)
     */
    public static short validateName(String name) {
        // The allowed-character table is built lazily on first use and then reused. The build is
        // not synchronized.
        if (allowedChars == null) {
            allowedChars = new Vector(64);

            char c;
            // a-z
            for (c = 97; c <= 122; ++c) allowedChars.addElement(new Character(c));
            // A-Z
            for (c = 65; c <= 90; ++c) allowedChars.addElement(new Character(c));
            // 0-9
            for (c = 48; c <= 57; ++c) allowedChars.addElement(new Character(c));
        }

        if (name != null && name.length() > 0) {
            if (name.length() < 3 || name.length() > 16) return 601;
            for (int i = 0; i < name.length(); ++i) {
                char c = name.charAt(i);
                boolean validChar = false;
                for (int j = 0; j < allowedChars.size(); ++j) {
                    if (c != ((Character) allowedChars.elementAt(j)).charValue()) continue;
                    validChar = true;
                    break;
                }
                if (validChar) continue;
                return 601;
            }
            // A newline is already rejected by the character loop, so this check never changes the
            // result.
            return name.indexOf("\n") >= 0 ? (short) 601 : 600;
        }
        return 601;
    }

    /**
     * Validates a password: non-empty, length >=7 and <=200, all characters in ASCII range 0x20-0x7E.
     *
     * @return 600 (OK) or 602 (invalid)
     */
    public static short validatePassword(String pass) {
        if (pass != null && pass.length() > 0) {
            if (pass.length() < 7 || pass.length() > 200) return 602;
            for (int i = 0; i < pass.length(); ++i) {
                char c = pass.charAt(i);
                // Space through tilde is the printable ASCII range.
                if (c >= ' ' && c <= '~') continue;
                return 602;
            }
            return pass.indexOf("\n") >= 0 ? (short) 602 : 600;
        }
        return 602;
    }

    /**
     * Validates an email address: non-empty (5-200 chars), must contain '@' and '.'.
     *
     * @return 600 (OK) or 603 (invalid)
     */
    public static short validateEmail(String email) {
        if (email != null && email.length() > 0) {
            if (email.length() < 5 || email.length() > 200) return 603;
            // Only the presence of '@' and '.' is checked; their order and position are not.
            if (email.indexOf('@') < 0) return 603;
            if (email.indexOf('.') < 0) return 603;
            return email.indexOf("\n") >= 0 ? (short) 603 : 600;
        }
        return 603;
    }

    private InputValidator() {
    }
}
