package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for Box rendering strategies. Each concrete Shape defines
 * how a Box is painted in its draw(Graphics, Box) method.
 */

public abstract class Shape
{

  protected int offsetX;
  protected int offsetY;

  public void setOffset(int x, int y)
  {
    offsetX = x;
    offsetY = y;

  }

  /**
   * offsetX and offsetY are subtracted from the box position before drawing.
   */
  public abstract void draw(Graphics g, Box b);

  public void reset()
  {
    // default no-op
  }
}
