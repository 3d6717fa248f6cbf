package unnamed;

public class MoveAction extends Force
{
	private int x;
	private int y;
	private long strength;

	public void setCenter(int x1, int y1)
	{
		x = x1;
		y = y1;
	}

	public void setStrength(long strength)
	{
		this.strength = strength;
	}

	/**
	 * Moves the box's position by strength units toward (x, y), with the direction measured from the
	 * box origin, not its current position.
	 */
	public void apply(Box b)
	{
		FixedVector2 direction =
			new FixedVector2(FixedMath.fromInt(x), FixedMath.fromInt(y));
		direction.subtract(b.origin);
		// If the target equals the origin, normalize works on a zero vector.
		direction.normalize();
		direction.scale(strength);
		b.position.add(direction);
	}
}
