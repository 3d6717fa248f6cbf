/*
 * Holds a token of kind 3 with a sheet index, a frame index, a width and a height, all set once by
 * the constructor and only read afterwards through the getters.
 */
package unnamed;

class IconToken extends Token 
{
    private int sheetIndex;
    private int frameIndex;
    private int width;
    private int height;

    
    /**
     * Stores the four values as given, with no range check, so zero or negative sizes are kept.
     */
    public IconToken(String text, int sheetIndex, int frameIndex, int width, int height)
    {
        // The fixed kind 3 is passed to Token for every rectangle.
        super(text, (byte) 3);
        this.sheetIndex = sheetIndex;
        this.frameIndex = frameIndex;
        this.width = width;
        this.height = height;
    }
    
    public int getFrameIndex()
    {
        return frameIndex;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    public int getSheetIndex()
    {
        return sheetIndex;
    }
    
}
