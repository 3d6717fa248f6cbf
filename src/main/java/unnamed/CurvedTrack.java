package unnamed;

public class CurvedTrack extends Widget {

	private static long speedFactor = FixedMath.parse("1.5");

	public static void setSpeedFactor(long p_speed) {
		speedFactor = p_speed;
	}

	public void setCurve(long speed, long angle) {
		FixedVector2 vector = FixedVector2.fromPolar(speed, angle);
		width = vector.x;
		height = vector.y;
	}

	public void update() {
		if (!enabled) {
			return;
		}
		// Adding half the acceleration before raising the vertical speed gives the average speed
		// over the tick.
		x += width;
		y += height + (speedFactor / 2);
		height += speedFactor;
	}
}
