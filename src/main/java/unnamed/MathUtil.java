package unnamed;

import java.util.Random;

/**
 * Single point for simple algebra methods.
 */

public class MathUtil
{
    int size;
    int lastIndex;

    MathUtil(int count)
    {
        lastIndex = -1;
        size = count;
    }

    public MathUtil()
    {
    }

    /**
     * Make sure value is not greater than limit, and at least >= 0.
     */
    public static float clampFloat(float value, float low, float high)
    {
        if (value > high)
        {
            return high;
        }
        return (value >= 0)? value : 0;
    }

    /**
     * Clamp value to range [low, high].
     */

    public static int clampInt(int value, int low, int high)
    {
        if (value > high)
        {
            return high;
        }
        return (value >= low)? value : low;
    }

    /**
     * Return 1 for positive value, -1 for negative value, 0 for exactly 0.
     */
    public static double signum(double value)
    {
        if (value > 0)
        {
            return 1.0;
        }
        else if (value < 0)
        {
            return -1.0;
        }
        return 0.0;
    }
    /**
     * Return 1 for positive value, -1 for negative value, 0 for exactly 0.
     */
    public static float signumFloat(float value)
    {
        if (value > 0)
        {
            return 1;
        }
        else if (value < 0)
        {
            return -1;
        }
        return 0;
    }

    public static int ceilToInt(float value)
    {
        // Truncates toward zero and adds 1 only for a positive fraction: 2.3 -> 3, -2.3 -> -2, 4.0
        // -> 4.
        if (value > (int)value)
        {
            return (int)value + 1;
        }
        return (int)value;
    }

    /**
     * Return value converted to ASCII decimal string.
     */

    public static String formatDouble(final double value, int dec)
    {
        // handle simple cases

        if (dec <= 0)
        {
            // With no decimals the value is truncated, not rounded: 2.7 -> "2".
            return Integer.toString((int)value);
        }

        // round value

        int n = -dec;
        double base = 10.0;
        if (n < 0)
        {
            n = -n;
            base = 0.1;
        }
        double r = 1;
        for (int i = 0; i < n; i++)
        {
            r *= base;
        }
        // Adds half a unit of the last kept place away from zero, so the later cut rounds: 1.236
        // with dec 2 -> 1.241 -> "1.24".
        double val = value + signum(value) * 0.5 * r;

        // extract digits

        final StringBuffer sb = new StringBuffer(32);
        final String str;

        // get mantissa digits

        int dot = (str = Double.toString(val)).indexOf('.');
        // Where Double.toString uses exponent form, padding and cutting act on that text as it
        // stands.
        sb.append(str);

        // print number without mantissa

        int digits;
        if (dot < 0)
        {
            dot = sb.length();
            sb.append('.');
            digits = 0;
        }
        else
        {
            digits = sb.length() - 1 - dot;
        }

        // append padding

        if (digits < dec)
        {
            for (int i = digits; i < dec; i++)
            {
                sb.append('0');
            }
        }

        // remove extra digits(round)

        else if (digits > dec)
        {
            // Cutting after the half-unit offset above gives the rounded result.
            sb.delete(dot + 1 + dec, sb.length());
        }

        return sb.toString();
    }

    /**
     * Return next random index within limit range >=0 && < size.
     */

    public static int nextIndex(final Random random, int size)
    {
        // A size of 0 or 1 always yields 0.
        return (size <= 1)? 0 : Math.abs(random.nextInt()) % size;
    }

    /**
     * Return next random index within range >=0 && < size, different from except when
     * except lies within that range.
     */

    public static int nextIndexExcept(final Random random, int size, int except)
    {
        if (size <= 1)
        {
            return 0;
        }
        if (except < 0 || except >= size)
        {
            return nextIndex(random, size);
        }

        // Draws from size-1 values and maps a hit on except to the last index, so each other index
        // is equally likely: size 4, except 1 -> 0, 2 or 3.
        int next = nextIndex(random, size - 1);
        return (next == except)? (size - 1) : next;
    }

}
