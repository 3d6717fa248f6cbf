/*
 * A mutable integer point that can be shifted by an offset or mapped through one of eight sign and
 * axis-swap transforms chosen by number.
 */
package unnamed;

public class IntPoint
{
	public int x;
	public int y;

	public IntPoint()
	{
		this(0, 0);
	}

	public IntPoint(int x1, int y1)
	{
		set(x1, y1);
	}

	public void set(int x1, int y1)
	{
		x = x1;
		y = y1;
	}

	public void translate(int px, int py)
	{
		x = x + px;
		y = y + py;
	}

	/**
	 * Codes 1 to 3 negate y, x or both; codes 4 to 7 swap the axes with sign changes, so (2, 3)
	 * with code 5 becomes (-3, 2). Any code outside 0 to 7 leaves the point unchanged.
	 */
	public void rotate(int transform)
	{
		int px = x;
		int py = y;
		switch (transform)
		{
			case 0:
			{
				px = x;
				py = y;
				break;
			}
			case 1:
			{
				px = x;
				py = -y;
				break;
			}
			case 2:
			{
				px = -x;
				py = y;
				break;
			}
			case 3:
			{
				px = -x;
				py = -y;
				break;
			}

			case 4:
			{
				px = y;
				py = x;
				break;
			}
			case 5:
			{
				px = -y;
				py = x;
				break;
			}
			case 6:
			{
				px = y;
				py = -x;
				break;
			}
			case 7:
			{
				px = -y;
				py = -x;
				break;
			}
		}
		set(px, py);
	}
	
	/**
	 * The classes must match exactly, so an instance of a subclass never equals a plain IntPoint.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final IntPoint other = (IntPoint) obj;
		return (x == other.x && y == other.y);
	}
}
