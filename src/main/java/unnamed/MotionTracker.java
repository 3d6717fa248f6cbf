package unnamed;

/**
 * Moves the widget with a velocity that grows by a fixed acceleration each update, both taken
 * along the direction vector set by setAngle.
 */
public class MotionTracker extends Widget
{
	private long speed;
	private long acceleration;
	private long deltaA;
	private long deltaB;
	private boolean isDirty = true;
	private FixedVector2 direction = new FixedVector2();

	public void setSpeed(long speed)
	{
		this.speed = speed;
		isDirty = true;
	}

	public void setAcceleration(long acceleration)
	{
		this.acceleration = acceleration;
		isDirty = true;
	}

	public void setAngle(long angle)
	{
		// Replaces the direction with the unit vector at this angle.
		direction.setToAngle(angle);
		isDirty = true;
	}

	public void update()
	{
		if (!enabled)
			return;

		// The per-step increments are recomputed from the direction vector
		// only after one of the parameters has changed.
		if (isDirty)
		{
			width = FixedMath.multiply(direction.x, speed);
			height = FixedMath.multiply(direction.y, speed);
			deltaA = FixedMath.multiply(direction.x, acceleration);
			deltaB = FixedMath.multiply(direction.y, acceleration);
			isDirty = false;
		}
		x += width;
		y += height;
		width += deltaA;
		height += deltaB;
	}
}
