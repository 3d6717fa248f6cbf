package unnamed;

/**
 * A named inline token of rich text: the literal that follows a backslash, and its kind.
 * Kinds: 1 colour change, 2 colour mode, 3 icon tile, 4 animated box, 5 line label.
 */
class Token
{
    private String text;
    private byte type;

    public Token(String text, byte type)
    {
        this.text = text;
        this.type = type;
    }

    // Leaves the text and kind unset; subclasses that call it set neither.
    protected Token()
    {
    }

    public String getText()
    {
        return text;
    }

    public byte getType()
    {
        return type;
    }

    // The number of characters after the backslash that belong to the token.
    public int getLength()
    {
        return text.length();
    }
}
