/*
 * Moves a widget along a ballistic arc. setCurve stores the launch velocity in width and height,
 * and each enabled update adds it to the position while gravity speeds up height.
 */
package unnamed;

public class CurvedTrack extends Widget {

	private static long gravity = FixedMath.parse("1.5");

	public static void setGravity(long gravity) {
		CurvedTrack.gravity = gravity;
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
		x += width;
		// Half of gravity is added so the position moves by the average vertical speed over the
		// step.
		y += height + (gravity / 2);
		height += gravity;
	}
}
