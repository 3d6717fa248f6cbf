/*
 * Draws a composite figure from a Background whose columns hold rows, each naming a cell built
 * from tile parts. The view keeps a current column and row, a rotation per column and an offset.
 * currentIndex maps these to the cell that paintCurrent draws and that the create methods turn
 * into geometry. Parts are cut from an Image or an AlphaImage, chosen by the constructor, and
 * paintSequence lays several cells side by side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileView
{
	// Combined transform: ROTATION_TABLE[cellTransform][rotation]
	private static final int[][] ROTATION_TABLE = { { 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 1, 0, 3, 2, 5, 4, 7, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 },
			{ 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 },
			{ 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 },
			{ 7, 5, 6, 4, 3, 1, 2, 0 } };

	private static final int[][] FLIP_TABLE = { { 6, 5, 2, 1 }, { 7, 4, 3, 0 },
			{ 4, 7, 0, 3 }, { 5, 6, 1, 2 }, { 1, 2, 5, 6 }, { 0, 3, 4, 7 },
			{ 3, 0, 7, 4 }, { 2, 1, 6, 5 } };

	public Image image;

	public Background grid;

	/**
	 * Rotation codes 0 to 7 indexed by column, taken from grid.getRotations().
	 */
	private int[] rotations;

	private int offsetX;

	private int offsetY;

	private boolean visible = true;

	private int column;

	private int row;

	private boolean dirty;

	private boolean usesPainter;

	public AlphaImage painter;

	/**
	 * Scratch rectangle that paintCell overwrites for every part.
	 */
	private Rect point = new Rect();

	public TileView(Image spriteSheet, Background grid)
	{
		this.image = spriteSheet;
		this.grid = grid;
		this.rotations = grid.getRotations();
		usesPainter = false;
	}

	public TileView(AlphaImage spriteSheet, Background grid)
	{
		painter = spriteSheet;
		this.grid = grid;
		this.rotations = grid.getRotations();
		usesPainter = true;
	}

	public void setPainterState(int arg)
	{
		if (usesPainter)
			painter.setAlpha(arg);
	}

	public boolean isPainterMode()
	{
		return usesPainter;
	}

	public void setOffsetX(int x)
	{
		offsetX = x;
	}

	public void setOffsetY(int y)
	{
		offsetY = y;
	}

	public int getOffsetX()
	{
		return offsetX;
	}

	public int getOffsetY()
	{
		return offsetY;
	}

	/**
	 * Resets row to 0, because rows are validated against the new column's size.
	 */
	public void setColumn(int column)
	{
		if (column < 0 || column >= getColumnCount())
			throw new IndexOutOfBoundsException();

		this.column = column;

		row = 0;
		dirty = false;
	}

	public int getColumn()
	{
		return column;
	}

	public int getColumnCount()
	{
		return grid.getColumnCount();
	}

	public void setRow(int row)
	{
		if (row < 0 || row >= getRowSize())
			throw new IndexOutOfBoundsException();

		this.row = row;
		dirty = false;
	}

	public int getRow()
	{
		return row;
	}

	public int currentIndex()
	{
		return grid.getCellIndex(column, row);
	}

	public int getRowSize()
	{
		return grid.getRowSize(column);
	}

	public void setRotation(int rot)
	{
		if (rot < 0 || rot > 7)
			throw new IllegalArgumentException();

		rotations[column] = rot;
	}

	public int getRotation()
	{
		return rotations[column];
	}

	/**
	 * Wraps past the last row, so with 3 rows, row 2 advances to 0.
	 */
	public void advanceRow()
	{
		row = ((row + 1) % getRowSize());
	}

	public boolean isLastRow()
	{
		return getRow() == getRowSize() - 1;
	}

	/**
	 * With 5 rows this selects row 3; a column with a single row is left unchanged.
	 */
	public void moveToSecondLastRow()
	{
		int rowSize = getRowSize();

		if (rowSize > 1)
			setRow(rowSize - 2);
	}

	/**
	 * Rotates before translating, so the offset itself is never rotated.
	 */
	public IntPoint createCell(int idx)
	{
		int index = currentIndex();

		IntPoint point = grid.getCellPoint(index, idx);

		point.rotate(getRotation());

		point.translate(offsetX, offsetY);

		return point;
	}

	public Rect createPointAt(int arg)
	{
		int idx = currentIndex();

		return createPoint(idx, arg);
	}

	/**
	 * The first argument is a cell index, because createPointAt passes currentIndex(). Whatever
	 * index is given, the rotation is the current column's.
	 */
	public Rect createPoint(int row, int col)
	{
		Rect point = grid.getFrameRect(row, col);

		point.transform(getRotation());

		point.translate(offsetX, offsetY);

		return point;
	}

	public Rect createPointFor(int index)
	{
		Rect point = grid.getCellRect(index);

		point.transform(getRotation());
		point.translate(offsetX, offsetY);

		return point;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void paintCurrent(Graphics g, int offX, int offY)
	{
		if (visible)
			paintCell(g, currentIndex(), getRotation(), offX, offY);
	}

	/**
	 * Here column is a cell index, passed by paintCurrent. Each part's rectangle starts at the
	 * origin, takes the part's own flip, is placed at its offset in the cell, then takes the
	 * cell-wide rotation.
	 */
	public void paintCell(Graphics g, int column, int rotation, int offX, int offY)
	{
		int cellCount = grid.getCellCount(column);

		for (int i = 0; i < cellCount; i++)
		{
			int tileId = grid.getCellTile(column, i);
			int cellX = grid.getCellX(column, i);
			int cellY = grid.getCellY(column, i);
			int flip = grid.getCellTransform(column, i);

			int tileX = grid.getTileX(tileId);
			int tileY = grid.getTileY(tileId);
			int tileWidth = grid.getTileWidth(tileId);
			int tileHeight = grid.getTileHeight(tileId);

			point.setBounds(0, 0, tileWidth, tileHeight);
			point.transform(flip);
			point.setPosition(cellX, cellY);
			point.transform(rotation);
			point.translate(offX, offY);

			int destX = point.x;
			int destY = point.y;

			// Only the Image path receives this combined code; painter.draw gets no transform.
			int transform = ROTATION_TABLE[flip][rotation];

			// 20 = Graphics.TOP | Graphics.LEFT
			if (usesPainter)
				painter.draw(g, tileX, tileY, tileWidth, tileHeight, destX, destY, 20);
			else
				GraphicsUtil.drawImageRegion(g, image, tileX, tileY, tileWidth, tileHeight, transform,
						destX, destY, 20);
		}
	}

	/**
	 * Measures all columns first, summing the span widths plus spacing and keeping the tallest
	 * span. It then draws from the last array entry to the first while moving right, so the last
	 * entry is leftmost.
	 */
	public void paintSequence(Graphics g, int[] columns, int offX, int offY, int spacing,
			int alignFlags)
	{
		int totalWidth = 0;
		int maxSpanHeight = 0;

		for (int i = 0; i < columns.length; i++)
		{
			int column = columns[i];
			int spanWidth = grid.getSpanWidth(column);
			int spanHeight = grid.getSpanHeight(column);

			if (spanHeight > maxSpanHeight)
				maxSpanHeight = spanHeight;

			totalWidth += spanWidth;
		}

		// With widths 10 and 20 and spacing 4, the total is 34, so HCENTER moves offX left by 17.
		totalWidth += (columns.length - 1) * spacing;

		// alignFlags uses Graphics anchors: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32
		if ((alignFlags & 4) == 0)
		{
			// LEFT overrides HCENTER and RIGHT, and HCENTER overrides RIGHT; with none of them
			// set, offX stays as given. TOP ranks the same way among the vertical flags.
			if ((alignFlags & 1) != 0)
				offX -= totalWidth >> 1;
			else if ((alignFlags & 8) != 0)
				offX -= totalWidth;
		}

		if ((alignFlags & 16) == 0)
		{
			if ((alignFlags & 2) != 0)
				offY -= maxSpanHeight >> 1;
			else if ((alignFlags & 32) != 0)
				offY -= maxSpanHeight;
		}

		int curX = offX;
		int curY = offY;

		for (int i = columns.length - 1; i >= 0; i--)
		{
			int column = columns[i];
			int originX = grid.getOriginX(column);
			int originY = grid.getOriginY(column);
			int spanWidth = grid.getSpanWidth(column);
			int spanHeight = grid.getSpanHeight(column);

			// Under VCENTER, with a tallest span of 20 and this span 10, curY is offY + 5, after
			// offY was already reduced by 10. With no vertical flag, curY stays at offY.
			if ((alignFlags & 16) != 0)
				curY = offY;
			else if ((alignFlags & 2) != 0)
				curY = offY + (maxSpanHeight - spanHeight) / 2;
			else if ((alignFlags & 32) != 0)
				curY = offY + maxSpanHeight - spanHeight;

			int drawX = curX - originX;
			int drawY = curY - originY;

			paintCell(g, column, 0, drawX, drawY);

			curX += spanWidth + spacing;
		}
	}

	public void paintAll(Graphics g)
	{
		paintCurrent(g, offsetX, offsetY);
	}
}
