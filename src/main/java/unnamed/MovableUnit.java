/*
 * Base for units that move horizontally within the map, keep a value clamped to [0, maxValue], may
 * carry a Turret, and react to terrain and hits. moveX sends every move through moveWithinBounds,
 * which checks four edge flags that reset restores. setValue remembers the prior value for
 * comparison. checkTrigger and interact rely on the subclass's canAct and doAction.
 */
package unnamed;

public abstract class MovableUnit extends Character {
    protected boolean startFree = true;
    protected boolean endFree = false;
    protected boolean endLocked = false;
    protected boolean startLocked = true;
    protected short maxValue;
    protected short value;
    protected short previousValue;
    protected Turret attachment;
    /** The last unit that hit this one (Character.deliver). */
    protected Character attacker;

    public void registerAttacker(Character source) {
        attacker = source;
    }

    /**
     * Knock-back of a hit: pushed toward dir by force, braking by one each tick (applyMomentum).
     * Units that leave the ground when hit also use lift.
     */
    public void takeHit(byte dir, int force, int lift) {
        pushByDirectionArg(dir, force, 1);
    }

    public void setStartFree(boolean startFree) {
        this.startFree = startFree;
    }

    public void setEndFree(boolean endFree) {
        this.endFree = endFree;
    }

    public void setEndLocked(boolean endLocked) {
        this.endLocked = endLocked;
    }

    public void setStartLocked(boolean startLocked) {
        this.startLocked = startLocked;
    }

    /**
     * These are the field defaults, so after reset a unit is clamped on both map edges, as when it
     * was new.
     */
    public void reset() {
        startFree = true;
        endFree = false;
        endLocked = false;
        startLocked = true;
    }

    /**
     * x is the unit's centre, hence the half width. A move left is clamped when endFree is false
     * or startLocked is false; a move right when startFree is false or endLocked is false.
     * Example: width 20, x 15, delta -10 gives newX 5; 5 - 10 < 0, so newX becomes 10. A delta of
     * 0 sets nothing.
     */
    protected void moveWithinBounds(int delta, int minX, int maxX) {
        int halfWidth = getBounds().width >> 1;
        int newX = getX() + delta;
        if (delta < 0) {
            // toward left
            if (!endFree) {
                if (newX - halfWidth < minX) {
                    newX = minX + halfWidth;
                }
            }
            if (!startLocked) {
                if (newX - halfWidth < minX) {
                    newX = minX + halfWidth;
                }
            }
            setX(newX);
        } else if (delta > 0) {
            // toward right
            if (!startFree) {
                if (newX + halfWidth > maxX) {
                    newX = maxX - halfWidth;
                }
            }
            if (!endLocked) {
                if (newX + halfWidth > maxX) {
                    newX = maxX - halfWidth;
                }
            }
            setX(newX);
        }
    }

    /**
     * move along x axis
     * @param delta delta x to move
     */
    public void moveX(int delta) {
        if (delta == 0) return;
        moveWithinBounds(delta, 0, Character.map.getWidth());
    }

    public abstract boolean canAct();


    public abstract void doAction(int direction);

    /**
     * In state 1 momentum is applied first. Only on the sprite's last row: state 2 steps back one
     * row, and any other state faces primary while value is positive and secondary at zero.
     */
    protected void applyTurn(byte primary, byte secondary) {
        byte motionState = getState();
        if (motionState == 1) {
            applyMomentum();
        }
        if (sprite.isLastRow()) {
            if (motionState == 2) {
                sprite.setRow(sprite.getRow() - 1);
            } else {
                if (getValue() > 0) {
                    setDirection(primary);
                } else {
                    setDirection(secondary);
                }
            }
        }
    }

    public boolean hasValue() {
        return value > 0;
    }

    /**
     * True once value has dropped to half of maxValue or below; the boss bar changes colour then.
     */
    public boolean isEnraged() {
        // Example: with maxValue 10, value 5 gives 10 <= 10, true; value 6 gives 12 > 10, false.
        return value * 2 <= maxValue;
    }


    /**
     * Example: with maxValue 20, setValue(25) stores 20 and setValue(-3) stores 0; increaseValue
     * and decreaseValue go through the same clamp.
     */
    public void setValue(int x) {
        if (x > maxValue) {
            x = maxValue;
        } else if (x < 0) {
            x = 0;
        }
        previousValue = value;
        value = (short) x;
    }

    public short getValue() {
        return value;
    }

    public void increaseValue(int v) {
        setValue(value + v);
    }

    public void decreaseValue(int v) {
        setValue(value - v);
    }

    public short getPreviousValue() {
        return previousValue;
    }

    public void setMaxValue(int mv) {
        if (mv < 1) {
            mv = 1;
        }
        // The byte cast keeps only the low 8 bits, so values from 1 to 127 are stored as given.
        maxValue = (short) (byte) mv;
    }

    public short getMaxValue() {
        return maxValue;
    }

    public void defeat() {
    }

    /**
     * Reaching within 16 pixels of the map's bottom calls doAction(maxValue) without checking
     * canAct. Otherwise, if the unit can act, block 8 from getBlockAt(24) calls doAction(1) and
     * block 16 calls doAction(maxValue); other blocks do nothing.
     */
    protected void checkTrigger() {
        if (getBounds().y + 16 >= Character.map.getHeight()) {
            doAction(maxValue);
        } else if (canAct()) {
            int block = getBlockAt(24);
            switch (block) {
                case 8:
                    doAction(1);
                    break;
                case 16:
                    doAction(maxValue);
                    break;
            }
        }
    }


    public void interact(MovableUnit foe, short impact, short bounce) {
        // The foe must be able to act and be hit by this unit's bounds with the given impact
        // before the bounce is delivered.
        if (foe.canAct() && checkHit(foe, getBounds(), impact)) {
            deliver(foe, bounce,true);
        }
    }


    public Turret createAttachment(int id) {
        Direction data = GameManager.getInstance().getDirection(id);
        Turret tur = null;
        if (data != null) {
            tur = new Turret(this, data);
        }
        // Returns null when the game manager has no direction data for id; attach then stores that
        // null.
        return tur;
    }

    public void setAttachment(Turret t) {
        attachment = t;
    }

    public void clearAttachment() {
        attachment = null;
    }

    public boolean hasAttachment() {
        if (attachment != null) {
            return true;
        }
        return false;
    }


    /**
     * fire
     * @param dx relative x position of the shell
     * @param dy relative y position of the shell
     * @param power power of the shot
     */
    protected void fireAttachment(int dx, int dy, byte power) {
        // On layer 1, a turret with no charges left blocks the shot.
        if (layer == 1) {
            if (hasAttachment() && attachment.getCharges() <= 0) {
                return;
            }
        }
        if (hasAttachment()) {
            byte direction = getAltDirection();
            // The offset mirrors with facing. Example: x 100, dx 8 gives 108 when the alternate
            // direction is 1 and 92 otherwise.
            int x = getX() + (direction == 1 ? dx : -dx);
            int y = getY() + dy;
            attachment.fire(x, y, direction, power);
        }
    }

    public void attach(int dirId) {
        if (hasAttachment()) {
            clearAttachment();
        }
        setAttachment(createAttachment(dirId));
    }
}
