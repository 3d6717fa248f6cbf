/*
 * Abstract base that holds an enabled flag plus a position and size as long values; subclasses
 * supply update. The constants give quarter turns in FixedMath's representation.
 */
package unnamed;

public abstract class Widget {
	/**
	 * Angles in degrees, stored as fixed-point values, so 90 means FixedMath.fromInt(90), not raw 90.
	 */
	public static final long ANGLE_90 = FixedMath.fromInt(90L);
	public static final long ANGLE_180 = FixedMath.fromInt(180L);
	public static final long ANGLE_270 = FixedMath.fromInt(270L);
	public static final long ANGLE_360 = FixedMath.fromInt(360L);
	/**
	 * Starts false, the Java default for booleans, so a new widget stays disabled until enable is
	 * called.
	 */
	protected boolean enabled;
	protected long x;
	protected long y;
	protected long width;
	protected long height;

	public abstract void update();

	public void enable() {
		enabled = true;
	}
	
	public void disable() {
		enabled = false;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setPosition(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public long getWidth() {
		return width;
	}

	public long getHeight() {
		return height;
	}

}
