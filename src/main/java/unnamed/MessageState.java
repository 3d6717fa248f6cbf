package unnamed;

/**
 * MessageState
 * animates the stage name: the characters appear one per frame and drop
 * into place from above the block, the text holds, then it is hidden
 */
public class MessageState extends Animator
{
    // frames a character takes to drop into place
    private static final int FALL_FRAMES = 3;
    // frames the whole text stays after the last character lands
    private static final int HOLD_FRAMES = 30;

    private int tick;
    private boolean visible;

    public void start()
    {
        tick = 0;
        visible = true;
    }

    public void update()
    {
        if (!visible)
            return;
        ++tick;
        if (tick > super.getCount() + FALL_FRAMES + HOLD_FRAMES)
            visible = false;
    }

    public boolean isVisible()
    {
        return visible;
    }

    // character i appears on frame i
    public int getCount()
    {
        return Math.min(tick + 1, super.getCount());
    }

    // starts with its bottom at the block top (clipped away) and drops to rest
    public int getCharY(int i)
    {
        int rest = super.getCharY(i);
        int t = tick - i;
        if (t >= FALL_FRAMES)
            return rest;
        return rest * t / FALL_FRAMES;
    }
}
