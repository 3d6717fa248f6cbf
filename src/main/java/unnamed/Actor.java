/*
 * Runs short-lived sprite effects that sit on, circle or trail another character. The kind byte
 * given to a factory method picks the image and frame data from static arrays filled by
 * setResources. Each switch below then uses that kind to choose the positioning, the animation
 * column, the per-tick behaviour and the painting. Most kinds follow their anchor, if any, and
 * hide once the timer's count of last-row passes runs out. Kind 18 circles its anchor through an
 * OrbitMover, kinds 19 and 20 track boss2's x and hit the hero on contact, and kinds 21 and 29
 * play once while stepping a painter value down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Character {
    /**
     * Indexed by the constructor's kind switch, which uses every index from 0 through 29, so the
     * array needs at least 30 entries.
     */
    private static Image[] images;
    private static AlphaImage[] layouts;
    /**
     * Parallel to images: the same index gives an image and its frame data.
     */
    private static Background[] frameData;

    private byte kind;
    /**
     * Sprite column for every kind except 18, 19, 20, 21 and 29; kinds 31, 32 and 33 start at
     * columns 1, 2 and 3, and the others start at 0.
     */
    private byte subState;
    /**
     * For most kinds, the number of last-row updates left before the actor hides; it starts at 1.
     * Kinds 21 and 29 use it instead as a painter value that falls from 255 to 20.
     */
    private short timer = 1;
    private Character anchor;
    /**
     * damage and knockback are read only by tryHit, which is reached only from updateFollowing,
     * that is by kinds 19 and 20.
     */
    private short damage;
    private short knockback;
    /**
     * Created by initMotion; only kind 18 uses it.
     */
    private OrbitMover motion;


    /**
     * Must run before any Actor is built, since the constructor indexes both arrays.
     */
    public static void setResources(Image[] imgs, Background[] frames) {
        images = imgs;
        frameData = frames;
    }


    /**
     * Also replaces frameData, overwriting the array passed to setResources.
     */
    public static void setLayoutResources(AlphaImage[] layouts, Background[] frames) {
        Actor.layouts = layouts;
        frameData = frames;
    }


    /**
     * Until resources are set again, constructing an Actor throws NullPointerException when the
     * constructor indexes the null arrays.
     */
    public static void releaseImages() {
        images = null;
        layouts = null;
        frameData = null;
    }


    /**
     * Accepts kinds 1 through 35 except 25; any other value throws IllegalArgumentException before
     * the sprite is set.
     */
    private Actor(byte kind) {
        this.kind = kind;
        Image i = null;
        Background f = null;
        int state = 0;
        switch (this.kind) {
            case 1:
                i = images[0];
                f = frameData[0];
                break;
            case 2:
                i = images[10];
                f = frameData[10];
                break;
            case 3:
                i = images[11];
                f = frameData[11];
                break;
            case 4:
                i = images[20];
                f = frameData[20];
                break;
            case 5:
                i = images[26];
                f = frameData[26];
                break;
            case 6:
                i = images[3];
                f = frameData[3];
                break;
            case 7:
                i = images[19];
                f = frameData[19];
                break;
            case 8:
                i = images[21];
                f = frameData[21];
                break;
            case 9:
                i = images[23];
                f = frameData[23];
                break;
            case 10:
                i = images[22];
                f = frameData[22];
                break;
            case 11:
                i = images[4];
                f = frameData[4];
                break;
            case 12:
                i = images[5];
                f = frameData[5];
                break;
            case 13:
                i = images[6];
                f = frameData[6];
                break;
            case 14:
                i = images[7];
                f = frameData[7];
                break;
            case 15:
                i = images[1];
                f = frameData[1];
                break;
            case 16:
                i = images[2];
                f = frameData[2];
                break;
            case 17:
                i = images[16];
                f = frameData[16];
                break;
            case 18:
                i = images[17];
                f = frameData[17];
                break;
            // Kinds 19 and 20 share one image and differ only in the columns their phases select.
            case 19:
            case 20:
                i = images[18];
                f = frameData[18];
                break;
            case 21:
                i = images[24];
                f = frameData[24];
                break;
            case 22:
                i = images[8];
                f = frameData[8];
                break;
            case 23:
                i = images[9];
                f = frameData[9];
                break;
            case 24:
                i = images[14];
                f = frameData[14];
                break;
            case 26:
                i = images[15];
                f = frameData[15];
                break;
            case 27:
                i = images[12];
                f = frameData[12];
                break;
            case 28:
                i = images[13];
                f = frameData[13];
                break;
            case 29:
                i = images[25];
                f = frameData[25];
                break;
            // Kinds 30 to 33 share one image and differ only in the starting column carried by
            // state.
            case 30:
                i = images[27];
                f = frameData[27];
                break;
            case 31:
                i = images[27];
                f = frameData[27];
                state = 1;
                break;
            case 32:
                i = images[27];
                f = frameData[27];
                state = 2;
                break;
            case 33:
                i = images[27];
                f = frameData[27];
                state = 3;
                break;
            case 34:
                i = images[28];
                f = frameData[28];
                break;
            case 35:
                i = images[29];
                f = frameData[29];
                break;
            default:
                throw new IllegalArgumentException();
        }
        setSprite(i, f);
        // Kind 18 gets its direction and bounds later from initMotion, so nothing is done for it
        // here.
        switch (this.kind) {
            case 18:
                break;
            case 19:
            case 20:
                startPhase();
                break;
            case 21:
            case 29:
                setTimerMax();
                break;
            default:
                subState = (byte) state;
                setDirection((byte) 1);
                syncBounds();
                break;
        }
    }


    public byte getKind() {
        return kind;
    }


    /**
     * No anchor is set, so alignToAnchor does nothing and the actor stays at x, y.
     */
    public static Actor createAt(byte actorType, byte altDirection, int x, int y) {
        Actor a = new Actor(actorType);
        a.setAltDirection(altDirection);
        a.setPosition(x, y);
        return a;
    }


    public static Actor createAttached(byte actorType, byte altDirection,
            Character character) {
        Actor a = new Actor(actorType);
        a.setAltDirection(altDirection);
        // The anchor must be set before alignToAnchor, which does nothing without one.
        a.anchor = character;
        a.alignToAnchor();
        return a;
    }


    public static Actor createMotion(Character anchor, int angleDeg, int radius, int spd) {
        Actor a = new Actor((byte) 18);
        // initMotion must run before alignToAnchor, because alignToAnchor hands kind 18 to
        // applyMotion, which reads both motion and anchor.
        a.initMotion(angleDeg, radius, spd);
        a.anchor = anchor;
        a.alignToAnchor();
        return a;
    }


    public static Actor createFollowing(byte actorType, Character character, int y) {
        Actor a = new Actor(actorType);
        a.anchor = character;
        // Sets x from boss2's position, not from the anchor; only x is tracked, so y is given
        // separately.
        a.followSpeedTrack();
        a.setY(y);
        return a;
    }


    /**
     * Does nothing without an anchor. Kinds 28 and 27 shift 6 px left or right when the hero holds
     * buff 2 or 1 respectively.
     */
    private void alignToAnchor() {
        if (anchor != null) {
            // Kind 18 orbits the anchor's center instead of copying its position.
            if (kind == 18) {
                applyMotion();
            } else if (kind == 3 || kind == 2) {
                setPosition(anchor.getX(), anchor.getY());
            } else if (kind == 28) {
                Hero hero = GameManager.getInstance().player;
                Rect anchorBounds = anchor.getBounds();
                if (hero.hasBuff((byte) 2)) {
                    // Example: an anchor at (50, 80) with height 30 while the hero holds buff 2
                    // puts the actor at (44, 50).
                    setPosition(anchor.getX() - 6, anchor.getY() - anchorBounds.height);
                } else {
                    setPosition(anchor.getX(), anchor.getY() - anchorBounds.height);
                }
            } else if (kind == 27) {
                Hero hero = GameManager.getInstance().player;
                Rect anchorBounds = anchor.getBounds();
                if (hero.hasBuff((byte) 1)) {
                    setPosition(anchor.getX() + 6, anchor.getY() - anchorBounds.height);
                } else {
                    setPosition(anchor.getX(), anchor.getY() - anchorBounds.height);
                }
            } else if (kind == 30 || kind == 31 || kind == 32 || kind == 33) {
                // Kinds 30 to 33 sit at the anchor's center x and its y; every remaining kind sits
                // on the anchor's center point.
                setPosition(anchor.getCenterX(), anchor.getY());
            } else {
                setPosition(anchor.getCenterX(), anchor.getCenterY());
            }
        }
    }


    public void setTimer(int time) {
        if (time == 0) throw new IllegalArgumentException();
        // Narrowed to a byte first, so only values from -128 to 127 keep their value; 300 becomes
        // 44.
        timer = (short) ((byte) time);
    }


    /**
     * Picks the sprite column for the new direction pair; kinds 15 and 24 use setFacingOther, and
     * the other kinds in the first group use setFacing.
     */
    protected void onStateChanged(byte dir, byte altDir) {
        switch (kind) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 15:
            case 24:
            case 7:
            case 8:
                sprite.setColumn(subState);
                if (kind == 15 || kind == 24) {
                    setFacingOther(altDir);
                } else {
                    setFacing(altDir);
                }
                break;
            case 21:
            case 29:
                int frameIndex = dir;
                // Example: direction 2 with altDir 1 gives column 8.
                if (altDir == 1)
                    frameIndex += 6;
                sprite.setColumn(frameIndex);
                break;
            case 18:
                setFrameByPhase(dir, altDir);
                break;
            case 19:
            case 20:
                setFrameByMode(dir, altDir);
                break;
            default:
                sprite.setColumn(subState);
                break;
        }
    }


    public void update() {
        if (isHidden()) {
            return;
        }
        // Cleared before the kind-specific step, so if a call below sets it, the row does not
        // advance at the end of this tick.
        setFrameReset(false);
        switch (kind) {
            case 18:
                updateMotion();
                break;
            case 19:
            case 20:
                updateFollowing();
                break;
            case 21:
            case 29:
                decrementTimer();
                break;
            default:
                alignToAnchor();
                // Each update that finds the sprite on its last row uses up one unit of timer.
                // When the timer reaches 0, the actor hides and returns before the row advance.
                if (sprite.isLastRow()) {
                    if (timer > 0) {
                        timer--;
                    }
                    if (timer == 0) {
                        setHidden(true);
                        return;
                    }
                }
                break;
        }
        if (!isFrameReset()) {
            sprite.advanceRow();
        }
    }


    /**
     * Kinds 21 and 29 paint through drawTimed, which skips hidden actors and sets the painter
     * value first.
     */
    public void paint(Graphics g) {
        switch (kind) {
            case 21:
            case 29:
                drawTimed(g);
                break;
            default:
                super.paint(g);
                break;
        }
    }


    public void initMotion(int angleDeg, int radius, int spd) {
        setDirection((byte) 1);
        syncBounds();
        motion = new OrbitMover();
        // Degrees, radius and speed are converted to FixedMath values before being handed to the
        // OrbitMover.
        motion.setAngle(FixedMath.fromInt(angleDeg));
        motion.setRadius(FixedMath.fromInt(radius));
        motion.setAngularSpeed(FixedMath.fromInt(spd));
        motion.enable();
    }


    /**
     * Direction 1 keeps orbiting. Direction 2, set by startSecondPhase, freezes the position and
     * hides the actor once the animation reaches its last row.
     */
    private void updateMotion() {
        switch (getDirection()) {
            case 1:
                alignToAnchor();
                break;
            case 2:
                if (sprite.isLastRow()) {
                    setHidden(true);
                }
                break;
            default:
                break;
        }
    }


    private void applyMotion() {
        // Update motion relative to the anchor
        int ox = anchor.getCenterX();
        int oy = anchor.getCenterY();
        // The origin is reset on every tick so the orbit follows a moving anchor.
        motion.setOrigin(FixedMath.fromInt(ox), FixedMath.fromInt(oy));
        motion.update();
        long x = motion.getX();
        long y = motion.getY();
        // Rounds the fixed-point result back to whole pixels.
        setPosition((int) FixedMath.roundToInt(x), (int) FixedMath.roundToInt(y));
    }


    /**
     * Direction 1 shows column 0 and direction 2 shows column 1; other directions leave the column
     * unchanged.
     */
    private void setFrameByPhase(byte s1, byte s2) {
        switch (s1) {
            case 1:
                sprite.setColumn(0);
                break;
            case 2:
                sprite.setColumn(1);
                break;
            default:
                break;
        }
    }


    public void startSecondPhase() {
        setDirection((byte) 2);
    }


    /**
     * True only while the direction is 2.
     */
    public boolean isSecondPhase() {
        switch (getDirection()) {
            case 2:
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * Kind 19 starts in direction 1 and kind 20 in direction 3; startAltPhase later moves them to
     * 2 and 4.
     */
    private void startPhase() {
        switch (kind) {
            case 19:
                setDirection((byte) 1);
                break;
            case 20:
                setDirection((byte) 3);
                break;
            default:
                break;
        }
        syncBounds();
    }


    /**
     * Directions 1 to 4 map to columns 0 to 3, so kind 19 shows columns 0 and 1 and kind 20 shows
     * columns 2 and 3.
     */
    private void setFrameByMode(byte s1, byte s2) {
        switch (s1) {
            case 1:
                sprite.setColumn(0);
                break;
            case 2:
                sprite.setColumn(1);
                break;
            case 3:
                sprite.setColumn(2);
                break;
            case 4:
                sprite.setColumn(3);
                break;
            default:
                break;
        }
    }


    /**
     * Loops the first-phase animations, keeps x on boss2 while an anchor is set, and on contact
     * with the hero sends this actor's kind to the active boss.
     */
    private void updateFollowing() {
        // Update animation
        switch (getDirection()) {
            // In directions 1 and 3 the animation loops by returning to row 0 at the last row;
            // directions 2 and 4 are not rewound here.
            case 1:
            case 3:
                if (sprite.isLastRow()) {
                    sprite.setRow(0);
                }
                break;
            default:
                break;
        }
        if (anchor != null) {
            followSpeedTrack();
        }
        syncBounds();

        // Check collision with the hero
        Rect bounds = sprite.createPointAt(0);
        // activeBoss must be a ScriptedActor, or this cast throws ClassCastException.
        if (tryHit(bounds)) {
            ((ScriptedActor) GameManager.getInstance().activeBoss).onSignal(kind);
        }
    }


    private void followSpeedTrack() {
        ScriptedActor ai = GameManager.getInstance().boss2;
        short spdTrack = ai.getX();
        int qUp = ai.getFollowOffset(kind);
        if (ai.getAltDirection() == 2) {
            qUp = -qUp;
        }
        // Example: boss2 at x 100 with an offset of 20 for this kind puts the actor at 120, or at
        // 80 when boss2's alt direction is 2.
        setX(spdTrack + qUp);
    }


    public void startAltPhase() {
        switch (kind) {
            case 19:
                setDirection((byte) 2);
                break;
            case 20:
                setDirection((byte) 4);
                break;
            default:
                break;
        }
    }


    /**
     * Acts only when the hero can act. It applies damage and knockback, which are 0 unless set
     * through their setters.
     */
    private boolean tryHit(Rect tAttack) {
        Hero h = GameManager.getInstance().player;
        if (h.canAct()) {
            Rect hb = h.getBounds();
            if (hb.intersects(tAttack)) {
                // The hit direction is the reverse of the hero's own alt direction.
                byte hitDir = Character.reverseDirection(h.getAltDirection());
                h.doAction(damage);
                h.takeHit(hitDir, knockback, GameManager.followerHitLift);
                return true;
            }
        }
        return false;
    }


    /**
     * Starting value for kinds 21 and 29, which decrementTimer lowers on each tick.
     */
    private void setTimerMax() {
        timer = 255;
    }


    private void decrementTimer() {
        // From 255 the value runs 220, 185, 150, 115, 80, 45 and then stays at 20 from the seventh
        // tick on.
        timer -= 35;
        if (timer <= 20) {
            timer = 20;
        }
        // Kinds 21 and 29 hide when the animation reaches its last row, whatever the timer holds.
        if (sprite.isLastRow()) {
            setHidden(true);
        }
    }


    private void drawTimed(Graphics g) {
        if (isHidden()) {
            return;
        }
        sprite.setPainterState(timer);
        super.paint(g);
    }


    public void setDamage(short value) {
        damage = value;
    }


    public void setKnockback(short value) {
        knockback = value;
    }


    /**
     * Maps the four Direction hash constants to frames 11 to 14, with dagger at 14 and spear at
     * 13; any other value gives 0.
     */
    public static int getDirectionFrame(int type) {
        int spriteFrame = 0;
        if (type == Direction.HOLY_SWORD_HASH) {
            spriteFrame = 11;
        } else if (type == Direction.HOLY_AXE_HASH) {
            spriteFrame = 12;
        } else if (type == Direction.HOLY_DAGGER_HASH) {
            spriteFrame = 14;
        } else if (type == Direction.HOLY_SPEAR_HASH) {
            spriteFrame = 13;
        }
        return spriteFrame;
    }


    /**
     * Type 1 gives frame 22, type 2 gives frame 23, and any other type gives 0.
     */
    public static int getLevelFrame(int type) {
        int spriteFrame = 0;
        if (type == 1) {
            spriteFrame = 22;
        } else if (type == 2) {
            spriteFrame = 23;
        }
        return spriteFrame;
    }


}
