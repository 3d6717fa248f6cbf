/*
 * Runs a scripted unit in one of two modes chosen by its kind. Kind 1 drops from above the screen
 * to GameManager.groundY, then plays its animation; at row 10 it shakes the camera and spawns an
 * actor, and on the last row it sets the cutscene phase to 3. Kind 2 stands on the ground at a set
 * x and slides sideways every frame. setSprite must come before start, since start, stop and the
 * position setters all use the view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MarchingUnit {
    private boolean active;
    private boolean stopped;

    private byte kind;
    private byte direction;

    private TileView view;
    private byte phase;
    private int x, y;
    private int target;
    private int limit;
    private int amount;

    /**
     * Kind selects the mode (1 drop, 2 slide); direction only matters in kind 2, for facing and
     * the sign of each step.
     */
    public MarchingUnit(byte kind, byte direction) {
        this.kind = kind;
        this.direction = direction;
    }

    public void setSprite(Image image, Background frames) {
        view = new TileView(image, frames);
    }

    /**
     * For kind 2, call setTarget (and setAmount) before start, because reset reads target to place
     * the unit.
     */
    public void start() {
        active = true;
        stopped = false;
        view.setVisible(true);
        switch (kind) {
            case 1:
                startPhaseOne();
                break;

            case 2:
                reset();
                break;
        }
    }

    public void stop() {
        active = false;
        stopped = true;
        view.setVisible(false);
    }

    public boolean isVisible() {
        return active;
    }

    /**
     * The animation row advances only after the mode step, so checkResult sees the row reached on
     * the previous frame.
     */
    public void update() {
        if (!active) {
            return;
        }

        switch (kind) {
            case 1:
                tick();
                break;

            case 2:
                moveByStep();
                break;
        }

        view.advanceRow();
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setX(int x) {
        this.x = x;
        view.setOffsetX(x);
    }

    public void setY(int y) {
        this.y = y;
        view.setOffsetY(y);
    }

    public int getX() {
        return x;
    }

    public void paint(Graphics g) {
        if (!active) {
            return;
        }

        view.paintCurrent(g, x, y);
    }

    private void startPhaseOne() {
        runPhaseOne();
    }

    private void tick() {
        switch (phase) {
            case 1:
                advance();
                break;

            case 2:
                checkResult();
                break;

            case 3:
                idle();
                break;
        }
    }

    private void runPhaseOne() {
        setPhase((byte)1);
        // Starts at y -32, at the shared start x.
        setPosition(GameManager.startX, -32);
    }

    private void endPhaseOne() {
        setPhase((byte)2);
    }

    private void endGame() {
        setPhase((byte)3);
        GameManager.getInstance().setCutscenePhase((byte) 3);
    }

    private void placeMarker() {
        GameManager.getInstance().shakeCamera();
        Camera cam = GameManager.getInstance().camera;
        // The spawned actor goes 80 above the unit, converted by the camera to local coordinates.
        int screenX = cam.toLocalX(x);
        int screenY = cam.toLocalY(y - 80);
        GameManager.getInstance().createActor((byte) 9, (byte) 2, screenX, screenY);
    }

    private void setPhase(byte phase) {
        switch (phase) {
            case 1:
                view.setColumn(1);
                break;

            case 2:
                view.setColumn(0);
                break;

            case 3:
                view.setColumn(2);
                break;
        }
        this.phase = phase;
    }

    private void advance() {
        // Falls 8 per frame and is clamped to the ground; with groundY 96 it lands after 16 frames
        // from -32.
        y += 8;
        int bound = GameManager.groundY;
        if (y >= bound) {
            y = bound;
            endPhaseOne();
        }
    }

    private void checkResult() {
        if (view.getRow() == 10) {
            placeMarker();
        }
        // Phase 3 has no per-frame work, so the end runs once per start.
        if (view.isLastRow()) {
            endGame();
        }
    }

    private void idle() {
        // The final phase has no per-frame work.
    }

    private void reset() {
        limit = GameManager.groundY;
        setPosition(target, limit);
        configureView((byte)1);
    }

    public void setTarget(int value) {
        target = value;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    private void configureView(byte currentFrame) {
        switch (currentFrame) {
            case 1:
                view.setColumn(0);
                // Direction 1 sets rotation 2 on the view.
                if (direction == 1) {
                    view.setRotation(2);
                }
                break;
        }
    }

    private void moveByStep() {
        // Each frame x changes by amount, with its sign taken from direction through
        // Character.applyDirectionSign.
        setX(getX() + Character.applyDirectionSign(amount, direction));
    }
}
