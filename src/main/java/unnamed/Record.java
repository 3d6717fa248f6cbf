package unnamed;

/**
 * One key binding of KeyBindings.
 */
public class Record {
    /** The raw key code, or the game action when isGameAction is set. */
    public int code;
    /** True when code is matched against the game action of the key code. */
    public boolean isGameAction;
    /** The single mask bit of this binding, 1L shifted by its index in the list. */
    public long bit;

    public Record(int code, boolean isGameAction, long bit) {
        this.code = code;
        this.isGameAction = isGameAction;
        this.bit = bit;
    }
}
