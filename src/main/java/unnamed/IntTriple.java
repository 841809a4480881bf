/*
 * Immutable holder for three ints. The package-private no-argument constructor sets all three to
 * -1.
 */
package unnamed;

public final class IntTriple
{
    public final int first;
    public final int second;
    public final int third;

    private IntTriple(byte b)
    {
        first = -1;
        second = -1;
        third = -1;
    }

    public IntTriple(int a, int b, int c)
    {
        first = a;
        second = b;
        third = c;
    }

    IntTriple()
    {
        this((byte) 0);
    }
}
