package unnamed;

import java.util.Vector;

/**
 * Key table read by KeyState and the key masks the screens test. Each binding owns one bit, in
 * the order the bindings are added; the subclass assigns the static masks.
 */
public class KeyBindings {
    public static long KEY_0;
    public static long KEY_1;
    public static long KEY_2;
    public static long KEY_3;
    public static long KEY_4;
    public static long KEY_5;
    public static long KEY_6;
    public static long KEY_7;
    public static long KEY_8;
    public static long KEY_9;
    public static long KEY_STAR;
    public static long KEY_POUND;
    /** The left soft key. */
    public static long KEY_LEFT;
    /** The right soft key. */
    public static long KEY_RIGHT;
    public static long KEY_FIRE;

    /** Game actions UP, DOWN, LEFT, RIGHT and FIRE. */
    public static long BIT_1;
    public static long BIT_6;
    public static long BIT_2;
    public static long BIT_5;
    public static long BIT_8;
    /** Game actions GAME_A to GAME_D. */
    public static long BIT_9;
    public static long BIT_10;
    public static long BIT_11;
    public static long BIT_12;

    /** Up, down, left, right, confirm and back. */
    public static long MASK_A;
    public static long MASK_B;
    public static long MASK_C;
    public static long MASK_D;
    public static long MASK_E;
    public static long MASK_F;

    private Vector records = new Vector();

    protected KeyBindings() {
    }

    /**
     * Binds a raw key code and returns its bit.
     */
    protected long keyCode(int code) {
        return add(code, false);
    }

    /**
     * Binds a game action and returns its bit.
     */
    protected long bitMask(int gameAction) {
        return add(gameAction, true);
    }

    private long add(int code, boolean isGameAction) {
        long bit = 1L << records.size();
        records.addElement(new Record(code, isGameAction, bit));
        return bit;
    }

    public int size() {
        return records.size();
    }

    public Record get(int i) {
        return (Record) records.elementAt(i);
    }
}
