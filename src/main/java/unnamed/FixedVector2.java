package unnamed;

/**
 * Holds a 2D vector with fixed-point coordinates.
 * <p>
 * The vector implements functionality such as basic subtraction, addition, scaling and
 * retrieval of characteristic properties such as the length and normalized direction.
 */
public class FixedVector2
{
	/** The tolerance used to threshold suspiciously low values. */
	private static final long epsilon = FixedMath.parse("0.0001");

	/** The x-coordinate of this two-dimensional vector. */
	public long x;

	/** The y-coordinate of this two-dimensional vector. */
	public long y;

	/**
	 * Creates a new instance of {@code FixedVector2} initialized with zero values for the
	 * x- and y-coordinates.
	 */
	public FixedVector2()
	{
		x = 0;
		y = 0;
	}

	/**
	 * Creates a new instance of {@code FixedVector2} with the specified x- and y-coordinate
	 * values.
	 * @param x The x-coordinate of this two-dimensional vector.
	 * @param y The y-coordinate of this two-dimensional vector.
	 */
	public FixedVector2(long x, long y)
	{
		set(x, y);
	}

	/**
	 * Uses the specified coordinate-pair to set the internal values of this two-dimensional
	 * vector.
	 * @param x The new x-coordinate value.
	 * @param y The new y-coordinate value.
	 */
	public void set(long x, long y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the components of this two-dimensional vector to that of the given {@code other}.
	 * @param other The vector to copy from.
	 */
	public void setFrom(FixedVector2 other)
	{
		x = other.x;
		y = other.y;
	}

	/**
	 * Gets the length of this two-dimensional vector.
	 * @return The Euclidean length of this two-dimensional vector.
	 */
	public long getLength()
	{
		return FixedMath.sqrtDefault(getLengthSquared());
	}

	/**
	 * Calculates the squared length of this {@code FixedVector2}.
	 * @return The squared length of this {@code FixedVector2}.
	 */
	public long getLengthSquared()
	{
		return (FixedMath.multiply(x, x) + FixedMath.multiply(y, y));
	}

	/**
	 * Alters this {@code FixedVector2}'s length to a normalized value, preserving
	 * its direction.  If the initial length is at most a small epsilon, a length of one
	 * is used instead.  Components whose magnitude ends up below the epsilon are set to
	 * zero.
	 */
	public void normalize()
	{
		long length = getLength();
		// A zero or near-zero vector is divided by one instead of by its length, so it stays
		// unchanged apart from snapping, rather than causing a divide by zero.
		if(length <= epsilon)
		{
			length = FixedMath.fromInt(1);
		}
		x = FixedMath.divide(x, length);
		y = FixedMath.divide(y, length);

		// Snap near-zero components to zero.
		if(FixedMath.abs(x) < epsilon)
		{
			x = 0;
		}
		if(FixedMath.abs(y) < epsilon)
		{
			y = 0;
		}
	}

	/**
	 * Adds the specified {@code other} vector's coordinates to this one.
	 * @param other The vector containing the coordinates to add to this one.
	 */
	public void add(FixedVector2 other)
	{
		x += other.x;
		y += other.y;
	}

	/**
	 * Subtracts the specified {@code other} vector from this one.
	 * @param other The vector to subtract from this one.
	 */
	public void subtract(FixedVector2 other)
	{
		x -= other.x;
		y -= other.y;
	}

	/**
	 * Resizes this {@code FixedVector2}'s coordinates by the given factor in-place.
	 * @param factor The factor with which to scale the internal vector's coordinates.
	 */
	public void scale(long factor)
	{
		x = FixedMath.multiply(x, factor);
		y = FixedMath.multiply(y, factor);
	}

	/**
	 * Sets this {@code FixedVector2} to the unit vector pointing in the given direction,
	 * with the y-axis pointing down.
	 * @param angle The direction of the vector, in degrees.
	 */
	public void setToAngle(long angle)
	{
		// Convert the angle from degrees to radians.
		long radians = FixedMath.multiply(angle, FixedMath.PI) / 180;
		set(FixedMath.cos(radians), -FixedMath.sin(radians));
	}

	/**
	 * Creates a vector from the given polar parameters, transforming them into
	 * cartesian coordinates.  The coordinates of the resulting vector will take the
	 * form ({@code x = length * cos(angle)}, {@code y = -length * sin(angle)}).
	 * @param length The magnitude of the desired vector.
	 * @param angle The direction of the desired vector, in degrees.
	 * @return The new vector.
	 */
	public static FixedVector2 fromPolar(long length, long angle)
	{
		FixedVector2 v = new FixedVector2();
		v.setToAngle(angle);
		// setToAngle produces a unit vector, so scaling both parts by length gives the magnitude.
		v.x = FixedMath.multiply(v.x, length);
		v.y = FixedMath.multiply(v.y, length);
		return v;
	}
}
