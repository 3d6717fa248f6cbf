package unnamed;

import java.util.Random;

/**
 * Signed fixed point arithmetic on longs. The number of fractional bits can change at run time, so
 * any stored value must be read with the precision it was made at.
 */
public abstract class FixedMath {

    private static int precisionBits    = 24;
    private static int decimalDigits    = 8;

    /**
     * The constants below assume 24 fractional bits. The static block then lowers precision to 16
     * and shifts them to match.
     */
    private static long one   = 1 << precisionBits;
    private static long mask  = one - 1;
    private static long decimalScale = 100000000;
    private static long fracShift = 0;

    private static final long[] constants;
    private static final long piRaw;

    public static long PI;
    public static long E;

    private static Random random;

    static {
        // pi with 24 fractional bits
        piRaw = 52707178;
        // 1, e, e^2, e^3, e^4 with 24 fractional bits
        constants = new long[] {
                one, (long) 45605201, (long) 123967790,
                (long) 336979391, (long) 916004956 };

        PI = piRaw;
        E = constants[1];

        setPrecision(16);

        random = new Random();
    }

    private FixedMath() {
    }

    /**
     * Sets the number of fractional bits used for fixed point math.
     * Values outside 0 to 24 are ignored.
     *
     * @param   p   The number of fractional bits
     * @return  the number of decimal digits used by parse.
     */
    public static int setPrecision(int p) {
        if (p > 24 || p < 0) {
            return decimalDigits;
        }

        precisionBits = p;
        one = 1 << precisionBits;
        // fracShift converts from the 24-bit constants to the current precision. For example, at p
        // 16, PI is piRaw >> 8.
        fracShift = 24 - p;
        mask = one - 1;
        decimalDigits = 0;
        decimalScale = 1;

        PI = piRaw >> (int)fracShift;
        E = constants[1] >> (int)fracShift;

        // Counts the decimal digits of one. At p 16 one is 65536, which gives 5 digits and a
        // decimalScale of 100000. At p 0 the result is 1 digit.
        long a = one;
        while (a != 0) {
            a /= 10;
            decimalDigits++;
            decimalScale *= 10;
        }

        return decimalDigits;
    }

    /**
     * Rounds the magnitude and keeps the sign, so values ending in .5 round away from zero.
     */
    public static long roundToInt(long l) {
        if (l < 0) {
            return -(roundTo(-l, 0) >> precisionBits);
        }

        return roundTo(l, 0) >> precisionBits;
    }

    public static long fromInt(long val) {
        return val << precisionBits;
    }

    /**
     * The fraction is padded or truncated to decimalDigits. An empty string throws, and a string
     * without a digit before the point takes the whole part as zero.
     */
    public static long parse(String str) {
        int idx = 0;
        if (str.charAt(idx) == '-') {
            idx++;
        }

        String decimalStr = "0";
        int decPt = str.indexOf('.');
        if (decPt >= 0) {
            decimalStr = str.substring(decPt + 1, str.length());
            while (decimalStr.length() < decimalDigits) {
                decimalStr += "0";
            }

            if (decimalStr.length() > decimalDigits) {
                decimalStr = decimalStr.substring(0, decimalDigits);
            }
        } else {
            decPt = str.length();
        }

        long whole = fromInt(0);
        if (idx != decPt) {
            whole = Long.parseLong(str.substring(idx, decPt));
        }

        long decimal = Long.parseLong(decimalStr);
        whole = fromInt(whole) + fromInt(decimal) / decimalScale;
        if (idx == 1) {
            whole = -whole;
        }
        return whole;
    }

    public static long max(long x, long y) {
        return (x >= y ? x : y);
    }

    /**
     * Rounds to an arbitrary decimal place.  For example x.xxx
     *
     * @param   x   The number in fixed format.
     * @param   p   The place to round to.
     * @return  The fixed point number rounded to the place given
     */
    public static long roundTo(long x, int p) {
        // scl is 10^(p + 1), so 5/scl is half a unit at decimal place p. For example, p 0 adds
        // 0.5.
        long scl = 10;
        for (int i = 0; i < p; ++i) {
            scl *= 10;
        }

        long adjusted = divide(fromInt(5), fromInt(scl));
        if (x < 0) {
            adjusted = - adjusted;
        }
        return x + adjusted;
    }

    // multiplies the integer and fractional parts of both numbers separately.
    public static long multiply(long x, long y) {
        boolean negative = false;
        int precision = precisionBits;
        long msk = mask;

        // When either operand is a whole number, a plain multiply is exact and skips the split.
        if ((x & msk) == 0) {
            return (x >> precision) * y;
        }
        if ((y & msk) == 0) {
            return x * (y >> precision);
        }

        if ((x < 0 && y > 0) || (x > 0 && y < 0)) {
            negative = true;
        }

        // get rid of negatives, we'll put sign back later
        if (x < 0) {
            x = -x;
        }

        if (y < 0) {
            y = -y;
        }

        // this prevents overflow of the 64 bit number
        // by truncating the passed in numbers until we
        // know that the max num bits will not be > 64.
        while (max(x, y) >= (1L << (63 - precision))) {
            x >>= 1;
            y >>= 1;
            msk >>= 1;
            precision--;
        }

        long val = 0;
        val = (((x >> precision) * (y >> precision)) << precision) +
                    ((((x & msk) * (y & msk)) >> precision) +
                     ((x & ~msk) * (y & msk) >> precision)) +
                    ((x & msk) * (y & ~msk) >> precision) << (precisionBits - precision);

        // A negative magnitude here means the product wrapped past 63 bits.
        if (val < 0) {
            throw new ArithmeticException("Overflow");
        }

        if (negative) {
            return -val;
        }
        return val;
    }


    public static long divide(long x, long y) {
        boolean negative = false;
        int precision = precisionBits;

        // Dividing by one returns x unchanged. A whole-number divisor uses integer division, so a
        // zero divisor throws ArithmeticException.
        if (y == one) {
            return x;
        }
        // divisor without a fractional part
        if ((y & mask) == 0) {
            return x / (y >> precision);
        }

        if ((x < 0 && y > 0) || (x > 0 && y < 0)) {
            negative = true;
        }

        // get rid of negatives, we'll put sign back later
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }

        // this prevents overflow of the 64 bit number
        // by truncating the passed in numbers until we
        // know that the max num bits will not be > 64.
        while (max(x, y) >= (1L << (63 - precision))) {
            x >>= 1;
            y >>= 1;
            precision--;
        }

        // do the division.
        long val = ((x << precision) / y) << (precisionBits - precision);

        if (negative) {
            return -val;
        }
        return val;
    }


    public static long abs(long a) {
        if (a < 0) {
            return -a;
        }
        return a;
    }


    public static long sqrt(long val, int iterations) {
        if (val < 0) {
            throw new ArithmeticException("Bad Input");
        } else if (val == 0) {
            return 0;
        }

        // The Newton iteration starts from (val + 1) / 2, and each pass averages n with val / n.
        long n = (val + one) >> 1;
        for (int i = 0; i < iterations; ++i) {
            n = (n + divide(val, n)) >> 1;
        }

        if (n < 0) {
            throw new ArithmeticException("Overflow");
        }
        return n;
    }


    public static long sqrtDefault(long val) {
        return sqrt(val, 24);
    }


    public static long sin(long a) {
        // Converts radians to degrees, folds the angle into -90..90, then scales it to -1..1 for
        // the polynomial. The raw polynomial coefficients are given at 24 bits and shifted to the
        // current precision.
        long b = multiply(a, divide(fromInt(180), PI));
        b %= fromInt(360);
        if (b < 0) {
            b = fromInt(360) + b;
        }

        long c = b;
        if (b >= fromInt(90) && b < fromInt(270)) {
            c = fromInt(180) - b;
        } else if (b >= fromInt(270) && b < fromInt(360)) {
            c = -(fromInt(360) - b);
        }

        // Divides by the plain integer 90 rather than a fixed-point 90, because b is already in
        // fixed point.
        b = c / 90;
        c = multiply(b, b);
        // polynomial in the square, evaluated by Horner's scheme
        return multiply(multiply(multiply(multiply(-73190 >> fracShift, c)
                + (1333581 >> fracShift), c)
                - (10836755 >> fracShift), c)
                + (26353564 >> fracShift), b);
    }

    public static long cos(long a) {
        return sin((PI / 2) - a);
    }

    /**
     * Random number between 0 and 1
     *
     * @return  a number roughly between 0 and 1.
     */
    public static long randomMidpoint() {
        // nextRandom is in -1..1, so this maps it to 0..1.
        return (nextRandom() + fromInt(1)) / 2;
    }

    public static long nextRandom() {
        return divide(random.nextLong(), Long.MAX_VALUE);
    }

    public static long randomInRange(long a, long b) {
        return multiply(b - a, randomMidpoint()) + a;
    }

    public static long toRadians(int a) {
        // a is a plain int, so this is a * PI / 180 with PI already in fixed point. The multiply
        // comes first, so small angles are not truncated to zero.
        return a * PI / 180;
    }

}
