package unnamed;

public class TextScroller
{
    private Rect range = new Rect();
    private TextLayout target;
    private int position;
    
    public void setRange(Rect rect)
    {
        // Copies the rectangle, so later changes to the caller's Rect do not move the range.
        range.copyFrom(rect);
    }
    
    public Rect getRange()
    {
        return range;
    }

    public void setTarget(TextLayout target)
    {
        this.target = target;
    }
    
    /**
     * Returns true when the target is taller than the range: it is then aligned to the range start
     * rather than centered.
     */
    public boolean setText(TextLayout target, Rect range)
    {
        setTarget(target);
        setRange(range);

        boolean tooBig = false;

        if (this.target.getTotalHeight() > range.height)
        {
            alignStart();
            tooBig = true;
        }
        else
        {
            alignTargetCenter();
        }


        return tooBig;
    }
    
    
    
    public TextLayout getTarget()
    {
        return target;
    }
    
    public int getPosition()
    {
        return position;
    }

    /*
     * Sets the position of the scroller's range's end without regard
     * to whether targets or their entities are visible.
     */
    public void alignEnd()
    {
        position = range.y + range.height;
    }
    
    /*
     * Sets the position of the scroller's range's start without regard
     * to whether targets or their entities are visible.
     */
    public void alignStart()
    {
        position = range.y;
    }
    
    
        
    /*
     * Sets the position to the center of the scroller's range without regard
     * to whether targets or their entities are visible.
     */

     
    public void alignCenter()
    {
        position = range.y + (range.height / 2);
    }




    /**
     * Positions the target so that its bottom lines up with the end of the range.
     */

    public void alignTargetEnd()
    {
        int targetHeight = target.getTotalHeight();
        position = (range.y + range.height) - targetHeight;
    }

    public void alignTargetCenter()
    {
        // Example: center 100 and height 40 give a position of 80, so the target spans 80 to 120.
        position = range.getCenterY() - (target.getTotalHeight() / 2);
    }

    
    public void offsetPosition(int units)
    {
        position += units;
    }

    /**
     * When preventBlank is set, a positive move snaps back to the range start unless the position
     * is already before it. A negative move snaps to the target end unless the target already
     * extends past it.
     */
    public void scrollBy(int units, boolean preventBlank)
    {
        position += units;

        if (preventBlank)
        {
            if (units > 0)
            {
                if (!isBeforeStart())
                {
                    alignStart();
                }
            }
            else if (units < 0)
            {
                if (!isTargetPastEnd())
                {
                    alignTargetEnd();
                }
            }
        }
    }



    public boolean isTargetBeforeStart()
    {
        int targetHeight = target.getTotalHeight();

        if ((position + targetHeight) < range.y)
        {
            return true;
        }

        return false;
    }

    public boolean isBeforeStart()
    {
        if(position < range.y)
        {
            return true;
        }

        return false;
    }

    public boolean isTargetPastEnd()
    {
        int targetHeight = target.getTotalHeight();

        if ((position + targetHeight) > (range.y + range.height))
        {
            return true;
        }

        return false;
    }


}
