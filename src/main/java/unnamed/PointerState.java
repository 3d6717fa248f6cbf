package unnamed;

/**
 * Pointer state of the canvas. Presses and releases arrive between frames and are latched into
 * the frame state by commit, in the same way KeyState latches keys.
 */
public class PointerState {
    private int pendingX;
    private int pendingY;
    private boolean pendingDown;

    private int x;
    private int y;
    private boolean down;

    public PointerState() {
    }

    public void pressed(int px, int py) {
        pendingX = px;
        pendingY = py;
        pendingDown = true;
    }

    public void released(int px, int py) {
        pendingX = px;
        pendingY = py;
        pendingDown = false;
    }

    /**
     * Called once per frame before the update; the pending state becomes this frame's state.
     */
    public void commit() {
        x = pendingX;
        y = pendingY;
        down = pendingDown;
    }

    /**
     * Drops the pending and latched touch, so the current touch is eaten.
     */
    public void reset() {
        pendingDown = false;
        down = false;
    }

    /**
     * Touch control is off: every touch test of the game ends in Hud.isTouched, which never
     * reports a touch.
     */
    public boolean isEnabled() {
        return false;
    }
}
