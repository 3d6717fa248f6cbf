package unnamed;

/**
 * Particle emitter: places each spawned box at a random point of its area, sends it off at the
 * emitter's angle give or take the spread, with a random speed, life and one of two colours.
 * Angles are degrees with y pointing down, so 270 sends particles downward.
 */
public class Placeable {
	private boolean enabled = true;

	// emitter origin and the spawn area relative to it
	private int x;
	private int y;
	private int areaX;
	private int areaY;
	private int areaWidth = 1;
	private int areaHeight = 1;

	private int angle;
	private int spread;

	// fixed-point speeds
	private long minSpeed;
	private long maxSpeed;

	private int minLife;
	private int maxLife;

	private int colorA;
	private int colorB;

	public boolean canSpawn() {
		return enabled;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void schedule(int x, int y) {
		setPosition(x, y);
	}

	public void setAngle(int degrees) {
		angle = degrees;
	}

	public void setSpread(int degrees) {
		spread = degrees;
	}

	public void setSpeedRange(long min, long max) {
		minSpeed = min;
		maxSpeed = max;
	}

	public void setLifeRange(int min, int max) {
		minLife = min;
		maxLife = max;
	}

	/**
	 * An area of w x h centred on the position.
	 */
	public void setAreaSize(int w, int h) {
		setRect(-w / 2, -h / 2, w, h);
	}

	public void setRect(int x, int y, int w, int h) {
		areaX = x;
		areaY = y;
		areaWidth = w;
		areaHeight = h;
	}

	public void setColors(int a, int b) {
		colorA = a;
		colorB = b;
	}

	/**
	 * Sets position, origin, velocity, life and colour; the box's frame and size stay as set.
	 */
	public void spawn(Box b) {
		int px = x + areaX + Util.randomRange(0, areaWidth);
		int py = y + areaY + Util.randomRange(0, areaHeight);
		b.position.set(FixedMath.fromInt(px), FixedMath.fromInt(py));
		b.origin.setFrom(b.position);
		int dir = angle - spread + Util.randomRange(0, 2 * spread + 1);
		long speed = FixedMath.randomInRange(minSpeed, maxSpeed);
		b.velocity.setFrom(FixedVector2.fromPolar(speed, FixedMath.fromInt(dir)));
		b.life = Util.randomRange(minLife, maxLife + 1);
		b.color = Util.randomRange(0, 2) == 0 ? colorA : colorB;
		b.alive = true;
	}
}
