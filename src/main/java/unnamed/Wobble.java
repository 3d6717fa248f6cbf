/*
 * Shakes a camera vertically by adding successive table offsets, multiplied by the strength, to
 * its Y on each advance call, and stops by itself once the table runs out. setCamera and
 * setStrength must come before start, and advance does nothing while inactive.
 */
package unnamed;

public class Wobble
{
    private Camera target;
    
    private byte mode;
    private int amplitude;
    private int step;
    private int limit;
    
    private boolean active;

    private byte scale;


    // wobble offsets in pixels, multiplied by scale
    private static final byte[] wobbleTable = { -9, 11, -7, 7, -5, 5, -6, 4};
   
    
    public void setCamera(Camera camera)
    {
        this.target = camera;
    }
    
    /**
     * Only arms mode 1 with the given scale; nothing moves until start is called.
     */
    public void setStrength(int strength)
    {
        mode = 1;
        active = false;
        scale = (byte)strength;
    }
    
    public void start()
    {
        // Restarts from the first table entry, even if a shake is already running.
        this.step = 0;
        active = true;
    }
    
    public void stop()
    {
        this.step = 0;
        this.active = false;
    }
    
    public boolean isActive()
    {
        return active;
    }

    
    public void advance()
    {
        if(!active)
        {
            return;
        }
        
        if(mode == 1)
        {            
            // Offsets accumulate on the current Y, and the table sums to zero, so after all eight
            // steps the camera is back at its starting Y; with scale 2 the first two steps move it
            // by -18 and then +22.
            int y = target.getY() + (wobbleTable[step] * scale);
            
            target.setY(y);
            ++step;
            
            if (step >= wobbleTable.length)
            {
                stop();
            }
            
        }

        else if(mode == 2)
        {
            
            int dy = ((step & 1) == 0) ? -amplitude : amplitude;

            if (step > 0)
            {
                dy *= 2;
            }

            int y = target.getY() + dy;
            target.setY(y);
            ++step;

            if (step >= 0x7FFFFFF5) step = 0;  // prevent overflow
            if (limit > 0 && step >= limit) stop();

        }
    }

    /**
     * Number of advance calls that one mode-1 shake lasts.
     */
    public static int duration()
    {
        return wobbleTable.length;
    }

}
