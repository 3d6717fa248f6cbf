package unnamed;

/**
 * Colour token (kind 1). Kind 0 sets the text colour, kind 1 the highlight
 * (outline or shadow) colour; the index is the RGB colour.
 */
class EscapeToken extends Token
{
    private int index;
    private byte kind;

    public EscapeToken(String text, int index, byte kind)
    {
        super(text, (byte) 1);
        this.index = index;
        this.kind = kind;
    }

    public int getIndex()
    {
        return index;
    }

    public byte getKind()
    {
        return kind;
    }
}
