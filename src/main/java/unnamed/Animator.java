package unnamed;

/**
 * Animator
 * two uses share this class:
 * - a roll: the old tile of a cell slides out while the new one slides in
 *   (score digits, weapon and skill icons)
 * - per-character placement of a text block for TextRenderer; here every
 *   character is at rest, MessageState moves them
 */
public class Animator
{
    // roll directions
    private static final byte LEFT = 1;
    private static final byte RIGHT = 2;
    private static final byte UP = 3;
    private static final byte DOWN = 4;

    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int distance;
    private int speed;
    private byte direction;
    private int progress;
    private boolean done = true;

    // text block size and character positions
    private int blockWidth;
    private int blockHeight;
    private int[] charX = new int[0];
    private int charHeight;

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public int width()
    {
        return width;
    }

    public int height()
    {
        return height;
    }

    /**
     * setOffset
     * rest position of the tile inside the cell
     */
    public void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    public int offsetX()
    {
        return offsetX;
    }

    public int offsetY()
    {
        return offsetY;
    }

    public void setDistance(int d)
    {
        distance = d;
    }

    public void setSpeed(int s)
    {
        speed = s;
    }

    public void setDirection(byte d)
    {
        direction = d;
    }

    public void start()
    {
        progress = 0;
        done = false;
    }

    /**
     * update
     * moves the roll on by speed pixels; done once it has gone the whole distance
     */
    public void update()
    {
        if (done)
            return;
        progress += speed;
        if (progress >= distance)
        {
            progress = distance;
            done = true;
        }
    }

    public boolean isDone()
    {
        return done;
    }

    private int stepX()
    {
        return direction == LEFT ? -1 : direction == RIGHT ? 1 : 0;
    }

    private int stepY()
    {
        return direction == UP ? -1 : direction == DOWN ? 1 : 0;
    }

    // old tile: leaves the rest position in the roll direction
    public int sourceX()
    {
        return offsetX + stepX() * progress;
    }

    public int sourceY()
    {
        return offsetY + stepY() * progress;
    }

    // new tile: one distance behind the old one, at rest when done
    public int targetX()
    {
        return sourceX() - stepX() * distance;
    }

    public int targetY()
    {
        return sourceY() - stepY() * distance;
    }

    /**
     * setBlockSize
     * size of the text block
     */
    public void setBlockSize(int width, int height)
    {
        blockWidth = width;
        blockHeight = height;
    }

    /**
     * configure
     * each character starts where the previous one ends, plus gap
     */
    public void configure(int[] charWidths, int height, int gap)
    {
        charX = new int[charWidths.length];
        int x = 0;
        for (int i = 0; i < charWidths.length; ++i)
        {
            charX[i] = x;
            x += charWidths[i] + gap;
        }
        charHeight = height;
    }

    public int getBlockWidth()
    {
        return blockWidth;
    }

    public int getBlockHeight()
    {
        return blockHeight;
    }

    // characters to draw
    public int getCount()
    {
        return charX.length;
    }

    // x of character i from the block's left edge
    public int getCharX(int i)
    {
        return charX[i];
    }

    // y of character i's bottom from the block top; the height means at rest
    public int getCharY(int i)
    {
        return charHeight;
    }
}
