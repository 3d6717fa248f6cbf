package unnamed;

/**
 * One key binding of KeyBindings.
 */
public class Record {
    /** The raw key code, or the game action when dirty is set. */
    public int count;
    /** True when count is matched against the game action of the key code. */
    public boolean dirty;
    /** The single mask bit of this binding, 1L shifted by its index in the list. */
    public long timestamp;

    public Record(int count, boolean dirty, long timestamp) {
        this.count = count;
        this.dirty = dirty;
        this.timestamp = timestamp;
    }
}
