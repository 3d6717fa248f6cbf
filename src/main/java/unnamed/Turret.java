/*
 * Fires shots for an owning unit from a Direction definition. fire() checks canFire(), then spawns
 * one shot per burst entry, and each shot is wrapped in a UnitMoveTask that is added to
 * GameManager. Cooldown starts at reloadTicks times burstCount. burst counts shots fired while
 * cooling, and tickBurst() takes one away per call. Charges are kept apart: -1 means unset, and
 * fire() uses one only while the count is positive.
 */
package unnamed;

public class Turret {

    public MovableUnit owner;
    public Direction def;

    private short ammo;
    private short cooldown;
    private short burst;

    private int charges = -1;

    public Turret(MovableUnit owner, Direction def) {

        this.owner = owner;
        this.def = def;

        this.reloadAmmo();
        this.resetCooldown();

    }

    public void addAmmo(int ammoCount) {

        this.ammo += ammoCount;

    }

    public short getAmmo() {

        return this.ammo;

    }

    public void reloadAmmo() {

        this.ammo = this.def.maxAmmo;

    }

    public void addCooldown(int cooldown) {

        // The amount is scaled by burstCount to match the units used by resetCooldown: adding 3
        // with burstCount 2 adds 6.
        this.cooldown += (short) (cooldown * this.def.burstCount);

    }

    public void resetCooldown() {

        this.cooldown = (short) (this.def.reloadTicks * this.def.burstCount);
        this.burst = 0;

    }

    public boolean fire(int unitX, int unitY,
            byte unitDir, byte attackDir) {

        if (!this.canFire()) {
            return false;
        }

        long fx = FixedMath.fromInt(unitX);
        long fy = FixedMath.fromInt(unitY);

        for (int i = 0; i < this.def.burstCount; ++i) {
            long angle = FixedMath.fromInt(this.def.offsets[i]);
            // When the unit's direction differs from the attack direction, every offset angle is
            // mirrored.
            if (unitDir != attackDir) {
                angle = mirrorAngle(angle);
            }
            this.spawnShot(fx, fy, angle);
            if (this.isCooling()) {
                ++this.burst;
            }
        }

        this.useCharges(1);

        return true;

    }

    public void spawnShot(long unitX, long unitY, long angle) {

        Widget shot = null;

        // Kind 1 builds a MotionTracker with speed, acceleration and angle, and kind 2 builds a
        // CurvedTrack. For any other kind, shot stays null when it reaches beginMove.
        if (this.def.kind == 1) {
            MotionTracker track = new MotionTracker();
            track.setPosition(unitX, unitY);
            track.setSpeed(FixedMath.fromInt(this.def.shotSpeed));
            track.setAcceleration(FixedMath.fromInt(this.def.shotAcceleration));
            track.setAngle(angle);
            shot = track;
        } else if (this.def.kind == 2) {
            CurvedTrack curve = new CurvedTrack();
            curve.setPosition(unitX, unitY);
            curve.setCurve(FixedMath.fromInt(this.def.shotSpeed), angle);
            shot = curve;
        }

        Animation anim = GameManager.getInstance().findAnimation(this.def.attackId);
        UnitMoveTask task = new UnitMoveTask(this, anim);

        // Uses the shot slot as the spawn-point index. The table is offset by 6 for
        // the hero (layer 1) while the sparks layer runs.
        int slot = anim.shotSlot - 1;
        if (slot >= 0) {
            if (GameManager.getInstance().sparkEffect.isActive()
                    && this.owner.layer == 1) {
                slot += 6;
            }
            task.setOffset(GameManager.getInstance().spawnXs[slot],
                    GameManager.getInstance().spawnYs[slot]);
        }

        // Angles from ANGLE_90 to ANGLE_270, both included, give facing 1, and all others give 2.
        byte facing = 2;
        if (angle >= Widget.ANGLE_90
                && angle <= Widget.ANGLE_270) {
            facing = 1;
        }
        task.beginMove(shot, this.ammo, facing);
        GameManager.getInstance().addTask(task);

    }

    public boolean canFire() {

        if (!this.isCooling()) {
            return true;
        }
        // Example: cooldown 10, burst 4 and burstCount 3 give 6/3 = 2, so firing is allowed. With
        // burst 8 the integer quotient is 0, and firing is refused.
        if ((this.cooldown - this.burst) / this.def.burstCount > 0) {
            return true;
        }

        return false;

    }

    private boolean isCooling() {

        // A negative cooldown counts as not cooling, so canFire() allows firing whatever burst
        // holds.
        if (this.cooldown < 0) {
            return false;
        }

        return true;

    }

    public void tickBurst() {

        if (!this.isCooling()) {
            return;
        }

        if (this.burst > 0) {
            --this.burst;
        }

    }

    /**
     * Mirrors an angle around ANGLE_180 and wraps a negative result by adding ANGLE_360.
     */
    public static long mirrorAngle(long angle) {

        // Example: ANGLE_90 maps to ANGLE_90, while an angle above ANGLE_180 comes out negative
        // and has ANGLE_360 added.
        long delta = Widget.ANGLE_180 - angle;
        if (delta < 0) {
            delta = delta + Widget.ANGLE_360;
        }

        return delta;

    }

    public void setCharges(int charges) {

        this.charges = charges;

    }

    public boolean hasCharges() {

        if (this.charges <= 0) {
            return false;
        }

        return true;

    }

    public void useCharges(int charges) {

        // Zero and the unset -1 are left as they are.
        if (this.charges <= 0) {
            return;
        }

        this.charges -= charges;

    }

    /**
     * Charges are capped at 99. The unset -1 counts as none.
     */
    public void addCharges(int charges) {

        // Example: from -1, adding 5 gives 5. From 97, adding 5 gives 102, which is cut to 99.
        this.charges = Math.max(this.charges, 0) + charges;
        if (this.charges > 99) {
            this.charges = 99;
        }

    }

    public int getCharges() {

        return this.charges;

    }

}
