package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws each box with one of a list of sprites, picked by the box's frame. The sprites are
 * shared by all boxes, so they advance once per render, after every box is drawn.
 */
public class SpriteList extends Shape
{
	private Vector sprites = new Vector();

	public void add(TileView sprite)
	{
		sprites.addElement(sprite);
	}

	public int size()
	{
		return sprites.size();
	}

	public void draw(Graphics g, Box b)
	{
		TileView sprite = (TileView) sprites.elementAt(b.frame);
		sprite.paintCurrent(g, b.getX() - offsetX, b.getY() - offsetY);
	}

	public void reset()
	{
		for (int i = 0; i < sprites.size(); i++)
		{
			((TileView) sprites.elementAt(i)).advanceRow();
		}
	}
}
