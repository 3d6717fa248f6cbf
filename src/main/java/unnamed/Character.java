package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for map entities: position, velocity, facing, sprite and collision handling.
 */
public abstract class Character {
    /**
     * Collision box of this character, used for map sweeps and clipping against other characters.
     */
    protected CollisionBody collider = new CollisionBody();

    /**
     * Global shared reference to the currently active tile map.
     */
    public static TileLayer map;

    /** Current X position. */
    private short posX;

    /** Current Y position. */
    private short posY;

    /** X position before the last change. */
    private short prevPosX;

    /** Y position before the last change. */
    private short prevPosY;

    protected byte layer;

    protected short depth;

    /** Set whenever the X position changes. */
    public boolean xChanged;

    /** Set whenever the Y position changes. */
    public boolean yChanged;

    /** Sprite used to draw this character; may be null. */
    protected TileView sprite;

    private byte altDirection;

    private byte direction;

    /** Direction before the last change. */
    private byte prevDirection;

    private boolean frameReset;

    private int frameCount;

    private static Rect hitBox = new Rect();

    private int velocityX;

    private int velocityY;

    /** X velocity before the last change. */
    private int prevVelocityX;

    /** Y velocity before the last change. */
    private int prevVelocityY;

    private int pendingMove;
    private int moveRange;
    private int limit;
    /** True if the last horizontal move was clipped. */
    protected boolean hitHorizontal;
    /** True if the last vertical move was clipped. */
    protected boolean hitVertical;

    protected byte state;

    /** Hidden characters are not painted. */
    protected boolean hidden;

    /**
     * Per-frame update, implemented by each subclass.
     */
    public abstract void update();

    /**
     * Draws the sprite at the character's screen position unless hidden.
     */
    public void paint(Graphics g) {
        if (isHidden())
            return;
        if (sprite != null) {
            int sx = getScreenX();
            int sy = getScreenY();
            sprite.paintCurrent(g, sx, sy);
        }
    }

    public void setAnimating(boolean playing) {
        if (sprite != null)
            sprite.setVisible(playing);
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = (short) depth;
    }

    /**
     * Sets both X and Y coordinates.
     */
    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    /**
     * Sets the X position, keeping sprite and collider in sync.
     */
    public void setX(int x) {
        // Nothing is updated when the value is unchanged, so prevPosX and xChanged only reflect
        // real moves.
        if (posX != x) {
            prevPosX = posX;
            // The position is stored as short; values outside the short range wrap, while sprite
            // and collider receive the unwrapped int.
            posX = (short) x;
            if (sprite != null)
                sprite.setOffsetX(x);
            collider.setX(x);
            xChanged = true;
        }
    }

    /**
     * Sets the Y position, keeping sprite and collider in sync.
     */
    public void setY(int y) {
        if (posY != y) {
            prevPosY = posY;
            posY = (short) y;
            if (sprite != null)
                sprite.setOffsetY(y);
            collider.setY(y);
            yChanged = true;
        }
    }

    /**
     * Moves by the given displacement on both axes.
     */
    public void move(int dx, int dy) {
        moveX(dx);
        moveY(dy);
    }

    public void moveX(int dx) {
        if (dx != 0)
            setX(posX + dx);
    }

    public void moveY(int dy) {
        if (dy != 0)
            setY(posY + dy);
    }

    public final short getX() {
        return posX;
    }

    public final short getY() {
        return posY;
    }

    public final short getPrevX() {
        return prevPosX;
    }

    /**
     * Places the character on the given tile.
     */
    public void setTile(int tx, int ty) {
        setPosition(tileToX(tx), tileToY(ty));
    }

    /**
     * Returns the X coordinate at the center of the given tile column.
     */
    public static int tileToX(int tx) {
        // Example: a column origin of 32 with 16-wide tiles gives X 40.
        return (map.tileToX(tx) + (map.getTileWidth() >> 1));
    }

    /**
     * Returns the Y coordinate at the bottom edge of the given tile row.
     */
    public static int tileToY(int ty) {
        // The next row's origin is used so the character stands on the bottom edge of the tile.
        return map.tileToY(ty + 1);
    }

    public static IntPoint tileToPoint(int tx, int ty) {
        int x = tileToX(tx);
        int y = tileToY(ty);
        return new IntPoint(x, y);
    }

    public int getScreenX() {
        return map.getCamera().toLocalX(posX);
    }

    public int getScreenY() {
        return map.getCamera().toLocalY(posY);
    }

    public int getCenterX() {
        return collider.getCenterX();
    }

    public int getCenterY() {
        return collider.getCenterY();
    }

    public void setSprite(Image img, Background pal) {
        sprite = new TileView(img, pal);
    }

    public void setSprite(AlphaImage img, Background pal) {
        sprite = new TileView(img, pal);
    }

    protected abstract void onStateChanged(byte dir, byte altDir);

    protected void setFrameReset(boolean reset) {
        frameReset = reset;
        if (frameReset)
            frameCount = 0;
    }

    protected boolean isFrameReset() {
        return frameReset;
    }

    protected void advanceFrame() {
        frameCount++;
        // The counter wraps to 0 well before int overflow so it never turns negative.
        if (frameCount >= Integer.MAX_VALUE - 10)
            frameCount = 0;
    }

    protected int getFrameCount() {
        return frameCount;
    }

    /**
     * Updates direction and alt direction; notifies the subclass only on an actual change.
     */
    public void setDirection(byte dir, byte altDir) {
        // onStateChanged runs before the fields change, so the subclass still sees the old
        // direction through getDirection.
        if (direction != dir || altDirection != altDir) {
            onStateChanged(dir, altDir);
            setFrameReset(true);
            altDirection = altDir;
            // prevDirection is recorded only on real changes; repeated calls with the same values
            // keep it.
            prevDirection = direction;
            direction = dir;
        }
    }

    public void setDirection(byte dir) {
        setDirection(dir, altDirection);
    }

    public byte getDirection() {
        return direction;
    }

    public byte getPrevDirection() {
        return prevDirection;
    }

    public void setAltDirection(byte altDir) {
        setDirection(direction, altDir);
    }

    public byte getAltDirection() {
        return altDirection;
    }

    protected void setFacing(byte dir) {
        int frame = 0;
        if (dir == 1)
            frame = 2;
        sprite.setRotation(frame);
        collider.setTransform(frame);
    }

    protected void setFacingOther(byte dir) {
        int frame = 0;
        if (dir == 2)
            frame = 2;
        sprite.setRotation(frame);
        collider.setTransform(frame);
    }

    /**
     * Turns towards the given target.
     */
    public void faceOther(Character target) {
        setAltDirection(getX() >= target.getX() ? (byte) 1 : (byte) 2);
    }

    /**
     * Takes the direction opposite to the target's alt direction.
     */
    public void faceAway(Character target) {
        setAltDirection(target.getAltDirection() == 1 ? (byte) 2 : (byte) 1);
    }

    public void pauseAnimation() {
        sprite.setVisible(false);
    }

    public void resumeAnimation() {
        sprite.setVisible(true);
    }

    protected Rect getBounds() {
        return collider.getBox();
    }

    /**
     * Sets the shared hit box to the layout bounds widened by 20 on each side.
     */
    public static final void initHitBox() {
        // The hit box is taken from the layout bounds and then widened in place; it stays
        // unchanged until this runs again.
        hitBox = map.getCamera().getBounds();
        hitBox.x -= 20;
        hitBox.width += 40;
        hitBox.y -= 20;
        hitBox.height += 40;
    }

    /**
     * Returns true when the character's bounds overlap the shared hit box.
     */
    public boolean collidesWithHitBox() {
        return getBounds().intersects(hitBox);
    }

    public Rect getMapBounds() {
        return map.getCamera().getBounds();
    }

    /**
     * Returns a screen-wide rectangle reaching 72 above the character.
     */
    public Rect getSearchArea() {
        int searchHeight = 72;
        int left = map.getCamera().getX();
        int top = getY() - searchHeight;
        int screenWidth = GameCanvas.screenWidth;
        return new Rect(left, top, screenWidth, searchHeight);
    }

    /**
     * Returns a copy of the box transformed by the sprite rotation and moved to the character's position.
     */
    protected Rect offsetBox(Rect box) {
        if (box != null) {
            Rect shifted = new Rect(box);
            if (sprite != null) {
                shifted.transform(sprite.getRotation());
            }
            shifted.translate(posX, posY);
            return shifted;
        }
        return null;
    }

    public void setVelocity(int vx, int vy) {
        setVelocityX(vx);
        setVelocityY(vy);
    }

    public void setVelocityX(int vx) {
        prevVelocityX = velocityX;
        velocityX = vx;
    }

    public void setVelocityY(int vy) {
        prevVelocityY = velocityY;
        velocityY = vy;
    }

    public final int getVelocityX() {
        return velocityX;
    }

    public final int getVelocityY() {
        return velocityY;
    }

    public final int getPrevVelocityY() {
        return prevVelocityY;
    }

    public void setPendingMove(int value) {
        pendingMove = value;
    }

    public void setMoveRange(int value) {
        moveRange = value;
    }

    public final int getPendingMove() {
        return pendingMove;
    }

    public final int getMoveRange() {
        return moveRange;
    }

    /**
     * Switches the state; only states 1 and 2 are accepted.
     */
    protected void setState(byte newState) {
        // Any other value leaves state and motion fields untouched.
        switch (newState) {
            case 1:
                // Entering state 1 zeroes both velocities, which also overwrites the previous
                // velocities with the current ones.
                setVelocity(0, 0);
                moveRange = 0;
                break;
            case 2:
                pendingMove = 0;
                break;
            default:
                return;
        }
        state = newState;
    }

    protected byte getState() {
        return state;
    }

    protected void setRange(int range, int lim) {
        moveRange = range;
        limit = lim;
    }

    /**
     * Enters state 2 with the given velocity.
     */
    protected void startMove(int hSpeed, int range) {
        setState((byte) 2);
        setVelocity(hSpeed, range);
    }

    /**
     * Applies the current velocity, clipped against the map and other characters.
     */
    protected void resolveMovement() {
        int vy = getVelocityY();
        int vx = getVelocityX();

        // The vertical step uses only half of moveRange while the stored velocity takes the full
        // amount, so the applied move is the average of the old and new speed. Example: vy 4,
        // moveRange 2 moves 5 and stores 6; the stored value never exceeds limit, but the applied
        // one is not capped.
        int clippedY = vy + (moveRange >> 1);
        int newY = vy + moveRange;
        if (newY > limit)
            newY = limit;

        setVelocityY(newY);
        // Horizontal is resolved before vertical, so a step up or down taken in resolveHorizontal
        // shifts the position the vertical sweep starts from.
        hitHorizontal = resolveHorizontal(vx);
        hitVertical = resolveVertical(clippedY);
    }

    /**
     * Reacts to the clipping results of the last movement.
     */
    protected void handleEdge(byte leftDir, byte midPoint, byte rightDir) {
        byte d = getDirection();
        // A negative previous Y velocity means the character was rising; a vertical clip then is a
        // ceiling hit, not a landing.
        if (getPrevVelocityY() < 0) {
            if (hitVertical)
                setVelocityY(0);
            // Once rising has ended, a character still facing leftDir is switched to midPoint.
            if (getVelocityY() >= 0 && d == leftDir)
                setDirection(midPoint);
        } else {
            if (hitHorizontal) {
                setVelocityX(0);
                if (!isBlocked(d) && d != midPoint)
                    setDirection(midPoint);
            }
            if (hitVertical) {
                // Landing returns to state 1, which clears velocity and moveRange before onLanded
                // runs.
                setState((byte) 1);
                if (!isBlocked(d))
                    setDirection(rightDir);
                onLanded();
            }
        }
    }

    protected void onLanded() {
    }

    protected boolean isBlocked(byte d) {
        return false;
    }

    /**
     * Checks the tiles ahead for a step up (1) or down (2); 0 if none.
     */
    protected byte findSlope(int dir) {
        Rect rc = getBounds();
        // The first probe looks one unit past the leading edge and one unit below the feet; a step
        // up needs the tile above that row to match bit 4 and the one above it bit 1.
        int checkX = (dir > 0) ? rc.x + rc.width + 1 : rc.x - 1;
        int checkY = rc.y + rc.height + 1;
        int col = map.xToTile(checkX);
        int row = map.yToTile(checkY);
        if (map.tileBits(col, row - 1, 4) == 4
                && map.tileBits(col, row - 2, 1) == 1)
            return 1;
        // The second probe sits just inside the leading edge at foot level, checking for a step
        // down against the neighbouring column behind.
        checkX = ((dir > 0) ? rc.x + rc.width - 1 : rc.x + 1);
        checkY = (rc.y + rc.height + 1);
        col = map.xToTile(checkX);
        row = map.yToTile(checkY);
        if (dir > 0 ? (map.tileBits(col, row, 1) == 1
                && map.tileBits(col - 1, row, 4) == 4)
                : (map.tileBits(col, row, 1) == 1
                        && map.tileBits(col + 1, row, 4) == 4))
            return 2;
        return 0;
    }

    /**
     * Returns true if the bounds moved by dir, and that box one tile lower, hit nothing.
     */
    protected boolean canStepTo(int dir) {
        Rect rc = getBounds();
        Rect test = new Rect(rc);
        int m = getCollisionMask();
        test.translate(dir, 0);
        int f = CollisionBody.firstTileBits(test, map, m);
        // The box is tested again one tile lower so the step is only allowed where the ground
        // below is also free.
        test.translate(0, map.getTileHeight());
        int r = CollisionBody.firstTileBits(test, map, m);
        if (f == 0 && r == 0)
            return true;
        return false;
    }

    /**
     * Moves horizontally by the clipped distance; returns true if it was clipped.
     */
    protected boolean resolveHorizontal(int hSpeed) {
        if (hSpeed == 0)
            return false;
        // Slope steps are only taken in state 1; in state 2 the character just slides into the
        // tile and is clipped.
        if (getState() == 1) {
            switch (findSlope(hSpeed)) {
                case 1:
                    // The whole character is lifted or lowered by a full tile before the
                    // horizontal sweep, so the sweep runs from the stepped height.
                    move(0, -map.getTileHeight());
                    break;
                case 2:
                    move(0, map.getTileHeight());
                    break;
            }
        }
        int[] candidates = new int[5];
        candidates[0] = hSpeed;
        candidates[1] = adjustX(hSpeed);
        candidates[2] = clampAgainst(GameManager.getInstance().player, hSpeed);
        candidates[3] = clampAgainst(standing(GameManager.getInstance().boss1), hSpeed);
        candidates[4] = clampAgainst(standing(GameManager.getInstance().boss2), hSpeed);

        // The smallest candidate in the direction of travel wins: map sweep and the three tracked
        // characters each can only shorten the move. Example: hSpeed 6 with candidates 6, 4, 6, 2,
        // 6 moves 2 and reports a clip.
        int resolved = (hSpeed > 0) ? MathUtil.minOf(candidates) : MathUtil.maxOf(candidates);
        moveX(resolved);
        // Any clip, even by one unit, counts as a hit; callers such as handleEdge zero the
        // velocity on it.
        return resolved != hSpeed;
    }

    /**
     * Moves vertically by the clipped distance; returns true if it was clipped.
     */
    protected boolean resolveVertical(int vSpeed) {
        if (vSpeed == 0)
            return false;
        int[] candidates = new int[5];
        candidates[0] = vSpeed;
        candidates[1] = adjustY(vSpeed);
        candidates[2] = clampAgainstReverse(GameManager.getInstance().player, vSpeed);
        candidates[3] = clampAgainstReverse(standing(GameManager.getInstance().boss1), vSpeed);
        candidates[4] = clampAgainstReverse(standing(GameManager.getInstance().boss2), vSpeed);

        // Same rule as the horizontal case: the result is the candidate closest to zero on the
        // side of vSpeed.
        int resolved = (vSpeed > 0) ? MathUtil.minOf(candidates) : MathUtil.maxOf(candidates);
        moveY(resolved);
        return resolved != vSpeed;
    }

    protected int getCollisionState() {
        int mask = getCollisionMask();
        if (collider.hitLeft(map, mask) != 0)
            return 1;
        if (collider.hitRight(map, mask) != 0)
            return 2;
        return 0;
    }

    protected void setVelocityPending(int moveSpeed, int stopDistance) {
        setVelocityX(moveSpeed);
        pendingMove = stopDistance;
    }

    /**
     * Decelerates the X velocity by pendingMove until it changes sign.
     */
    protected void applyMomentum() {
        // pendingMove must oppose velocityX to act as braking; with the same sign or zero nothing
        // happens here.
        boolean rightStop = pendingMove > 0 && velocityX < 0;
        boolean leftStop = pendingMove < 0 && velocityX > 0;
        if (rightStop || leftStop) {
            // The move uses the velocity before braking is applied this frame.
            resolveHorizontal(velocityX);
            int afterMove = velocityX + pendingMove;
            // Velocity is reduced only while it keeps its sign; reaching zero or crossing it stops
            // the motion. Example: velocityX -5, pendingMove 2 gives -3, -1, then stop.
            if ((rightStop && afterMove < 0) || (leftStop && afterMove > 0)) {
                setVelocityX(afterMove);
            } else {
                stopMoving();
            }
        }
    }

    protected void stopMoving() {
        pendingMove = 0;
        setVelocityX(0);
    }

    protected void nudgeDown(int knockSpeed, int knockHeight) {
        startMove(applyDirectionSign(knockSpeed, getAltDirection()), -knockHeight);
    }

    protected void nudgeUp(int knockSpeed, int knockHeight) {
        startMove(-applyDirectionSign(knockSpeed, getAltDirection()), -knockHeight);
    }

    protected void pushByDirection(int pushDist, int pushHeight) {
        if (pushDist > 0) {
            int hV = applyDirectionSign(pushDist, getAltDirection());
            // The stored braking value always opposes hV, matching the sign rule applyMomentum
            // expects.
            setVelocityPending(hV, hV > 0 ? -pushHeight : pushHeight);
        }
    }

    protected void pushByDirectionArg(byte dir, int pushDist, int pushHeight) {
        if (pushDist > 0) {
            int hV = applyDirectionSign(pushDist, dir);
            setVelocityPending(hV, hV > 0 ? -pushHeight : pushHeight);
        }
    }

    protected void resetMove() {
        setState((byte) 2);
        setVelocity(0, 0);
        // The one-unit drop marks the Y position as changed and starts the fall just below the
        // current spot.
        setY(posY + 1);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean v) {
        hidden = v;
    }

    /**
     * Returns the magnitude of pos, negative for directions 1, 5 and 7.
     */
    public static int applyDirectionSign(int pos, byte dir) {
        int abs = Math.abs(pos);
        // Only the sign depends on dir; the sign of pos is dropped. Example: pos -3 with dir 2
        // gives 3.
        return (dir == 1 || dir == 5 || dir == 7) ? -abs
                : abs;
    }

    /**
     * Returns the opposite direction; other values are returned unchanged.
     */
    public static byte reverseDirection(byte dir) {
        switch (dir) {
            case 1:
                dir = 2;
                break;
            case 2:
                dir = 1;
                break;
            case 5:
                dir = 8;
                break;
            case 6:
                dir = 7;
                break;
            case 7:
                dir = 6;
                break;
            case 8:
                dir = 5;
                break;
            case 3:
                dir = 4;
                break;
            case 4:
                dir = 3;
                break;
            default:
                break;
        }
        return dir;
    }

    /**
     * Returns the vector from one point towards another, scaled to the given length.
     */
    public static IntPoint scaleVector(int fromX, int fromY, int toX, int toY, int scale) {
        int dx = toX - fromX;
        int dy = toY - fromY;
        if (dx == 0 && dy == 0)
            return new IntPoint(0, 0);
        // The integer square root may round down; the second zero check guards the division.
        // Example: dx 3, dy 4, scale 10 gives 6, 8.
        int dist = (int) MathUtil.integerSqrt(dx * dx + dy * dy);
        if (dist == 0)
            return new IntPoint(0, 0);
        // Multiplying before dividing keeps precision, but large dx times scale can overflow int.
        int retX = (dx * scale / dist);
        int retY = (dy * scale / dist);
        return new IntPoint(retX, retY);
    }

    /**
     * Clips a horizontal move against the map.
     */
    protected int adjustX(int hSpeed) {
        int ret = hSpeed;
        int m = getCollisionMask();
        if (hSpeed > 0)
            ret = collider.sweepRight(hSpeed, map, m);
        else if (hSpeed < 0)
            ret = collider.sweepLeft(hSpeed, map, m);
        return ret;
    }

    /**
     * Clips a vertical move against the map.
     */
    protected int adjustY(int vSpeed) {
        int ret = vSpeed;
        int m = getCollisionMask();
        if (vSpeed > 0)
            ret = collider.sweepDown(vSpeed, map, m);
        else if (vSpeed < 0)
            ret = collider.sweepUp(vSpeed, map, m);
        return ret;
    }

    protected boolean isBlockedBelow() {
        int m = getCollisionMask();
        return collider.blockedBelow(map, m) != 0;
    }

    protected int getBlockValue() {
        int m = getCollisionMask();
        return collider.blockedBelow(map, m);
    }

    protected boolean isBlockedInside() {
        return getBlockAt(getCollisionMask()) != 0;
    }

    protected int getBlockAt(int mask) {
        return collider.blockedInside(map, mask);
    }

    /**
     * Tile mask used for map collision checks.
     */
    private int getCollisionMask() {
        return 38;
    }

    /**
     * A boss blocks only while it fights: once fallen (no value left) its body is passed.
     */
    private static Character standing(MovableUnit boss) {
        return (boss != null && boss.hasValue()) ? boss : null;
    }

    protected int clampAgainst(Character target, int hSpeed) {
        int ret = hSpeed;
        // boss1 and boss2 are null on stages without them.
        if (target == null)
            return ret;
        if (hSpeed > 0)
            ret = collider.clipRight(target.collider, hSpeed);
        else if (hSpeed < 0)
            ret = collider.clipLeft(target.collider, hSpeed);
        return ret;
    }

    protected int clampAgainstReverse(Character target, int vSpeed) {
        int ret = vSpeed;
        if (target == null)
            return ret;
        if (vSpeed > 0)
            ret = collider.clipDown(target.collider, vSpeed);
        else if (vSpeed < 0)
            ret = collider.clipUp(target.collider, vSpeed);
        return ret;
    }

    protected boolean overlaps(Character other) {
        return collider.overlaps(other.collider);
    }

    protected boolean restsOn(Character other) {
        return collider.restsOn(other.collider);
    }

    protected boolean touchesAny(Vector list) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            // Only contact from the right is tested here.
            if (restsOn((Character) list.elementAt(i)))
                return true;
        }
        return false;
    }

    /**
     * Returns the horizontal move clipped by the nearest blocking event in the list.
     * Events of type 8 are always checked, others only when inside the hit box.
     */
    protected int findNearestX(Vector list, int initialDist) {
        int best = initialDist;
        for (int i = 0; i < list.size(); i++) {
            Collidable obj = (Collidable) list.elementAt(i);
            short type = obj.getType();
            boolean alwaysChecked = (type == 8);
            if (alwaysChecked || obj.collidesWithHitBox()) {
                if ((type == 1
                        || type == 2
                        || type == 3)
                        && obj.isStoppedState())
                    continue;
                if (type == 9
                        && (obj.isInState2() || obj.isTriggered()))
                    continue;
                int dist = clampAgainst(obj, initialDist);
                // The nearest blocker is the candidate with the smallest magnitude, since the list
                // may mix both directions of clip.
                if (Math.abs(dist) < Math.abs(best))
                    best = dist;
            }
        }
        return best;
    }

    /**
     * Returns the vertical move clipped by the nearest blocking event in the list.
     * Events of types 1, 2, 3 and 6 are always checked, others only when inside the hit box.
     */
    protected int findNearestY(Vector list, int initialDist) {
        int best = initialDist;
        for (int i = 0; i < list.size(); i++) {
            Collidable obj = (Collidable) list.elementAt(i);
            short type = obj.getType();
            boolean alwaysChecked = (type == 1 || type == 2 || type == 3 || type == 6);
            if (alwaysChecked || obj.collidesWithHitBox()) {
                // Events of types 1, 2 and 3 are skipped while rising, so they only block from
                // above.
                if ((type == 1
                        || type == 2
                        || type == 3)
                        && (velocityY < 0 || obj.isStoppedState()))
                    continue;
                if (type == 9
                        && (obj.isInState2() || obj.isTriggered()))
                    continue;
                int dist = clampAgainstReverse(obj, initialDist);
                if (Math.abs(dist) < Math.abs(best))
                    best = dist;
            }
        }
        return best;
    }

    /**
     * Returns the first active event in the list touched from the left, or null.
     */
    protected Collidable findFirstCollidable(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            Collidable obj = (Collidable) list.elementAt(i);
            short type = obj.getType();
            if ((type == 1
                    || type == 2
                    || type == 3)
                    && obj.isStoppedState())
                continue;
            if (type == 9
                    && (obj.isInState2() || obj.isTriggered()))
                continue;
            if (overlaps(obj))
                return obj;
        }
        return null;
    }

    protected static boolean boxTouches(Character other, Rect box) {
        return box.intersects(other.collider.getBox());
    }

    /**
     * Forwards an event to the map event with the given type and id, if any.
     */
    protected void applyEffect(short targetType, short targetId, short eventType) {
        if (targetType > 0 && targetId > 0) {
            Collidable target = GameManager.getInstance().findEventById((byte) targetType, targetId);
            if (target != null)
                target.onEvent(eventType);
        }
    }

    protected Item createAt(int typeId) {
        // The centre x and y are passed as the spawn coordinates.
        return createObject(typeId, collider.getCenterX(), collider.getCenterY());
    }

    /**
     * Spawns a unit picked from the spawn table of the given type; null if none.
     */
    protected Item createObject(int typeId, int x, int y) {
        Item ret = null;
        WeightedTable table = GameManager.getInstance().getSpawnTable(typeId);
        if (table != null) {
            int idx = table.pickIndex();
            if (table.isValidIndex(idx)) {
                int id = table.getValue(idx);
                byte dir = getAltDirection();
                ret = GameManager.getInstance().spawnUnit(id, x, y, dir);
            }
        }
        return ret;
    }

    /**
     * Sets the collider box from a sprite frame; -1 uses the current frame.
     */
    protected void updateBounds(int frameOverride) {
        int frame = (frameOverride == -1) ? sprite.currentIndex() : frameOverride;
        Rect dims = sprite.grid.getFrameRect(frame, 0);
        // The frame box is one unit shorter so the bottom edge rests on, not inside, the tile
        // below.
        dims.height--;
        collider.setBox(dims);
    }

    protected void syncBounds() {
        int frame = sprite.currentIndex();
        collider.setBox(sprite.grid.getCellRect(frame));
    }

    /**
     * Returns true if the area overlaps the target, applying the effect when the target can act.
     */
    public boolean checkHit(MovableUnit target, Rect area, int effect) {
        boolean r = false;
        if (area.intersects(target.getBounds())) {
            if (target.canAct())
                target.doAction(effect);
            r = true;
        }
        return r;
    }

    public void deliver(MovableUnit target, int effect, boolean registerAttacker) {
        if (registerAttacker) {
            target.registerAttacker(this);
        }
        // The hit arrives from the side opposite the target's current facing.
        target.takeHit(reverseDirection(target.getAltDirection()), effect, GameManager.contactHitLift);
    }

    /**
     * Processes the sequence's current event and advances it when done.
     */
    protected void handleEvent(CellSequence seq) {
        byte state = seq.getState();
        EventData event = seq.getCurrent();

        // A new event is started once, and in that same call it cannot also be completed because
        // the local state is still 0.
        if (state == 0) {
            onEvent(event);
            seq.markActive();
        }
        boolean canProcess = false;
        if (state == 1)
            canProcess = acceptsEvent(event);

        // The current event is read again so completion applies only if onEvent left the same
        // event type current.
        EventData check = seq.getCurrent();
        if (event.type == check.type && canProcess) {
            seq.markDone();
            short te = event.height;
            // The event's param picks the next event only when it is a valid index; otherwise the
            // selection is left alone.
            if (te >= 0 && te < seq.getSize()) {
                seq.select(te);
            }
        }
    }

    /** Called when an event starts. */
    public void onEvent(EventData event) {
    }

    /** Returns true when the active event is complete. */
    public boolean acceptsEvent(EventData event) {
        return true;
    }

    protected void releaseIfIdle(boolean advance) {
        if (!isFrameReset() && !advance)
            sprite.advanceRow();
    }

    public void spawnEffect(int effectKind) {
        int maxVal = 20;
        int roll = Util.randomRange(0, maxVal + 1);
        // Example: roll 10 with effectKind 2 gives 100. The roll also decides facing, left for 10
        // and above.
        int effectType = (roll + 40) * effectKind;
        boolean facingLeft = (roll >= (maxVal / 2));
        IntPoint c = getCenter();
        GameManager.getInstance().spawnEffect(c.x, c.y, effectType, facingLeft);
    }

    protected IntPoint getCenter() {
        IntPoint r = new IntPoint();
        r.x = getX();
        // The center point is 8 units below the top of the bounds, measured from the
        // bottom-anchored Y.
        r.y = getY() - getBounds().height + 8;
        return r;
    }
}
