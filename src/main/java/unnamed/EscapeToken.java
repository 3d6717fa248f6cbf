package unnamed;

/**
 * Colour token (kind 1). Kind 0 sets the text colour, kind 1 the highlight
 * (outline or shadow) colour; the colour is an RGB value.
 */
class EscapeToken extends Token
{
    private int color;
    private byte kind;

    public EscapeToken(String text, int color, byte kind)
    {
        super(text, (byte) 1);
        this.color = color;
        this.kind = kind;
    }

    public int getColor()
    {
        return color;
    }

    public byte getKind()
    {
        return kind;
    }
}
