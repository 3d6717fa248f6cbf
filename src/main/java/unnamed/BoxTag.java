package unnamed;

/**
 * Animated box token (kind 4): draws the sprite at the given index of the registry's
 * frames, using its cell box for size and offset.
 */
class BoxTag extends Token
{
    private int index;
    private Rect bounds;

    public BoxTag(String text, int index, Rect bounds)
    {
        super(text, (byte) 4);
        this.index = index;
        this.bounds = bounds;
    }

    public Rect getBounds()
    {
        return bounds;
    }

    public int getIndex()
    {
        return index;
    }
}
