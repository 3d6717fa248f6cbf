package unnamed;

/**
 * Specifies a two-dimensional grid data structure that can compute pixel positions
 * and bounds for grid cells.
 */
public abstract class TileGrid extends GridBase
{
	/** The width of a single tile, in pixels. */
	protected int width;

	/** The height of a single tile, in pixels. */
	protected int height;

	/** Precomputed shift used to convert between columns and pixel x-coordinates. */
	private int shiftX;

	/** Precomputed shift used to convert between rows and pixel y-coordinates. */
	private int shiftY;

	/**
	 * Sets the tile dimensions of this map.
	 * @param width The pixel width of a tile.
	 * @param height The pixel height of a tile.
	 */
	public void setTileSize(int width, int height)
	{
		super.setTileSize(width, height);
		this.width = width;
		this.height = height;
		// Pixel conversion uses shifts, so width and height should be powers of two; other sizes
		// make the shifts disagree with the stored sizes.
		shiftX = MathUtil.log2(this.width);
		shiftY = MathUtil.log2(this.height);
	}

	/**
	 * Obtains the pixel width of the whole map.
	 * @return The map width.
	 */
	public int getWidth()
	{
		return pixelWidth;
	}

	/**
	 * Obtains the pixel height of the whole map.
	 * @return The map height.
	 */
	public int getHeight()
	{
		return pixelHeight;
	}

	/**
	 * Gets a rectangle containing the pixel bounds of the tile at the given cell index.
	 * @param col The column of the cell rectangle to generate.
	 * @param row The row of the cell rectangle to generate.
	 * @return A rectangle containing pixel coordinates for the desired cell.
	 */
	public Rect cellRect(int col, int row)
	{
		int x = tileToX(col);
		int y = tileToY(row);
		// The last two arguments are one less than the tile size, so the rect's extent is treated
		// as inclusive.
		return new Rect(x, y, this.width - 1, height - 1);
	}

	/**
	 * Gets the top edge of the bounds of the tile at the given cell index.
	 * @param col The column of the cell tile to get the bounds of.
	 * @param row The row of the cell tile to get the bounds of.
	 * @return The top edge of the tile bounds.
	 */
	public Rect tileTopEdge(int col, int row)
	{
		return cellRect(col, row).topEdge();
	}

	/**
	 * Gets the bottom edge of the bounds of the tile at the given cell index.
	 * @param col The column of the cell tile to get the bounds of.
	 * @param row The row of the cell tile to get the bounds of.
	 * @return The bottom edge of the tile bounds.
	 */
	public Rect tileBottomEdge(int col, int row)
	{
		return cellRect(col, row).bottomEdge();
	}

	/**
	 * Gets the left edge of the bounds of the tile at the given cell index.
	 * @param col The column of the cell tile to get the bounds of.
	 * @param row The row of the cell tile to get the bounds of.
	 * @return The left edge of the tile bounds.
	 */
	public Rect tileLeftEdge(int col, int row)
	{
		return cellRect(col, row).leftEdge();
	}

	/**
	 * Gets the right edge of the bounds of the tile at the given cell index.
	 * @param col The column of the cell tile to get the bounds of.
	 * @param row The row of the cell tile to get the bounds of.
	 * @return The right edge of the tile bounds.
	 */
	public Rect tileRightEdge(int col, int row)
	{
		return cellRect(col, row).rightEdge();
	}

	/**
	 * Converts a column to its pixel x-coordinate.
	 * @param tile The column of the tile.
	 * @return The pixel coordinate equivalent.
	 */
	public final int tileToX(int tile)
	{
		return tile << shiftX;
	}

	/**
	 * Converts a row to its pixel y-coordinate.
	 * @param tile The row of the tile.
	 * @return The pixel coordinate equivalent.
	 */
	public final int tileToY(int tile)
	{
		return tile << shiftY;
	}

	/**
	 * Converts a pixel coordinate along the horizontal axis to a cell coordinate in the context
	 * of this tile map.
	 * @param pixel The horizontal (pixel) coordinate to convert to a column.
	 * @return The column value corresponding to the input pixel value.
	 */
	public final int xToTile(int pixel)
	{
		// An arithmetic shift rounds negative pixels toward negative infinity, so -1 maps to
		// column -1, not 0.
		return pixel >> shiftX;
	}

	/**
	 * Converts a pixel coordinate along the vertical axis to a cell coordinate in the context
	 * of this tile map.
	 * @param pixel The vertical (pixel) coordinate to convert to a row.
	 * @return The row value corresponding to the input pixel value.
	 */
	public final int yToTile(int pixel)
	{
		return pixel >> shiftY;
	}
}
