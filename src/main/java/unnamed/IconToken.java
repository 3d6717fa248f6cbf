package unnamed;

class IconToken extends Token 
{
    private int left;
    private int top;
    private int width;
    private int height;

    
    public IconToken(String text, int left, int top, int width, int height)
    {
        // The fixed kind 3 is passed to Token for every rectangle.
        super(text, (byte) 3);
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    
    public int getTop()
    {
        return top;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    public int getLeft()
    {
        return left;
    }
    
}
