package unnamed;

/**
 * A resolution given by its smaller and larger side.
 */
public final class ResolutionOption {

    public final String name;
    public final int min;
    public final int max;

    /**
     * Argument order does not matter. (480, 320) and (320, 480) both give "opt320x480", min 320
     * and max 480.
     */
    public ResolutionOption(int l, int r) {
        // build the name
        StringBuffer b = new StringBuffer();
        b.append('o').append('p');
        b.append('t').append((Math.min(l,r)));
        b.append('x');
        b.append((Math.max(l,r)));

        name = b.toString();
		min = Math.min(l, r);
		max = Math.max(l, r);
    }
}
