package unnamed;

/**
 * Rolling number: the shown value climbs toward the target a little each update, and is read
 * back as a fixed count of digits for a digit sheet.
 */
public class Progress {
    private int digits;
    private int value;
    private int target;
    private boolean rolling;
    private boolean ticked;

    public Progress(int digits) {
        this.digits = digits;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Raises the target; the shown value keeps rolling up to it.
     */
    public void add(int amount) {
        target += amount;
        rolling = true;
    }

    /**
     * Starts rolling from zero.
     */
    public void start() {
        value = 0;
        rolling = true;
    }

    /**
     * Ends the roll at once: the target is shown and the next update no longer ticks.
     */
    public void reset() {
        value = target;
    }

    /**
     * Steps an eighth of the remaining distance, at least one, so long counts still finish fast.
     */
    public void update() {
        ticked = false;
        if (!rolling || value == target)
            return;
        int step = (target - value) / 8;
        if (step == 0)
            step = target > value ? 1 : -1;
        value += step;
        ticked = true;
    }

    /**
     * True while the value moved on the last update.
     */
    public boolean hasTicked() {
        return ticked;
    }

    /**
     * Digits of the shown value, lowest first, padded with zeros to the digit count (the form
     * TileSheet draws with the last entry leftmost).
     */
    public int[] getDigits() {
        int[] result = new int[digits];
        int v = value < 0 ? -value : value;
        for (int i = 0; i < digits; i++) {
            result[i] = v % 10;
            v /= 10;
        }
        return result;
    }
}
