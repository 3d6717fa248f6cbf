package unnamed;

/**
 * Rolling number: every digit spins until it is stopped on the target's digit, lowest first, and
 * is read back as a fixed count of digits for a digit sheet.
 */
public class Progress {
    private int digits;
    private int value;
    private int target;
    private boolean rolling;
    private boolean ticked;
    /** Digits already stopped on the target, counted from the lowest. */
    private int stopped;

    public Progress(int digits) {
        this.digits = digits;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Stops the digit at column (0 = lowest) and every lower one on the target's digits; the
     * results grid stops the columns of a row one by one.
     */
    public void stopUpTo(int column) {
        if (column + 1 > stopped) {
            stopped = column + 1;
        }
    }

    /**
     * Starts rolling from zero.
     */
    public void start() {
        value = 0;
        stopped = 0;
        rolling = true;
    }

    /**
     * Ends the roll at once: the target is shown and the next update no longer ticks.
     */
    public void stopAll() {
        stopped = digits;
    }

    /**
     * The digits not yet stopped spin one step each update.
     */
    public void update() {
        ticked = false;
        if (!rolling || stopped >= digits)
            return;
        value = (value + 1) % 10;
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
        int v = target < 0 ? -target : target;
        for (int i = 0; i < digits; i++) {
            result[i] = i < stopped ? v % 10 : (value + i) % 10;
            v /= 10;
        }
        return result;
    }
}
