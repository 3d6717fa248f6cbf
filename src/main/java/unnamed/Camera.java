/*
 * Tracks a viewport position in world pixels and converts between world and screen coordinates
 * through an anchor offset. Position changes go through setX or setY, which record the previous
 * value and, only when the value really changes, push the move to child cameras. Each child scales
 * the move by the parent's ratio over its own and passes it on to its own children through its own
 * setX. smoothX averages a sliding window of recent targets, and setFixedX or scrollBy derive x
 * from an accumulated long.
 */
package unnamed;

import java.util.Vector;

/**
 * camera class
 * 
 * handles viewport movement and scale tracking
 */
public class Camera
{
    /**
     * x and y are also returned by getX() and getY(), which listeners and GridBase read as
     * the position.
     */
    protected int x, y;         // current position
    /**
     * Divisor in onXChanged and onYChanged, so a child with a larger value moves less; zero makes
     * any notified move throw ArithmeticException.
     */
    protected int scale = 1;
    protected int prevX, prevY; // position before the last change
    protected int width, height; // viewport size
    protected int anchorX, anchorY; // origin offset on screen

    /**
     * Last eight targets passed to smoothX, oldest first; they start at zero until moveTo fills
     * them.
     */
    private int[] xHistory = new int[8];
    private int[] yHistory = new int[8];

    /**
     * When false, this camera ignores its parent's moves on that axis.
     */
    private boolean notifyX = true;
    private boolean notifyY = true;

    // false for a camera no map clamps
    private boolean bounded = true;

    /**
     * Child cameras notified on each position change, in insertion order.
     */
    private Vector listeners = new Vector();

    /**
     * Running sum for setFixedX and scrollBy; setX and moveTo do not update it, so the next
     * scrollBy recomputes x from this sum and overrides them.
     */
    protected long fixedX;

    public Camera()
    {
    }

    public Camera(int anchorX, int anchorY, int width, int height)
    {
        setAnchor(anchorX, anchorY);
        setSize(width, height);
    }

    public Rect getBounds()
    {
        return new Rect(x, y, width, height);
    }

    // position setters
    public void setX(int x)
    {
        // Equal values return early, so prevX keeps the last real change and no listener is
        // called.
        if (this.x != x) {
            prevX = this.x;
            this.x = x;
            notifyXChanged();
        }
    }

    public void setY(int y)
    {
        if (this.y != y) {
            prevY = this.y;
            this.y = y;
            notifyYChanged();
        }
    }

    public void setScrollRatio(int s)
    {
        scale = s;
    }

    public void setPosition(int x, int y)
    {
        setX(x);
        setY(y);
    }

    public void moveX(int dx)
    {
        setX(x + dx);
    }

    public void moveY(int dy)
    {
        setY(y + dy);
    }

    // getters
    public int getPrevX()
    {
        return prevX;
    }

    public int getPrevY()
    {
        return prevY;
    }

    public int getScale()
    {
        return scale;
    }

    public void setAnchorX(int ax)
    {
        anchorX = ax;
    }

    public void setAnchorY(int ay)
    {
        anchorY = ay;
    }

    public void setAnchor(int ax, int ay)
    {
        setAnchorX(ax);
        setAnchorY(ay);
    }

    public int getAnchorX()
    {
        return anchorX;
    }

    public int getAnchorY()
    {
        return anchorY;
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    // coordinate transforms
    public final int toLocalX(int worldX)
    {
        // World to screen: with x 100 and anchorX 20, world 150 maps to 70; toWorldX undoes it.
        return worldX - x + anchorX;
    }

    public final int toLocalY(int worldY)
    {
        return worldY - y + anchorY;
    }

    public final int toWorldX(int localX)
    {
        return localX - anchorX + x;
    }

    public final int toWorldY(int localY)
    {
        return localY - anchorY + y;
    }

    // smooth position averaging: sets x to the average of the x history
    public void smoothX(int x)
    {
        setX(average(xHistory, x));
    }

    /**
     * Shifts the window left, appends newV and returns the integer mean: a zeroed history plus 80
     * gives 80 / 8 = 10, so smoothX closes in on a new target over eight calls.
     */
    private int average(int[] vals, int newV)
    {
        int len = vals.length;
        for (int i = 1; i < len; ++i)
            vals[i - 1] = vals[i];
        vals[len - 1] = newV;

        int sum = 0;
        for (int i = 0; i < len; ++i)
            sum += vals[i];

        return sum / len;
    }

    private void fillXHistory(int x)
    {
        for (int i = 0; i < xHistory.length; ++i)
            xHistory[i] = x;
    }

    private void fillYHistory(int y)
    {
        for (int i = 0; i < yHistory.length; ++i)
            yHistory[i] = y;
    }

    /**
     * Jumps without smoothing by filling both histories with the new position, so later smoothX
     * calls average from here and not from old targets.
     */
    public void moveTo(int x, int y)
    {
        setPosition(x, y);
        fillXHistory(x);
        fillYHistory(y);
    }

    // listeners
    public void addChild(Camera cam)
    {
        listeners.addElement(cam);
    }

    public void clearChildren()
    {
        listeners.removeAllElements();
    }

    protected void notifyXChanged()
    {
        // The size is read once, so a listener added during the loop is first called on the next
        // change.
        for (int i = 0, size = listenerCount(); i < size; ++i)
        {
            Camera l = (Camera) listeners.elementAt(i);
            if (l.isNotifyX())
                l.onXChanged(this);
        }
    }

    protected void notifyYChanged()
    {
        for (int i = 0, size = listenerCount(); i < size; ++i)
        {
            Camera l = (Camera) listeners.elementAt(i);
            if (l.isNotifyY())
                l.onYChanged(this);
        }
    }

    public int listenerCount()
    {
        return listeners.size();
    }

    protected void onXChanged(Camera c)
    {
        // Moves by the parent's last step times its ratio over ours: a step of 10 with ratios 1
        // and 2 moves 5; integer division drops remainders, so a step of 1 there moves 0.
        moveX((c.getX() - c.getPrevX()) * c.getScale() / scale);
    }

    protected void onYChanged(Camera c)
    {
        moveY((c.getY() - c.getPrevY()) * c.getScale() / scale);
    }

    public void setNotifyX(boolean on)
    {
        notifyX = on;
    }

    public void setNotifyY(boolean on)
    {
        notifyY = on;
    }

    public boolean isNotifyX()
    {
        return notifyX;
    }

    public boolean isNotifyY()
    {
        return notifyY;
    }

    /**
     * x follows fixedX as rounded by FixedMath.roundToInt, so scrollBy() moves the camera
     * through setX and notifies listeners.
     */
    public void setFixedX(long fx)
    {
        fixedX = fx;
        // x is recomputed from the whole sum instead of being stepped, so repeated scrollBy calls
        // accumulate in fixedX.
        setX((int) FixedMath.roundToInt(fixedX));
    }

    public void scrollBy(long fx)
    {
        setFixedX(fixedX + fx);
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getHalfWidth()
    {
        return width >> 1;
    }

    public void setBounded(boolean on)
    {
        bounded = on;
    }
}
