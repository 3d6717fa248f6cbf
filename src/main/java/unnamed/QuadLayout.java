package unnamed;

import javax.microedition.lcdui.Graphics;

public class QuadLayout extends SegmentSequencer
{
	private Quadrant segment0;
	private Quadrant segment2;
	private Quadrant segment1;
	private Quadrant segment3;

	/**
	 * Splits the area into a 2x2 grid whose cells are half the width and half the height wide or
	 * high; indexes 0 and 1 are the top row, 2 and 3 the bottom row.
	 */
	public QuadLayout(int x, int y, int width, int height)
	{
		int half1 = width >> 1;
		int half2 = height >> 1;

		int x1 = x;
		int x2 = x + half1;
		int y1 = y;
		int y2 = y1 + half2;

		segment0 = new Quadrant(x1, y1, half1, half2);
		segment2 = new Quadrant(x1, y2, half1, half2);
		segment1 = new Quadrant(x2, y1, half1, half2);
		segment3 = new Quadrant(x2, y2, half1, half2);

		segment0.setMode((byte) 0);
		segment2.setMode((byte) 2);
		segment1.setMode((byte) 1);
		segment3.setMode((byte) 3);
	}

	public void moveTo(int x, int y)
	{
		// Every quadrant moves by the same amount, so each keeps its place in the grid.
		int dx = x - segment0.x;
		int dy = y - segment0.y;
		segment0.setPosition(x, y);
		segment2.setPosition(segment2.x + dx, segment2.y + dy);
		segment1.setPosition(segment1.x + dx, segment1.y + dy);
		segment3.setPosition(segment3.x + dx, segment3.y + dy);
	}

	/**
	 * Scales height by progress / duration each update from the already scaled height, so the
	 * shrink compounds from frame to frame; it stops once the sequence is finished.
	 */
	public void update()
	{
		if (isFinished())
			return;

		super.update();

		int newHeight = segment0.getHeight();
		newHeight = newHeight * getProgress() / getDuration();

		segment0.setHeight(newHeight);
		segment2.setHeight(newHeight);
		segment1.setHeight(newHeight);
		segment3.setHeight(newHeight);
	}

	public void paintQuads(Graphics g)
	{
		segment0.paint(g);
		segment2.paint(g);
		segment1.paint(g);
		segment3.paint(g);
	}
}
