/*
 * Turns numeric channel modes and ids into display names, falling back to the decimal number when
 * no name is known.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Names for channel modes.
 */
public final class ModeNames {

    private static final String[] modes;

    private static final Hashtable names = new Hashtable();

    static {
        modes = new String[]{
            "PLAIN",
            "SECURE",
            "HEARTBEAT",
        };
    }

    /**
     * Modes are 1-based: 1 gives "PLAIN" and 3 gives "HEARTBEAT", while 0, -1 or 4 give "0", "-1"
     * and "4".
     */
    public static final String modeName(int mode) {
        if (mode>0 && mode<=modes.length) {
            return modes[mode-1];
        }
        return Integer.toString(mode);
    }

    public static final String lookupName(int id) {
        // The table is keyed by Integer objects, so the int is boxed before the lookup.
        String name = (String)names.get(new Integer(id));
        if (name != null) {
            return name;
        }

        // not found, fall back to the number
        return Integer.toString(id);
    }
}
