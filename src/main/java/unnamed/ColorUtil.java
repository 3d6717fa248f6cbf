package unnamed;

/**
 * Splits and builds ARGB colour values.
 */
public final class ColorUtil
{
    private ColorUtil()
    {
    }

    public static int getAlpha(int argb)
    {
        return (argb >>> 24) & 0xFF;
    }

    public static int getRed(int argb)
    {
        return (argb >> 16) & 0xFF;
    }

    public static int getGreen(int argb)
    {
        return (argb >> 8) & 0xFF;
    }

    public static int getBlue(int argb)
    {
        return argb & 0xFF;
    }

    // Note the argument order: red, green, blue, then alpha.
    public static int toArgb(int r, int g, int b, int a)
    {
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    // A percentage (0..100) as a colour byte (0..255).
    public static int percentToByte(int pct)
    {
        return pct * 255 / 100;
    }
}
