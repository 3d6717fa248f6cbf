package unnamed;

public class Box {

	public FixedVector2 position = new FixedVector2();
	public FixedVector2 velocity = new FixedVector2();
	public int frames;
	public int slot;
	public int width;
	public int height;
	public int maxValue;
	public int value;
	public int step;
	public boolean active;

	public int getX() {
		return (int) FixedMath.roundToInt(position.x);
	}

	public int getY() {
		return (int) FixedMath.roundToInt(position.y);
	}

	/**
	 * Counts down and deactivates at zero, never going below zero.
	 */
	public void tickFrames() {
		frames--;
		if (frames <= 0) {
			frames = 0;
			active = false;
		}
	}

	/**
	 * Bounces between the bounds. Example: value 9, step 3, maximum 10 gives value 10 and step -3.
	 */
	public void moveWithinBounds(int minimum, int maximum) {
		if (step == 0) {
			return;
		}
		value += step;
		if (value < minimum) {
			value = minimum;
			step = -step;
		} else if (value > maximum) {
			value = maximum;
			step = -step;
		}
	}
}
