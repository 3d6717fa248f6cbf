/*
 * Tracks which bound keys are held and which were pressed or released since the last frame, as bit
 * masks where each binding Record contributes its bit. keyPressed and keyReleased turn Canvas key
 * codes into mask changes, endFrame copies the gathered edges into a snapshot and clears them, and
 * the query methods read only that snapshot. It also keeps the last two press times per key so
 * that isRepeated can detect a quick second press.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class KeyState
{

    /**
     * Snapshot copied by endFrame; isPressed, isHeld, anyPressed and isRepeated read these fields
     * rather than the live ones.
     */
    private long lastPressed;
    private long lastReleased;
    private long lastHeld;
    
    protected long pressedEdges;
    protected long releasedEdges;
    protected long heldKeys;
    
    private int repeatInterval = 200;
    /**
     * Row 0 holds the previous press time and row 1 the latest, indexed by log2 of a record's bit,
     * so each bit's position must be below bindings.size().
     */
    private long[][] fireTimes;
    private Canvas canvas;
    private KeyBindings keyBindings;

    public KeyState(Canvas canvas, KeyBindings bindings)
    {
        setCanvas(canvas);
        setKeyBindings(bindings);

    }

    public void setCanvas(Canvas surface)
    {
        this.canvas = surface;
    }

    public void setKeyBindings(KeyBindings bindings)
    {
        this.keyBindings = bindings;
        // Replacing the bindings discards every stored press time.
        fireTimes = new long[2][bindings.size()];
    }

    public void setRepeatInterval(int interval)
    {
        repeatInterval = interval;
    }

    /**
     * Call once per frame after the queries. The current edges become the snapshot that isPressed
     * and isHeld read, so presses are seen one frame late. Held keys persist across frames.
     */
    public void endFrame()
    {
        lastPressed = pressedEdges;
        lastHeld = heldKeys;
        lastReleased = releasedEdges;

        pressedEdges = 0;
        releasedEdges = 0;
    }

    public void keyPressed(int keyCode)
    {
        long old = heldKeys;
        int len = keyBindings.size();

        for (int i = 0; i < len; ++i)
        {
            Record record = keyBindings.get(i);
            // Records with isGameAction set are matched against the game action of the key code,
            // the others against the raw key code.
            int code = keyCode;

            if (record.isGameAction)
            {
                code = canvas.getGameAction(keyCode);
            }

            if (record.code == code)
            {
                heldKeys |= record.bit;
                // Only the first matching record counts, so diff below holds at most that record's
                // bit.
                break;
            }
        }

        // Keeps only bits that went from 0 to 1: old 0b01 and a press of bit 0b10 give diff 0b10,
        // while a second keyPressed for a key already held gives 0, so no new edge and no new fire
        // time.
        long diff = (heldKeys ^ old) & ~old;

        pressedEdges |= diff;

        if (diff != 0)
        {
            recordFireTime(diff);
        }
    }

    public void keyReleased(int keyCode)
    {
        long old = heldKeys;
        int len = keyBindings.size();

        for (int i = 0; i < len; ++i)
        {
            Record record = keyBindings.get(i);
            int code = keyCode;

            if (record.isGameAction)
            {
                code = canvas.getGameAction(keyCode);
            }

            if (record.code == code)
            {
                heldKeys &= ~record.bit;
                break;
            }
        }

        // Keeps only bits that went from 1 to 0.
        long diff = (heldKeys ^ old) & old;
    
        releasedEdges |= diff;
    }

    public boolean isPressed(long which)
    {
        if((lastPressed & which) != 0)
            {
                return true;
            }

        return false;
    }

    public boolean isHeld(long which)
    {
        return (lastHeld & which) != 0;
    }

    public void reset()
    {
      
        pressedEdges = 0;
        heldKeys = 0;
        releasedEdges = 0;
        
        lastPressed = 0;
        lastHeld = 0;
        lastReleased = 0;
    }

    public void consume(long mask)
    {
        // Immediately clears the specified keys even if called mid-frame.
        pressedEdges &= ~mask;
        heldKeys &= ~mask;
        releasedEdges &= ~mask;
        
        lastPressed &= ~mask;
        lastHeld &= ~mask;
        lastReleased &= ~mask;
    }

    /**
     * Unlike consume, this leaves the held state alone, so isHeld still reports the key.
     */
    public void consumePressed(long which)
    {
        pressedEdges &= ~which;               // consume press edges
        lastPressed  &= ~which;               // consume snapshot
    }

    public boolean anyPressed()
    {
        return lastPressed != 0;
    }    
    
    public boolean isActive(long which)
    {
        return isPressed(which) || isHeld(which);
    }

    public boolean isRepeated(long mask)
    {
        if (!isPressed(mask)) return false;

        // Walks every bit position that has a fire-time slot and reports true if any key in the
        // mask was pressed this frame and counts as a repeat.
        int bits = fireTimes[0].length;
        for (int i = 0; i < bits; ++i)
        {
            long bit = 1L << i;
            if ((mask & bit) != 0 && isRepeatDue(bit)) return true;
        }
        return false;
    }

    private boolean isRepeatDue(long key)
    {
        if (isPressed(key))
        {
            int i = MathUtil.log2(key);
            long old = fireTimes[0][i];
            long curr = fireTimes[1][i];
            // Presses at 1000 ms and then 1150 ms give 150, within the default 200, so the repeat
            // is due; a first press compares against 0 and is not.
            long diff = curr - old;

            if (diff <= repeatInterval)
            {
                return true;
            }
        }

        return false;
    }

    private void recordFireTime(long key)
    {
        int i = MathUtil.log2(key);

        fireTimes[0][i] = fireTimes[1][i];
        fireTimes[1][i] = System.currentTimeMillis();
    }

}
