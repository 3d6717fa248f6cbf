/*
 * Holds one entity's fixed-point position and velocity, a life counter that update() counts down
 * until the entity dies, and a value that applyOffset() moves back and forth between two limits.
 */
package unnamed;

public class Box {

	public FixedVector2 position = new FixedVector2();
	public FixedVector2 velocity = new FixedVector2();
	public int life;
	public int frame;
	public int width;
	public int height;
	public int maxValue;
	public int value;
	public int step;
	public boolean alive;
	public int color;
	// spawn point; MoveAction measures its direction from here
	public FixedVector2 origin = new FixedVector2();

	public int getX() {
		return (int) FixedMath.roundToInt(position.x);
	}

	public int getY() {
		return (int) FixedMath.roundToInt(position.y);
	}

	public void update() {
		life--;
		if (life <= 0) {
			life = 0;
			alive = false;
		}
	}

	/**
	 * Adds step to value and, when the result leaves the range, clamps it and reverses step: value
	 * 9, step 3, maximum 10 gives value 10 and step -3.
	 */
	public void applyOffset(int minimum, int maximum) {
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
