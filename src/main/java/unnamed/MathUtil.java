/*
 * Provides static integer helpers: floor division and modulus, integer square root, floor base-2
 * logarithm, and array minimum and maximum.
 */
package unnamed;

/** Utility functions for arithmetic operations. */
public final class MathUtil {
    private MathUtil() {
    }

    /**
     * Rounds toward negative infinity for negative x; for example floorDiv(-7, 2) is (-6)/2 - 1 =
     * -4.
     */
    public static int floorDiv(int x, int y) {
        return x < 0 ? (x + 1) / y - 1 : x / y;
    }

    /**
     * For example, floorMod(-7, 3) is 3 - 1 + (-6 % 3) = 2.
     */
    public static int floorMod(int x, int y) {
        return x < 0 ? y - 1 + (x + 1) % y : x % y;
    }


    /** Computes the integer square root of n. */
    public static long integerSqrt(long n) {
        // Works bit by bit from 2^62, the largest power of four in a long, and returns the floor
        // of the root, so 10 gives 3. A negative n returns 0.
        long shift = 4611686018427387904L;
        long result = 0;
        while (shift > 0) {
            if (n >= (result + shift)) {
                n -= (result + shift);
                result = (result >> 1) + shift;
            } else {
                result = (result >> 1);
            }
            shift >>= 2;
        }
        return result;
    }


    /**
     * Gives the floor of log base 2, so 8 and 10 both return 3.
     */
    public static int log2(long val) {
        if (val <= 0) throw new IllegalArgumentException();
        int lng = 0;
        while ((val >>= 1) != 0) lng++;
        return lng;
    }


    /**
     * An empty array throws ArrayIndexOutOfBoundsException here and in minOf.
     */
    public static int maxOf(int[] values) {
        int max = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max)
                max = values[i];
        }
        return max;
    }


    public static int minOf(int[] numbers) {
        int min = numbers[0];
        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i] < min)
                min = numbers[i];
        }
        return min;
    }


}
