package unnamed;

/**
 * Colour mode token (kind 2): switches the text after it to plain (0), outline (1)
 * or shadow (2).
 */
class ColorModeToken extends Token
{
    private int mode;

    public ColorModeToken(String text, int mode)
    {
        super(text, (byte) 2);
        this.mode = mode;
    }

    public int getMode()
    {
        return mode;
    }
}
