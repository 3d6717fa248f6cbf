package unnamed;

/**
 * Moves one coordinate from a start value to a target. Each update adds the speed to the value
 * and the acceleration to the speed; the stepper stops on the target.
 */
public class Stepper {
    private int value;
    private int target;
    private int direction;
    private int accel;
    private int speed;
    private boolean active;

    /**
     * Sets value to from; the stepper stays inactive until begin. The speed may start away from
     * the target, the acceleration then turns it back.
     */
    public void start(int from, int to, int accel, int initialSpeed) {
        value = from;
        target = to;
        direction = to > from ? 1 : (to < from ? -1 : 0);
        this.accel = accel;
        speed = initialSpeed;
        active = false;
    }

    public void begin() {
        active = true;
    }

    /**
     * Reaching or passing the target pins the value on it and ends the move; a zero-length move
     * ends on its first update.
     */
    public void update() {
        if (!active) {
            return;
        }
        value += speed;
        speed += accel;
        if (direction == 0 || (direction > 0 && value >= target) || (direction < 0 && value <= target)) {
            value = target;
            active = false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public int getValue() {
        return value;
    }
}
