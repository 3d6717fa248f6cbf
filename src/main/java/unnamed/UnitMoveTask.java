package unnamed;

import java.util.Vector;

/**
 * One shot fired by a turret. It follows its path widget, hits enemies when the owner is the hero
 * (layer 1) and the hero otherwise, and ends on the first hit or when it leaves the map.
 */
public class UnitMoveTask extends Character {
    private Widget path;
    private short power;
    private short offsetX;
    private short offsetY;

    /**
     * The animation's shot slot is the 1-based slot of the shot art; 0 leaves the shot unseen.
     */
    public UnitMoveTask(Turret turret, Animation anim) {
        this.layer = turret.owner.layer;
        int index = anim.shotSlot - 1;
        GameManager manager = GameManager.getInstance();
        if (index >= 0 && index < manager.shotImages.length && manager.shotImages[index] != null) {
            setSprite(manager.shotImages[index], manager.shotSprites[index]);
        }
    }

    /**
     * Offset of the shot's art and hit box from its path point.
     */
    public void setOffset(int x, int y) {
        offsetX = (short) x;
        offsetY = (short) y;
    }

    /**
     * Starts the path; facing 1 is left and 2 right, as for the units.
     */
    public void beginMove(Widget path, short power, byte facing) {
        this.path = path;
        this.power = power;
        path.enable();
        setAltDirection(facing);
        if (sprite != null) {
            setFacing(facing);
        }
        place();
    }

    public byte getKind() {
        return layer;
    }

    public void setDone(boolean done) {
        setHidden(done);
    }

    public void update() {
        if (isHidden()) {
            return;
        }
        path.update();
        place();
        if (!getBounds().intersects(getMapBounds())) {
            setHidden(true);
            return;
        }
        GameManager manager = GameManager.getInstance();
        if (layer == 1) {
            Vector found = manager.findEnemiesIn(getBounds());
            for (int i = 0; i < found.size(); i++) {
                checkHit((MovableUnit) found.elementAt(i), getBounds(), power);
            }
            if (found.size() > 0) {
                setHidden(true);
            }
        } else if (checkHit(manager.player, getBounds(), power)) {
            setHidden(true);
        }
    }

    private void place() {
        setPosition((int) FixedMath.roundToInt(path.getX()) + applyDirectionSign(offsetX, getAltDirection()),
                (int) FixedMath.roundToInt(path.getY()) + offsetY);
        if (sprite != null) {
            syncBounds();
        }
    }

    protected void onStateChanged(byte state, byte facing) {
    }
}
