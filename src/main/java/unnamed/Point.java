package unnamed;

/**
 * This class encapsulates a two-dimensional spatial location.
 */
public class Point
{
	/** The x-coordinate of this {@code Point}. */
	public int x;

	/** The y-coordinate of this {@code Point}. */
	public int y;

	/**
	 * Instantiates a new {@code Point} instance.
	 */
	public Point()
	{
	}

	/**
	 * Instantiates a new {@code Point} instance.
	 * @param x The x-coordinate of the new {@code Point}.
	 * @param y The y-coordinate of the new {@code Point}.
	 */
	public Point(int x, int y)
	{
		// The no-argument constructor leaves both coordinates at 0.
		setPosition(x, y);
	}

	/**
	 * Modifies the position of this {@code Point} with the given two-dimensional
	 * point.
	 * @param x The x-coordinate value of this {@code Point}.
	 * @param y The y-coordinate value of this {@code Point}.
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
