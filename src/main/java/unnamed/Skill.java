/*
 * Drives one map unit whose type id selects a StageDef, and whose config.behaviour picks one of
 * three behaviours: 1, a unit that walks back and forth within a radius and attacks the hero
 * through three detection boxes; 2, a unit that homes in on the hero once it is detected and
 * spends itself on contact; 3, a unit that descends from a fixed point toward a limit and fires
 * attachments in a cycle. Fields are filled by load, then setup runs the behaviour's init, and
 * begin restores the unit again later. Each update dispatches on the behaviour and on the current
 * getDirection value, which this class uses as its action state. phase, delay, cooldown and
 * subPhase are shared between these steps, and a separate TileView overlay draws above the unit
 * with a health bar.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Skill extends MovableUnit {
    private short startX;
    private short startY;
    private byte  startFacing;
    /**
     * When false, begin and initMelee place the unit with setTile(startX, startY); when true they
     * use setPosition with the same values.
     */
    private boolean startInPixels;
    private boolean canAttackFar;
    private boolean canAttackNear;
    private boolean canJump;
    private short range;
    private short maxRange;
    private short jumpHeight;
    private short hitBoxOffsetX;
    private short hitBoxWidth;
    private short hitBoxOffsetY;
    private short hitBoxHeight;
    private short forwardReach;
    private short delayMax;
    private short attackDamage;
    private short backwardReach;
    private short cooldownMax;
    /**
     * Copied into lifetime by setup only when nonzero; a zero duration leaves lifetime at 0, so
     * tickLifetime never hides the unit.
     */
    private int duration;
    private int lifetime;
    private short deathTargetType;
    private short deathTargetId;
    private short deathEvent;
    private int dropTableId;
    private short attackRadius;
    /**
     * Horizontal limits of the walk for behaviour 1, set by computeRange as the current x minus
     * and plus attackRadius.
     */
    private short minX, maxX;
    private short baseY;
    /**
     * For behaviour 3, initPatrol turns entries 0 to 3 into pixels: the x, the top y of the marker
     * line, the start y and the lowest y the unit reaches. That behaviour needs at least four
     * entries.
     */
    private short[] points;
    /**
     * For behaviour 1, selects updateTarget (1) or updateAim (2). For behaviour 3, 1 waits for the
     * hero and 2 runs updateSubState.
     */
    private byte phase;

    public StageDef config;
    /**
     * delay and cooldown count down by one per tick through tickDelay and tickCooldown and stop at
     * zero; zero is what isDelayOver and isCooldownOver accept.
     */
    private short delay;
    private short cooldown;
    private Rect hitBox2;
    private Rect frontBox;
    private Rect backBox;
    /**
     * Used by behaviour 3 only: 1 while the unit is still descending, 2 once it has reached
     * points[3] and runs the attack cycle.
     */
    private byte subPhase;
    private TileView animation;
    /**
     * 1 or 2; selects the overlay column, and 2 plays once before updateAnimState returns it to 1.
     */
    private byte animState;

    public Skill() {
        layer = 2;
    }

    /**
     * Fields are read in a fixed order that must match the stream layout; each read advances the
     * stream, so reordering any line shifts every later value.
     */
    public void load(DataInputStream stream) throws IOException {
        depth = stream.readShort();                 // 床位置
        short typeId = stream.readShort();          // 技能ID
        // The config is looked up while reading, so getType, getSize and the behaviour switches
        // all depend on this id having a StageDef.
        config = GameManager.getInstance().findStageDef(typeId);
        startInPixels = stream.readBoolean();       // 是否左右反转
        canAttackFar = stream.readBoolean();        // 是否远距离攻击
        canAttackNear = stream.readBoolean();       // 是否近距离攻击
        canJump = stream.readBoolean();             // 是否闪避
        range = stream.readShort();                 // 技能范围
        maxRange = stream.readShort();              // 最大范围
        jumpHeight = stream.readShort();            // 特效
        hitBoxOffsetX = stream.readShort();         // 技能出现 范围
        hitBoxWidth = stream.readShort();           // 技能出现 范围
        hitBoxOffsetY = stream.readShort();         // 技能出现 范围
        hitBoxHeight = stream.readShort();          // 技能出现 范围
        forwardReach = stream.readShort();          // 前触发范围
        delayMax = stream.readShort();              // 前触发时间
        attackDamage = stream.readShort();          // 后触发范围
        backwardReach = stream.readShort();         // 后触发时间
        cooldownMax = stream.readShort();           // 技能结束后时间
        duration = stream.readInt();                // 生命时间
        deathTargetType = stream.readShort();       // 技能消失后 障碍物位置 偏移量
        deathTargetId = stream.readShort();         // 技能消失后 障碍物位置 偏移量
        deathEvent = stream.readShort();            // 技能消失后 停顿 帧数
        dropTableId = stream.readInt();             // 技能消失后 产生事件
        attackRadius = stream.readShort();          // 攻击范围
        // The short is narrowed to a byte, so values outside -128..127 wrap. maxValue serves as the
        // full value: begin and the init methods copy it into value, and drawAnimation divides by
        // it.
        maxValue = (byte) stream.readShort();           // 最大生命值
        startX = stream.readShort();                // 起始X
        startY = stream.readShort();                // 起始Y
        // Narrowed from a short to a byte, so values outside -128..127 wrap.
        startFacing = (byte) stream.readShort();    // 朝向
        short pointCount = stream.readShort();      // 移动轨迹数量
        // A negative count makes the array allocation throw NegativeArraySizeException.
        points = new short[pointCount];
        for (int i = 0; i < pointCount; ++i) {
            points[i] = stream.readShort();         // 移动轨迹
        }
    }

    public short getType() {
        return config.id;
    }

    /**
     * Runs the behaviour's init before reset and the lifetime setup; an unknown behaviour skips
     * init and only resets.
     */
    public void setup() {
        switch (config.behaviour) {
            case 0x01 : initMelee();  break;
            case 0x02 : initFollow(); break;
            case 0x03 : initPatrol();  break;
        }

        reset();

        if (duration != 0) {
            setLifetime(duration);
        }
    }

    /**
     * Restores value and position for a unit already set up. Unlike initMelee it does not multiply
     * attackRadius or recompute the walk bounds, so repeated calls do not rescale the radius.
     */
    public void begin() {
        setHidden(false);

        value = maxValue;
        updateBounds(config.frame);

        switch (config.behaviour) {
            case 0x01 : {
                setDirection((byte)1, startFacing);

                if (!startInPixels) {
                    setTile(startX, startY);
                } else {
                    setPosition(startX, startY);
                }

                phase = 1;
                setState((byte)1);
                break;
            }
            case 0x02 : {
                setDirection((byte)1, startFacing);
                setTile(startX, startY);
                break;
            }
            case 0x03 : {
                startIdle();
            }

        }
    }

    /**
     * The unit is hidden once the given number of updates has passed.
     */
    private void setLifetime(int ticks) {
        lifetime = ticks;
    }

    /**
     * Counts down only while positive and hides on the tick that reaches zero; a lifetime of 3
     * hides on the third call. Only updateActive calls it, so only behaviour 1 expires this way.
     */
    private void tickLifetime() {
        if (lifetime > 0 && --lifetime == 0) {
            setHidden(true);
        }
    }

    public short getSize() {
        return config.size;
    }

    protected void onStateChanged(byte state, byte oldState) {
        switch (config.behaviour) {
            case 0x01 : playSkill(state, oldState); break;
            case 0x02 : applyEffect(state, oldState); break;
            case 0x03 : applyStance(state, oldState); break;
        }
    }

    /**
     * The frame-reset flag is cleared before the behaviour step, so sprite.advanceRow runs only if
     * nothing during that step set it again.
     */
    public void update() {
        if (isHidden()) {
            return;
        }

        advanceFrame();

        setFrameReset(false);
        switch (config.behaviour) {
            case 0x01 : updateActive(); break;
            case 0x02 : updateFight();  break;
            case 0x03 : updateChase();   break;
        }
        if (!isFrameReset()) {
            sprite.advanceRow();
        }
    }

    // ---------------------------------------------------------------------
    // 通用处理
    // ---------------------------------------------------------------------
    // region
    protected void playSkill(byte state, byte oldState) {
        switch (state) {
            case 1: sprite.setColumn(config.links[0]); break;
            case 2: sprite.setColumn(config.links[1]); break;
            case 3: sprite.setColumn(config.links[2]); break;
            case 4: sprite.setColumn(config.links[3]); break;
            case 5: sprite.setColumn(config.links[4]); break;
            case 6: sprite.setColumn(config.links[5]); break;
            case 7: sprite.setColumn(config.links[6]); break;
            case 8: sprite.setColumn(config.links[7]); break;
        }

        setFacingOther(oldState);
    }

    /**
     * Direction 1 and 2 run the phase logic; 5 sets a velocity and, for type 7 with value left,
     * strikes unless the hero is in backBox; 6 plays the end and returns; 7 runs tryMove; 8 runs
     * tryBlock for type 7 and tryAttack otherwise.
     */
    private void updateActive() {
        switch (getDirection()) {
            case 1:
            case 2: {
                switch (phase) {
                    case 1  : updateTarget(); break;
                    case 2  : updateAim(); break;
                }
                break;
            }
            case 5  : {
                setVelocity(1, 6);
                if (getType() == 7) {
                    if (getValue() > 0) {
                        if (!isInBackBox()) {
                            tryStrike((byte)2);
                        }
                    }
                }
                break;
            }
            case 6  : if (config.id == 7) {
                endAction(23);
            } else {
                endAction(4);
            } return;
            case 7  : tryMove((byte)1);   break;
            case 8  : {
                if (config.id == 7) {
                    tryBlock();
                } else {
                    tryAttack((byte)1);
                }
                break;
            }
        }

        // Skips the rest once hidden, so a hidden unit does no state handling, trigger checks or
        // counting down.
        if (isHidden()) {
            return;
        }

        switch (getState()) {
            case 0x01 : onLanded();     break;
            case 0x02 : finishSpecial(); break;
        }

        // Timers, hit checks and overlay advance only while the unit still has value, so they stop
        // once doAction spends it.
        if (hasValue()) {
            tickLifetime();
            checkTrigger();
            tickDelay();
            tickCooldown();
            updateAnimState();
        }
    }

    protected void checkTrigger() {
        // Reaching within 16 pixels of the map bottom applies maxValue through doAction. A 0x08 block
        // underneath applies 1 and a 0x10 block applies maxValue.
        if (getBounds().y + 16 >= Character.map.getMapHeight()) {
            doAction(maxValue);
        } else if (canAct()) {
            switch (getBlockAt(24)) {
                case 0x08 : doAction(1); break;
                case 0x10 : doAction(maxValue); break;
            }
        }
    }

    // ---------------------------------------------------------------------
    // 瞄准
    // ---------------------------------------------------------------------
    private void updateAim() {
        switch (getDirection()) {
            case 1 :
            case 2 : {
                if (isInHitBox()) {
                    faceOther(GameManager.getInstance().player);

                    boolean close = false;
                    boolean far = false;
                    // A far hit starts the delay action only when the delay has run out; otherwise
                    // far stays true, which skips the strike below and leaves the unit standing.
                    if (canAttackFar && isInBackBox()) {
                        far = true;
                        if (isDelayOver()) {
                            startDelay();
                            return;
                        }
                    } else if (canAttackNear && isInFrontBox()) {
                        close = true;
                        // Type 7 always returns here: with cooldown over it either stands or
                        // starts the cooldown action depending on canStepTo, and with cooldown
                        // still running it strikes.
                        if (getType() == 7) {
                            if (isCooldownOver()) {
                                byte dir = getAltDirection();
                                if (canStepTo(Character.applyDirectionSign(range, dir))) {
                                    setDirection((byte)1);
                                } else {
                                    startCooldown();
                                }
                            } else {
                                tryStrike((byte)2);
                            }
                            return;
                        }
                        if (isCooldownOver()) {
                            startCooldown();
                            return;
                        }
                    }

                    // With the hero detected but in neither attack box, a positive range makes the
                    // unit strike toward it; a range of 0 leaves it standing.
                    if (!far && !close && range > 0) {
                        tryStrike((byte)2);
                        break;
                    }

                    // 待机
                    setDirection((byte)1);
                } else {
                    // Only when Y differs from baseY are the bounds re-centred on the current
                    // position, so the walk range follows the unit to a new height.
                    if (getY() != baseY) {
                        computeRange();
                    }

                    //清除
                    phase = 1;
                    stopAnimation();
                }
                break;
            }
        }
    }

    // ---------------------------------------------------------------------
    // 探索
    // ---------------------------------------------------------------------
    private void updateTarget() {
        byte dir = getDirection();
        byte move = getAltDirection();
        boolean change = true;

        switch (dir) {
            case 1: {
                // 站立状态
                if (maxRange > 0 && getFrameCount() >= (sprite.getRowSize() * 3)) {
                    // 设定 新方向
                    setDirection((byte)2,
                            Character.reverseDirection(move));
                    // 设定 出发位置
                    resolveHorizontal(Character.applyDirectionSign(maxRange, getAltDirection()));
                }
                break;
            }
            case 2: {
                // 查询新的位置
                if (maxRange > 0) {
                    // 判断移动范围
                    int dist = Character.applyDirectionSign(maxRange, move);
                    // Move value 2 is checked against maxX and 1 against minX; crossing either
                    // ends the walk. Example: x 100 and attackRadius 48 give bounds 52 to 148.
                    boolean fix2 = (move == 2 && getX() >= maxX) || (move == 1 && getX() <= minX);
                    if (fix2) {
                        setDirection((byte)1);
                    } else {
                        boolean fix = canStepTo(dist);
                        if (fix) {
                            setDirection((byte)1);
                        } else {
                            // 实施移动
                            fix = resolveHorizontal(dist);
                            if (fix) {
                                setDirection((byte)1);
                            }
                        }
                    }
                } else {
                    setDirection((byte)1);
                }
                break;
            }
            default:  {
                change = false;
                break;
            }
        }

        // Engagement happens only from a standing or walking step: phase 2 starts with full
        // cooldown and delay, so neither attack fires until its counter has run down, and the
        // overlay is shown.
        if (change && isInHitBox()) {
            phase = 2;
            cooldown = cooldownMax;
            delay = delayMax;

            playAnimation();
        }
    }

    /**
     * Types 7 and 8 first create actor 24 or 26 using this unit's facing. After decreaseValue, any
     * value left keeps types 7 and 8 in their current action and puts other types into direction
     * 5, while none left sets direction 6, which the update handlers finish through endAction.
     */
    public void doAction(int fix) {
        short type = getType();
        int h = 0;
        if (type == 7) {
            h = 24;
        } else if (type == 8) {
            h = 26;
        }

        if (h != 0) {
            GameManager.getInstance().createActor((byte) h, getAltDirection(), this);
        }

        decreaseValue(fix);
        if (getValue() > 0) {
            if (type != 7 && type != 8) {
                setDirection((byte)5);
            }
            playAltAnimation();
        } else {
            setDirection((byte)6);
            stopAnimation();
        }
    }

    // ---------------------------------------------------------------------
    // 类型 1
    // ---------------------------------------------------------------------
    // region 초기화
    private void initMelee() {
        value = maxValue;
        updateBounds(config.frame);
        initHitBox2();
        initBackBox();
        initFrontBox();

        setDirection((byte)1, startFacing);
        if (!startInPixels) {
            setTile(startX, startY);
        } else {
            setPosition(startX, startY);
        }
        // attackRadius is loaded in tiles and becomes pixels here, e.g. 3 tiles of width 16 give
        // 48. The compound assignment narrows to short, so results above 32767 wrap.
        attackRadius *= Character.map.getTileWidth();
        computeRange();

        phase = 1;
        setState((byte)1);
    }

    // endregion

    // region 이동영역 값 초기화
    private void computeRange() {
        // Both casts narrow to short, so positions near the short range wrap around.
        minX  = (short)(getX() - attackRadius);
        maxX = (short)(getX() + attackRadius);
        baseY = getY();
    }

    /**
     * All three boxes share the same vertical extent from hitBoxOffsetY and hitBoxHeight and
     * differ only horizontally; frontBox uses backwardReach and backBox uses forwardReach.
     */
    private void initHitBox2() {
        hitBox2 = new Rect(
                -hitBoxOffsetX,
                -hitBoxOffsetY,
                hitBoxOffsetX + hitBoxWidth,
                hitBoxOffsetY + hitBoxHeight);
    }

    private void initFrontBox() {
        frontBox = new Rect(
                -backwardReach,
                -hitBoxOffsetY,
                backwardReach,
                hitBoxOffsetY + hitBoxHeight);
    }

    private void initBackBox() {
        backBox = new Rect(
                -forwardReach,
                -hitBoxOffsetY,
                forwardReach,
                hitBoxOffsetY + hitBoxHeight);
    }

    // endregion

    // region 판정
    // 감지영역
    private boolean isInHitBox() {
        // Returns false whenever the hero has no value, so a hero without value never starts or
        // keeps an engagement. The other two box checks do not test this.
        Hero hero = GameManager.getInstance().player;
        if (hero.hasValue()) {
            return Character.boxTouches(hero, offsetBox(hitBox2));
        }
        return false;
    }

    // 멀리있을시 공격범위
    private boolean isInBackBox() {
        Hero hero = GameManager.getInstance().player;
        return Character.boxTouches(hero, offsetBox(backBox));
    }

    // 근접시 공격범위
    private boolean isInFrontBox() {
        Hero hero = GameManager.getInstance().player;
        return Character.boxTouches(hero, offsetBox(frontBox));
    }

    // endregion

    // region

    private boolean isDelayOver() {
        if (delay == 0) return true;
        return false;
    }

    private void tickDelay() {
        if (delay > 0) delay--;
    }

    /**
     * Direction 7 is handled by tryMove, which returns to direction 1 at the sprite's last row.
     */
    private void startDelay() {
        delay = delayMax;
        setDirection((byte)7);
    }

    private boolean isCooldownOver() {
        if (cooldown == 0) return true;
        return false;
    }

    private void tickCooldown() {
        if (cooldown > 0) cooldown--;
    }

    /**
     * Direction 8 is handled by tryBlock for type 7 and tryAttack for others.
     */
    private void startCooldown() {
        cooldown = cooldownMax;
        setDirection((byte)8);
    }

    /**
     * On the hit row, a hero in direction 33 is moved to 34 instead of being damaged, except for
     * type 3. Otherwise a hit needs the hero able to act and checkHit to pass with the point from
     * sprite cell 0 and attackDamage.
     */
    private void tryMove(byte fix) {

        if (sprite.getRow() == config.hitFrame) {
            Hero hero = GameManager.getInstance().player;

            if (hero.getDirection() == 33 && getType() != 3) {
                hero.setDirection((byte)34);
            } else {
                if (hero.canAct() && checkHit(hero,  sprite.createPointAt(0), attackDamage)) {
                    deliver(hero, config.damage, true);
                }
            }
        }

        if (sprite.isLastRow()) {
            setDirection(fix);
        }
    }

    private void tryAttack(byte fix) {
        if (sprite.getRow() == config.actionFrame) {
            fireAttachment(config.rangeStart, config.rangeEnd, (byte)2);
        }

        if (sprite.isLastRow()) {
            setDirection(fix);
        }
    }

    /**
     * Unlike tryAttack, this returns to direction 2 rather than 1 at the last row; updateAim
     * handles both alike.
     */
    private void tryBlock() {
        if (sprite.getRow() == config.actionFrame) {
            attackTarget();

            GameManager.getInstance().shakeCamera();
        }

        if (sprite.isLastRow()) {
            setDirection((byte)2);
        }
    }

    /**
     * Applies only to a hero in state 1 within 5 pixels vertically; e.g. unit y 100 and hero y 104
     * give 4 and qualify, while 106 gives 6 and does not.
     */
    private void attackTarget() {
        Hero hero = GameManager.getInstance().player;
        int distance = Math.abs(getY() - hero.getY());
        byte heroState = hero.getState();
        if (distance <= 5 && heroState == 1) {
            if (!isBlocked(hero)) {
                hero.tileToX(config.rangeStart);
            }
        }
    }

    private boolean isBlocked(Character obj) {
        return false;
    }

    public void tryStrike(byte fix) {

        byte dir = getAltDirection();

        // range is signed by facing. A true canStepTo triggers a jump (when canJump is set)
        // or standing; otherwise the horizontal resolve decides between standing and the given
        // direction.
        int move = Character.applyDirectionSign(range, dir);
        if (canStepTo(move)) {
            if (canJump) {
                nudgeDown(range, jumpHeight);
                setDirection((byte)3);
            } else {
                setDirection((byte)1);
            }

        } else {
            boolean fix2 = resolveHorizontal(move);
            if (fix2) {
                setDirection((byte)1);
            } else {
                setDirection(fix);
            }
        }
    }

    // endregion

    // 动作结束后隐藏, 放置障碍物并产生事件
    private void endAction(int e) {

        // Waits for the final row, then hides the unit, sends deathEvent to the map event
        // deathTargetType/deathTargetId, and spawns a drop from the dropTableId spawn table.
        if (sprite.isLastRow()) {
            setHidden(true);
            // This three-argument applyEffect is a separate overload from the two-argument state
            // handler used by behaviour 2.
            applyEffect(deathTargetType, deathTargetId, deathEvent);
            createAt(dropTableId);
        }
    }

    /**
     * Type 8 counts as able to act only in phase 2, so checkTrigger ignores hits on it until it is
     * engaged.
     */
    public boolean canAct() {
        boolean d = false;
        if (hasValue()) {
            if (config.id == 8) {
                if (phase == 2) {
                    d = true;
                }
            } else {
                d = true;
            }
        }
        return d;
    }

    private void finishSpecial() {
        setRange(GameManager.enemyGravity, 20);
        resolveMovement();
        handleEdge((byte)3, (byte)4, (byte)1);
    }

    /**
     * Runs for state 1. Unless isBlockedBelow holds, it calls resetMove and moves direction 5 or 6
     * to 4.
     */
    protected void onLanded() {
        if (isBlockedBelow()) return;

        resetMove();
        if (isBlocked(getDirection())) {
            setDirection((byte)4);
        }
    }

    protected boolean isBlocked(byte state) {
        if (state == 5 || state == 6) {
            return true;
        }
        return false;
    }

    /**
     * Type 7 never passes events on to applyEffect.
     */
    protected void triggerEvent(byte type, int x, int y) {
        if (config.id != 7) {
            applyEffect(type, (short) x, (short) y);
        }
    }

    // ---------------------------------------------------------------------
    // 类型 2
    // ---------------------------------------------------------------------
    private void initFollow() {
        value = maxValue;
        updateBounds(config.frame);
        initHitBox2();
        initBackBox();

        setDirection((byte)1, startFacing);
        setTile(startX, startY);
    }

    /**
     * States 1, 2 and 6 select config.links[0], [1] and [2].
     */
    private void applyEffect(byte state, byte oldState) {
        switch (state) {
            case 1: sprite.setColumn(config.links[0]); break;
            case 2: sprite.setColumn(config.links[1]); break;
            case 6: sprite.setColumn(config.links[2]); break;
        }

        setFacingOther(oldState);
    }

    /**
     * Direction 1 waits for the hero, 2 chases it, and 6 plays the end and returns; delay is
     * counted down on every other tick.
     */
    private void updateFight() {
        switch (getDirection()) {
            case 1   : tryWalkAttack(); break;
            case 2   : trackTarget();  break;
            case 6   : endAction(4);   return;
        }

        tickDelay();
    }

    private void tryWalkAttack() {
        if (isInHitBox()) {
            setDirection((byte)2);    playAnimation();
        }
    }

    private void trackTarget() {
        MovableUnit hero = GameManager.getInstance().player;

        // Each frame the unit faces the hero and moves toward it. On contact it deals damage and
        // then applies maxValue through doAction.
        if (hero.hasValue()) {
            faceOther(hero);
            computeOffset();
            if (checkHit(hero, getBounds(), attackDamage)) {
                deliver(hero, config.damage, true);
                doAction(maxValue);
            }
        }
    }

    /**
     * Moves by the vector scaleVector returns for this unit's centre, the hero's centre and
     * this.range.
     */
    private void computeOffset() {
        Hero hero = GameManager.getInstance().player;
        IntPoint range = scaleVector(getCenterX(), getCenterY(),
                                    hero.getCenterX(), hero.getCenterY(),
                                    this.range);

        move(range.x, range.y);
    }

    // ---------------------------------------------------------------------
    // 类型 3
    // ---------------------------------------------------------------------
    private void applyStance(byte state, byte oldState) {
        switch (state) {
            case 1: sprite.setColumn(config.links[0]); break;
            case 2: sprite.setColumn(config.links[1]); break;
            case 3: sprite.setColumn(config.links[2]); break;
            case 4: sprite.setColumn(config.links[3]); break;
            case 5: sprite.setColumn(config.links[4]); break;
            case 6: sprite.setColumn(config.links[5]); break;
        }
    }

    /**
     * Converts the first four points from tiles to pixels: x to the tile centre, points[1] to the
     * row top, and points[2] and [3] to row centres. For example, with tile width 16 and
     * tileToX(5) equal to 80, points[0] = 5 becomes 88.
     */
    private void initPatrol() {
        value = maxValue;
        updateBounds(config.frame);
        initHitBox2();

        int hw = Character.map.getTileWidth()/2;
        int hh = Character.map.getTileHeight()/2;

        points[0] = (short)(Character.map.tileToX(points[0]) + hw);
        points[1] = (short)Character.map.tileToY(points[1]);
        points[2] = (short)(Character.map.tileToY(points[2]) + hh);
        points[3] = (short)(Character.map.tileToY(points[3]) + hh);

        startIdle();
    }

    /**
     * Contact damage through interact applies in every phase while value remains, even before the
     * hero is detected.
     */
    private void updateChase() {
        switch (phase) {
            case 1 : {
                if (isInHitBox()) beginCharge();
                break;
            }
            case 2 : {
                switch (getDirection()) {
                    case 0x06 : {
                        endAction(3);
                        return;
                    } default: updateSubState(); break;
                }

                break;
            }
        }

        if (hasValue()) {
            interact(GameManager.getInstance().player, GameManager.enemyContactDamage, GameManager.enemyContactForce);
        }
    }

    /**
     * Losing the hero at any point sends the unit back to its start point through startIdle. In
     * subPhase 2 the unit loops: wait cooldownMax ticks in direction 1, play direction 3, then
     * direction 4 fires at actionFrame and restarts the wait.
     */
    private void updateSubState() {
        byte dir = getDirection();
        if (!isInHitBox()) { startIdle(); return; }

        switch (subPhase) {
            case 1 : {
                switch (dir) {
                    case 2: tryAdvance();  break;
                }
                break;
            }
            case 2 : {
                switch (dir) {
                    case 1: tickCounter();  break;
                    case 3: checkHitEnd();  break;
                    case 4: updateRetreat(); break;
                }
                break;
            }
        }
        switch (dir) {
            case 5 : updateDrag(); break;
        }
    }

    private void beginCharge() {
        phase    = 2;
        subPhase = 1;
        setDirection((byte)2);
        setAnimating(true);
    }

    private void startIdle() {
        phase = 1;
        setDirection((byte)1);
        setAnimating(false);

        setPosition(points[0], points[2]);

        stopAnimation();
    }

    private void startRecover() {
        setDirection((byte)3);
    }

    private void startAttack() {
        cooldown = cooldownMax;
        subPhase = 2;
        setDirection((byte)1);
    }

    private void startExit() {
        setDirection((byte)4);
    }

    /**
     * Moves the unit by range each call and clamps at points[3]. Example: y 40, range 6, limit 50
     * gives 46 (false), then 52 clamped to 50 (true).
     */
    private boolean advanceToward() {
        boolean done = false;
        int next = getY() + range;
        if (next >= points[3]) {
            next = points[3];
            done = true;
        }
        setY(next);
        return done;
    }

    private void tryAdvance() {
        if (advanceToward()) {
            startAttack();
            playAnimation();
        }
    }

    /**
     * Decrements before testing, so a cooldownMax of 30 reaches zero and starts direction 3 on the
     * thirtieth call.
     */
    private void tickCounter() {
        tickCooldown();
        if (isCooldownOver()) startRecover();
    }

    private void checkHitEnd() {
        if (sprite.isLastRow()) startExit();
    }

    private void updateRetreat() {
        if (sprite.getRow() == config.actionFrame) {
            fireAttachment(config.rangeStart, config.rangeEnd, (byte)2);
        }

        if (sprite.isLastRow()) {
            startAttack();
        }
    }

    /**
     * Direction 5 with value left: while descending the unit keeps moving and returns to direction
     * 2 at the last row; at the bottom it restarts the attack cycle instead.
     */
    private void updateDrag() {
        if (getValue() > 0) {
            if (subPhase == 1) {
                advanceToward();
                if (sprite.isLastRow()) {
                    setDirection((byte)2);
                }
            } else if (subPhase == 2) {
                if (sprite.isLastRow()) {
                    startAttack();
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // paint
    // ---------------------------------------------------------------------
    public void paint(Graphics g) {
        if (isHidden()) {
            return;
        }

        if (config.behaviour == 3) {
            if (phase == 2) {
                drawMarker(g, getX()-1, points[1], getY()); // 목표 좌표
            }
        }

        super.paint(g);

        paintSprite(g);
    }

    /**
     * Converts world coordinates through the camera and draws a two-pixel-wide vertical line, a
     * white column with a grey column to its right.
     */
    public static void drawMarker(Graphics g, int worldX, int startY, int endY) {
        Camera cam = Character.map.getCamera();
        int sx = cam.toLocalX(worldX);
        int sy = cam.toLocalY(startY);
        int ey = cam.toLocalY(endY);
        g.setColor(0xFFFFFF);
        g.drawLine(sx, sy, sx, ey);
        g.setColor(0x808080);
        g.drawLine(sx+1, sy, sx+1, ey);
    }

    /**
     * Must be called before the unit updates or engages, since begin, updateAim, doAction and
     * updateAnimState all use animation without a null check.
     */
    public void setAnimation(Image image, Background def) {
        animation = new TileView(image, def);
        animation.setVisible(false);
    }

    private void playAnimation() {
        setAnimState((byte)1);
        animation.setVisible(true);
    }

    private void stopAnimation() {
        animation.setVisible(false);
    }

    private void playAltAnimation() {
        setAnimState((byte)2);
        animation.setVisible(true);
    }

    /**
     * State 1 shows column 1 and state 2 column 0; other values are stored without changing the
     * column.
     */
    private void setAnimState(byte state) {
        switch (state) {
            case 1 : animation.setColumn(1); break;
            case 2 : animation.setColumn(0); break;
        }
        animState = state;
    }

    /**
     * Advances a row every call; state 2 plays through once and then switches to state 1.
     */
    private void updateAnimState() {
        switch (animState) {
            case 2:
                if (animation.isLastRow()) {
                    setAnimState((byte)1);
                }
                break;
        }

        animation.advanceRow();
    }

    /**
     * The overlay is lifted above the unit by its bounds height: type 5 by height+3, type 8 by
     * half height+2, others by height+6; e.g. height 20 gives y-26 by default.
     */
    private void paintSprite(Graphics g) {

        if (!animation.isVisible()) {
            return;
        }

        short x = getX();
        int y = getY();
        switch (config.id) {
            case 0x05 : y -= getBounds().height + 3; break;
            case 0x08 : y -= getBounds().height / 2 + 2; break;
            default:      y -= getBounds().height + 6; break;
        }

        drawAnimation(g, x, y);
    }


    private void drawAnimation(Graphics g, int worldX, int worldY) {
        Camera cam = Character.map.getCamera();
        int sx = cam.toLocalX(worldX);
        int sy = cam.toLocalY(worldY);

        animation.paintCurrent(g, sx, sy);

        // 生命条
        int hp  = this.value;
        int maxHp  = this.maxValue;
        int w = 19;
        // Health bar width scales value against maxValue over 19 pixels. For example, 5 of 10 gives
        // (5*19)/10 = 9 pixels. A maxValue of zero throws here, and a result of zero or less draws no
        // bar.
        int p = (hp * w) / maxHp;
        if (p <= 0) return;

        // The bar is anchored at the overlay's cell 0, offset from the screen position of the
        // overlay.
        IntPoint anchorPoint = animation.createCell(0);
        anchorPoint.translate(sx,sy);
        sx = anchorPoint.x;
        sy = anchorPoint.y;

        // Three stacked one-pixel lines at sy-1, sy and sy+1, each from x1 to x2 inclusive, so p =
        // 9 covers x1 through x1+8.
        final int x1 = sx;
        final int x2 = sx + p - 1;
        final int y1 = sy - 1;
        final int y2 = y1 + 1;
        final int y3 = y2 + 1;
        g.setColor(0x56B379);
        g.drawLine(x1, y1, x2, y1);
        g.setColor(0xABFFCB);
        g.drawLine(x1, y2, x2, y2);
        g.setColor(0x3B8055);
        g.drawLine(x1, y3, x2, y3);

    }

    // endregion
}
