package unnamed;

/**
 * Moves a position in steps toward an end point (endX, endY).
 *
 * <p>{@link #begin()} places the position one amplitude away from the end point
 * along the configured direction, and each call to {@link #update()} moves it
 * toward the end point by the configured speed until it arrives. The base
 * coordinates start at the end point and move by the same steps.</p>
 */
public class Mover
{

    private short startX;
    private short startY;
    
    private short baseX;
    private short baseY;
    
    private short positionX;
    private short positionY;
    
    private short endX;
    private short endY;

    private short amplitude = 1;
    private short speed = 1;

    // 1 = left, 2 = right, 3 = up, 4 = down
    private byte direction = 1;
    private boolean finished;

    /**
     * Sets the start position.
     *
     * @param x 16-bit signed X coordinate (casted from int)
     * @param y 16-bit signed Y coordinate
     */
    public void setStart(int x, int y)
    {
        // The cast keeps only the low 16 bits; values outside -32768 to 32767 wrap around.
        startX = (short)x;
        startY = (short)y;

    }

    public int getStartX()
    {
        return startX;
    }

    public int getStartY()
    {
        return startY;
    }
    
    
    public void setEnd(int x, int y)
    {
        endX = (short)x;
        endY = (short)y;

    }

    public int getEndX()
    {
        return endX;
    }

    public int getEndY()
    {
        return endY;
    }


    public void setDirection(byte direction)
    {
        this.direction = direction;
    }


    /**
     * Sets the movement speed in pixels per frame.
     *
     * @param speed must be non-negative
     * @throws IllegalArgumentException if speed is negative
     */
    public void setSpeed(int speed)
    {
        // The check runs after the cast, so a value such as 65535 becomes -1 and is rejected,
        // while 32768 is rejected as -32768.
        this.speed = (short)speed;

        if (this.speed < 0)
        {
            throw new IllegalArgumentException();
        }
    }



    /**
     * Sets the amplitude multiplier for the offset calculation.
     *
     * @param amplitude must be non-negative
     * @throws IllegalArgumentException if amplitude is negative
     */
    public void setAmplitude(int amplitude)
    {
        // The check runs after the cast, as in setSpeed.
        this.amplitude = (short)amplitude;

        if (this.amplitude < 0)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Computes the initial offsets based on the direction, then immediately updates
     * both base and position coordinates.
     */
    private void updateBase()
    {
        int offsetX = 0;
        int offsetY = 0;

        // The offset lies on the side opposite the travel direction. Example: direction 1 (left)
        // with amplitude 5 starts 5 pixels right of endX. An unknown direction leaves no offset.
        switch (direction)
        {
            case 1:
                offsetX = amplitude;
            break;

            case 2:
                offsetX = -amplitude;
            break;

            case 3:
                offsetY = amplitude;
            break;

            case 4:
                offsetY = -amplitude;
            break;
        }
       
        setBaseX(endX);
        setBaseY(endY);

        setPositionX(baseX + offsetX);
        setPositionY(baseY + offsetY);
    }

    private void setBaseX(int x)
    {
        baseX = (short)x;
    }

    private void setBaseY(int y)
    {
        baseY = (short)y;
    }

    private void setPositionX(int x)
    {
        positionX = (short)x;
    }

    private void setPositionY(int y)
    {
        positionY = (short)y;
    }

    /**
     * Returns the 16-bit base X coordinate.
     *
     * @return base x coordinate
     */
    public int getBaseX()
    {
        return baseX;
    }

    /**
     * Returns the 16-bit base Y coordinate.
     *
     * @return base y coordinate
     */
    public int getBaseY()
    {
        return baseY;
    }

    /**
     * Returns the current 16-bit position X coordinate.
     *
     * @return position x coordinate
     */
    public int getPositionX()
    {
        return positionX;
    }

    /**
     * Returns the current 16-bit position Y coordinate.
     *
     * @return position y coordinate
     */
    public int getPositionY()
    {
        return positionY;
    }


    /**
     * Resets base and position from the end point and direction. setEnd and setAmplitude must be
     * called first.
     */
    public void begin()
    {
        updateBase();
        finished = false;

    }
    
    /**
     * Moves the position one step toward the end point; the base moves
     * by the same step.
     */
    public void update()
    {
        // Unknown directions do nothing and never finish. With speed 0 the mover never arrives.
        switch (direction)
        {

            case 1:
                moveLeft();
                break;
            case 2:
                moveRight();
                break;
            case 3:
                moveUp();
                break;
            case 4:
                moveDown();
                break;
        }


    }

    private void moveLeft()
    {
        // The base keeps moving by the full speed, while the position is clamped at the end point.
        setBaseX(baseX -speed);
        setPositionX(positionX - speed);
        
        // Clamping guarantees the final position equals the end point even when speed overshoots
        // it.
        if(positionX <= endX)
        {
            setPositionX(endX);
            finished = true;
        }
    }

    private void moveRight()
    {
        setBaseX(baseX + speed);
        setPositionX(positionX + speed);
        
        if(positionX >= endX)
        {
            setPositionX(endX);
            finished = true;
        }
    }

    private void moveUp()
    {
        setBaseY(baseY - speed);
        setPositionY(positionY - speed);
        
        if(positionY <= endY)
        {
            setPositionY(endY);
            finished = true;
        }
    }

    private void moveDown()
    {
        setBaseY(baseY + speed);
        setPositionY(positionY + speed);
        
        if(positionY >= endY)
        {
            setPositionY(endY);
            finished = true;
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

}
