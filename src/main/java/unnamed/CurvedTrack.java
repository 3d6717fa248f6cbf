package unnamed;

public class CurvedTrack extends Widget {

	private static long speedFactor = FixedMath.parse("1.5");

	public static void setSpeedFactor(long p_speed) {
		speedFactor = p_speed;
	}

	public void setCurve(long p_angle, long p_magnitude) {
		FixedVector2 vector = FixedVector2.fromPolar(p_angle, p_magnitude);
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
