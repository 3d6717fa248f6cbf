package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player character, on layer 1. As for the other units, the Character direction is the
 * action and the alt direction the facing (1 = left, 2 = right); state 1 is on the ground and
 * state 2 in the air. HP is the MovableUnit value. Weapons are the item slots: slot 0 is the
 * melee weapon, the others are thrown through the attached Turret while their count lasts.
 * Specials (skills) are cast with charges, milk is gold.
 */
public class Hero extends MovableUnit {
    /** Actions. Column ACTION_COLUMNS[action] of the player sprite animates each of them. */
    private static final byte ACT_STAND = 1;
    private static final byte ACT_WALK = 2;
    private static final byte ACT_RISE = 3;
    private static final byte ACT_FALL = 4;
    private static final byte ACT_CROUCH = 5;
    private static final byte ACT_ATTACK = 6;
    private static final byte ACT_JUMP_ATTACK = 7;
    private static final byte ACT_DASH = 8;
    private static final byte ACT_DASH_ATTACK = 9;
    private static final byte ACT_THROW = 10;
    private static final byte ACT_CAST = 11;
    private static final byte ACT_HURT = 12;
    private static final byte ACT_DYING = 13;
    /** Dead: GameManager fades to the game-over screen once the hero is in this action. */
    private static final byte ACT_DEAD = 27;
    /** Pose played once after the weapon tutorial. */
    private static final byte ACT_READY = 29;
    private static final byte ACT_GUARD = 33;
    private static final byte ACT_GUARD_HIT = 34;

    /** Sprite column per action; -1 keeps the current column. */
    private static final byte[] ACTION_COLUMNS = {
        -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, 13, -1, 14, -1, -1, -1, 15, 16
    };

    /** Script cell types (101..200 go to the hero). */
    private static final int CMD_MOVE = 101;
    private static final int CMD_STATUS = 102;
    private static final int CMD_RUN = 103;
    private static final int CMD_REST = 104;
    private static final int CMD_FLAG = 105;
    private static final int CMD_HEAL = 106;
    private static final int CMD_PAUSE = 107;
    private static final int CMD_DEFEND = 108;
    private static final int CMD_ATTACK = 109;
    private static final int CMD_RECOVER = 110;
    private static final int CMD_TURN = 111;
    private static final int CMD_WAIT = 112;

    private static final int WALK_SPEED = 3;
    private static final int BOOST_SPEED = 2;
    private static final int DASH_SPEED = 9;
    private static final int DASH_BRAKE = 1;
    private static final int JUMP_SPEED = 12;
    private static final int JUMP_SIDE_SPEED = 4;
    private static final int GRAVITY = 2;
    private static final int MAX_FALL = 20;
    /** Row of an attack animation on which the blow lands or the weapon leaves the hand. */
    private static final int HIT_ROW = 1;
    private static final int ATTACK_DAMAGE = 1;
    private static final int DASH_ATTACK_DAMAGE = 2;
    /** Throw point: dx is mirrored by fireAttachment, negative is in front of the hero. */
    private static final int THROW_DX = -12;
    private static final int THROW_DY = -24;
    private static final int INVINCIBLE_TICKS = 20;
    private static final int HOLD_TICKS = 12;
    private static final short DEFAULT_MAX_HP = 10;
    private static final int MAX_GOLD = 9999;
    /** Specials: 0 kills every enemy on screen, 1 is a strong blow on all of them. */
    private static final int[] SKILL_DAMAGE = {99, 30};
    private static final int[] MAX_SKILL_LEVEL = {3, 3};

    /** Buff kinds for hasBuff. */
    private static final byte BUFF_ATTACK = 1;
    private static final byte BUFF_SPEED = 2;

    public static long WEAPON_KEY;
    public static long SKILL_KEY;
    private static long jumpKey;
    private static long crouchKey;
    private static long leftKey;
    private static long rightKey;
    private static long attackKey;
    private static long jumpLeftKey;
    private static long jumpRightKey;
    private static long castKey;

    /** Milk. */
    public int gold;
    private int previousGold;
    /** Damage points a hit takes off before HP. */
    public int shieldValue;

    private short spawnTileX;
    private short spawnTileY;
    private byte spawnFacing = 2;
    private short recordMaxHp = DEFAULT_MAX_HP;

    private Item[] slots;
    private int currentSlot;
    private int previousSlot;
    private short[] skillLevels = new short[getSkillCount()];
    private int currentSkill;
    private int previousSkill;
    /** Bit (1 << kind) per active buff. Saved as PlayerData.flags, cleared by a new stage. */
    private int buffFlags;
    private boolean strong;

    private int score;
    private int combo;
    private int chain;
    private short kills;
    private short coins;

    private boolean dead;
    private int invincibleTime;
    private boolean doubleJumped;
    private boolean hitDone;
    private StoryScene holder;
    private int holdTime;
    private byte heldDir;
    private int heldForce;
    private int heldLift;

    /** Target x, speed and timer of the running script cell. */
    private int scriptX;
    private int scriptSpeed;
    private int scriptTimer;
    /** Action shown while a script cell moves the hero; 0 walks. */
    private byte scriptMoveAction;

    public Hero() {
        layer = 1;
    }

    /**
     * Takes the game's key masks: # switches weapon, * switches special, 0 casts it, 2 jumps (or
     * stands up), 1 and 3 jump left and right, 4 and 6 walk, 8 crouches, 5 attacks.
     */
    public static void initKeyMasks() {
        WEAPON_KEY = KeyBindings.KEY_POUND;
        SKILL_KEY = KeyBindings.KEY_STAR;
        castKey = KeyBindings.KEY_0;
        jumpKey = KeyBindings.MASK_A;
        crouchKey = KeyBindings.MASK_B;
        leftKey = KeyBindings.MASK_C;
        rightKey = KeyBindings.MASK_D;
        // Not MASK_E: it also holds the left soft key, which opens the menu.
        attackKey = KeyBindings.KEY_5 | KeyBindings.BIT_8;
        jumpLeftKey = KeyBindings.KEY_1;
        jumpRightKey = KeyBindings.KEY_3;
    }

    public static int getSkillCount() {
        return MAX_SKILL_LEVEL.length;
    }

    /**
     * A new game: full HP and specials, the default weapons, no queued spawn point.
     */
    public static PlayerData buildDefaultState() {
        PlayerData data = new PlayerData();
        data.maxHp = DEFAULT_MAX_HP;
        data.hp = DEFAULT_MAX_HP;
        for (int i = 0; i < data.skillLevels.length; i++) {
            data.skillLevels[i] = (short) MAX_SKILL_LEVEL[i];
        }
        data.targetX = -1;
        data.targetY = -1;
        data.direction = -1;
        return data;
    }

    public static PlayerData createSaveData(Hero hero) {
        PlayerData data = new PlayerData();
        data.maxHp = hero.getMaxValue();
        data.hp = hero.getValue();
        for (int i = 0; i < data.skillLevels.length; i++) {
            data.skillLevels[i] = hero.skillLevels[i];
        }
        int n = hero.slots.length;
        data.itemIds = new int[n];
        data.itemCounts = new int[n];
        for (int i = 0; i < n; i++) {
            data.itemIds[i] = hero.slots[i].spec.id;
            data.itemCounts[i] = hero.slots[i].getCount();
        }
        data.score = hero.score;
        data.combo = hero.combo;
        data.kills = hero.kills;
        data.coins = hero.coins;
        // The player record (writeFull) keeps the milk in itemValue.
        data.itemValue = hero.gold;
        data.flags = (short) hero.buffFlags;
        data.targetX = -1;
        data.targetY = -1;
        data.direction = -1;
        return data;
    }

    /**
     * Stage-file record: start tile x and y, facing, maximum HP.
     */
    public void load(DataInputStream stream) throws IOException {
        spawnTileX = stream.readShort();
        spawnTileY = stream.readShort();
        spawnFacing = (byte) stream.readShort();
        recordMaxHp = stream.readShort();
        setMaxValue(recordMaxHp);
        value = maxValue;
    }

    public void restoreStats(PlayerData data) {
        applySaveData(data);
    }

    /**
     * Copies HP, specials, weapons, milk, buffs and the stage counters from the save. HP 0 (the
     * hero died before the stage was retried) counts as full. A queued spawn point (targetX and
     * targetY, in tiles, -1 for none) and facing replace the stage's own.
     */
    public void applySaveData(PlayerData data) {
        setMaxValue(data.maxHp > 0 ? data.maxHp : recordMaxHp);
        value = data.hp > 0 ? data.hp : maxValue;
        if (value > maxValue) {
            value = maxValue;
        }
        previousValue = value;
        int n = Math.min(skillLevels.length, data.skillLevels.length);
        for (int i = 0; i < n; i++) {
            skillLevels[i] = data.skillLevels[i];
        }
        slots = new Item[data.itemIds.length];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Item(data.itemIds[i]);
            slots[i].setCount(data.itemCounts[i]);
        }
        currentSlot = 0;
        previousSlot = 0;
        armWeapon();
        currentSkill = 0;
        previousSkill = 0;
        gold = data.itemValue;
        previousGold = gold;
        score = data.score;
        combo = data.combo;
        kills = data.kills;
        coins = data.coins;
        buffFlags = data.flags;
        strong = GameManager.potionTaken;
        if (data.targetX != -1 && data.targetY != -1) {
            spawnTileX = data.targetX;
            spawnTileY = data.targetY;
        }
        if (data.direction != -1) {
            spawnFacing = data.direction;
        }
    }

    /**
     * Back to the spawn point, falling onto the ground there, alive and without timers.
     */
    public void resetState() {
        reset();
        dead = false;
        holder = null;
        invincibleTime = 0;
        doubleJumped = false;
        setHidden(false);
        setDirection(ACT_FALL, spawnFacing);
        updateBounds(0);
        setPosition(tileToX(spawnTileX), tileToY(spawnTileY));
        resetMove();
    }

    public void setSpawn(int tileX, int tileY) {
        spawnTileX = (short) tileX;
        spawnTileY = (short) tileY;
    }

    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    public void setAnimation(byte action, byte facing) {
        setDirection(action, facing);
    }

    /**
     * 1 and 2 are the motion states (1 also stops the hero); any other value is an action.
     */
    public void setState(byte newState) {
        if (newState == 1 || newState == 2) {
            super.setState(newState);
        } else {
            setDirection(newState);
        }
    }

    public byte getAction() {
        return getDirection();
    }

    public void resetPose() {
        setDirection(ACT_STAND);
    }

    public boolean isAlive() {
        return hasValue();
    }

    public short getHp() {
        return getValue();
    }

    public short getMaxHp() {
        return getMaxValue();
    }

    public short getPreviousHp() {
        return getPreviousValue();
    }

    public void setHp(int hp) {
        setValue(hp);
    }

    /**
     * Revived (false): standing, visible, no longer held.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
        if (!dead) {
            holder = null;
            setHidden(false);
            setDirection(ACT_STAND);
        }
    }

    public void setInvincibleTime(int ticks) {
        invincibleTime = ticks;
    }

    public boolean isCrouching() {
        return getDirection() == ACT_CROUCH;
    }

    /** Held by the first boss. */
    public boolean isHeldByBoss() {
        return holder != null;
    }

    /** The selected special can be cast. */
    public boolean isSkillActive() {
        return isSkillUsable(currentSkill);
    }

    public boolean canAct() {
        return !dead && hasValue() && invincibleTime == 0 && holder == null;
    }

    // ---------------------------------------------------------------------
    // milk, counters, buffs
    // ---------------------------------------------------------------------

    public int getGold() {
        return gold;
    }

    /**
     * Capped at 9999. Milk gained also counts as this stage's coins; the HUD digits roll up.
     */
    public void addGold(int amount) {
        previousGold = gold;
        gold = Math.min(gold + amount, MAX_GOLD);
        coins = (short) (coins + (gold - previousGold));
        if (gold != previousGold) {
            GameManager.getInstance().startStatusRollUp();
        }
    }

    public void spendGold(int amount) {
        previousGold = gold;
        gold = Math.max(gold - amount, 0);
        if (gold != previousGold) {
            GameManager.getInstance().startStatusRollDown();
        }
    }

    /** The number the HUD's milk counter shows. */
    public int getPackedStats() {
        return gold;
    }

    public int getPreviousPackedStats() {
        return previousGold;
    }

    public int getScore() {
        return score;
    }

    /** Longest run of blows landed without being hurt. */
    public int getCombo() {
        return combo;
    }

    public short getKills() {
        return kills;
    }

    public short getCoins() {
        return coins;
    }

    /** 1 = attack boost, 2 = speed boost. */
    public boolean hasBuff(byte kind) {
        return (buffFlags & (1 << kind)) != 0;
    }

    /** Grants a buff (see hasBuff) for the rest of the stage. */
    public void addBuff(byte kind) {
        buffFlags |= 1 << kind;
    }

    /** The potion: every blow hits one point harder from now on (GameManager.potionTaken). */
    public void applyStrengthBoost() {
        strong = true;
    }

    // ---------------------------------------------------------------------
    // weapons
    // ---------------------------------------------------------------------

    public int getSlotCount() {
        return slots.length;
    }

    public Item getSlot(int index) {
        return slots[index];
    }

    public int getSelectedSlot() {
        return currentSlot;
    }

    public int getCurrentWeapon() {
        return slots[currentSlot].spec.id;
    }

    public int getPreviousWeapon() {
        return slots[previousSlot].spec.id;
    }

    /**
     * roll starts the HUD icon roll; force selects even the weapon already held.
     */
    public void selectWeapon(int slot, boolean roll, boolean force) {
        if (slot == currentSlot && !force) {
            return;
        }
        previousSlot = currentSlot;
        currentSlot = slot;
        armWeapon();
        if (roll) {
            GameManager.getInstance().startWeaponSwitch();
            GameManager.getInstance().updateWeaponCount();
        }
    }

    public void switchWeapon() {
        selectWeapon((currentSlot + 1) % slots.length, true, false);
    }

    /**
     * Puts another weapon in a slot; it keeps the slot's count.
     */
    public void setItem(int slot, int itemId) {
        Item item = new Item(itemId);
        item.setCount(slots[slot].getCount());
        slots[slot] = item;
        if (slot == currentSlot) {
            armWeapon();
        }
    }

    public boolean hasPartnerId(int itemId) {
        return findPartnerById(itemId) != null;
    }

    public Item findPartnerById(int itemId) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].spec.id == itemId) {
                return slots[i];
            }
        }
        return null;
    }

    /** The turret of the selected weapon, loaded with the slot's count. */
    private void armWeapon() {
        Item weapon = slots[currentSlot];
        attach(weapon.spec.id);
        if (hasAttachment()) {
            attachment.setCharges(weapon.getCount());
        }
    }

    // ---------------------------------------------------------------------
    // specials
    // ---------------------------------------------------------------------

    public short getSkillLevel(int skill) {
        return skillLevels[skill];
    }

    public int getMaxSkillLevel(int skill) {
        return MAX_SKILL_LEVEL[skill];
    }

    /** Shop refill: more charges of a special, up to its maximum. */
    public void addSkillLevel(int skill, int amount) {
        skillLevels[skill] = (short) Math.min(skillLevels[skill] + amount, MAX_SKILL_LEVEL[skill]);
    }

    public int getCurrentSkill() {
        return currentSkill;
    }

    public int getPreviousSkill() {
        return previousSkill;
    }

    public int getSelectedSkill() {
        return currentSkill;
    }

    public boolean isSkillUsable(int skill) {
        return skillLevels[skill] > 0;
    }

    /**
     * roll starts the HUD icon roll; force selects even the special already chosen.
     */
    public void selectSkill(int skill, boolean roll, boolean force) {
        if (skill == currentSkill && !force) {
            return;
        }
        previousSkill = currentSkill;
        currentSkill = skill;
        if (roll) {
            GameManager.getInstance().startSkillSwitch();
        }
    }

    public void switchSkill() {
        selectSkill((currentSkill + 1) % skillLevels.length, true, false);
    }

    /**
     * Strikes every enemy on screen, then special 0 calls down the spirit (the cutscene) and
     * special 1 the army (the march). A free cast (the tutorial) uses no charge.
     */
    public void castSkill(int skill, boolean free) {
        if (!free) {
            if (skillLevels[skill] <= 0) {
                return;
            }
            skillLevels[skill]--;
        }
        setDirection(ACT_CAST);
        strike(getMapBounds(), SKILL_DAMAGE[skill]);
        if (skill == 0) {
            GameManager.getInstance().startCutscene();
        } else {
            GameManager.getInstance().startMarch();
        }
    }

    // ---------------------------------------------------------------------
    // update
    // ---------------------------------------------------------------------

    public void update() {
        if (hasAttachment()) {
            attachment.tickBurst();
        }
        if (invincibleTime > 0) {
            invincibleTime--;
            // Blinks while invincible.
            setHidden(invincibleTime > 0 && (invincibleTime & 1) == 1);
        }
        if (holder != null) {
            updateHold();
            return;
        }
        byte action = getDirection();
        if (action == ACT_DEAD) {
            return;
        }
        if (action == ACT_DYING) {
            stepMotion();
            if (sprite.isLastRow()) {
                setDirection(ACT_DEAD);
            }
            return;
        }
        if (getState() == 1) {
            updateGround(action);
        } else {
            updateAir(action);
        }
        checkTrigger();
        // A pipe the hero touches becomes the checkpoint (GameManager keeps it only where revives exist).
        Collidable pipe = findFirstCollidable(GameManager.getInstance().pipes);
        if (pipe != null) {
            GameManager.getInstance().setCheckpoint(pipe.id);
        }
    }

    /**
     * Runs after the moving platforms: the animation steps here, so it also runs while a script
     * drives the hero.
     */
    public void lateUpdate() {
        if (isFrameReset()) {
            setFrameReset(false);
        } else {
            sprite.advanceRow();
        }
    }

    protected void onStateChanged(byte action, byte facing) {
        if (sprite == null) {
            return;
        }
        if (action > 0 && action < ACTION_COLUMNS.length && ACTION_COLUMNS[action] >= 0) {
            sprite.setColumn(ACTION_COLUMNS[action]);
        }
        setFacing(facing);
    }

    private void updateGround(byte action) {
        if (!isBlockedBelow()) {
            // Walked off a ledge.
            resetMove();
            setDirection(ACT_FALL);
            return;
        }
        KeyState keys = GameCanvas.keys;
        switch (action) {
            case ACT_ATTACK:
            case ACT_JUMP_ATTACK:
                strikeOnHitRow(attackDamage(ATTACK_DAMAGE));
                endOneShot();
                return;
            case ACT_DASH_ATTACK:
                applyMomentum();
                strikeOnHitRow(attackDamage(DASH_ATTACK_DAMAGE));
                endOneShot();
                return;
            case ACT_THROW:
                throwOnHitRow();
                endOneShot();
                return;
            case ACT_CAST:
            case ACT_READY:
            case ACT_GUARD_HIT:
                endOneShot();
                return;
            case ACT_HURT:
                applyMomentum();
                endOneShot();
                return;
            case ACT_DASH:
                applyMomentum();
                if (keys.isPressed(attackKey)) {
                    hitDone = false;
                    setDirection(ACT_DASH_ATTACK);
                } else if (getVelocityX() == 0) {
                    setDirection(ACT_STAND);
                }
                return;
        }
        if (keys.isPressed(castKey) && isSkillUsable(currentSkill)) {
            castSkill(currentSkill, false);
        } else if (keys.isPressed(jumpLeftKey)) {
            jump((byte) 1, JUMP_SIDE_SPEED);
        } else if (keys.isPressed(jumpRightKey)) {
            jump((byte) 2, JUMP_SIDE_SPEED);
        } else if (keys.isPressed(jumpKey)) {
            if (action == ACT_CROUCH) {
                setDirection(ACT_STAND);
            } else if (keys.isHeld(leftKey)) {
                jump((byte) 1, JUMP_SIDE_SPEED);
            } else if (keys.isHeld(rightKey)) {
                jump((byte) 2, JUMP_SIDE_SPEED);
            } else {
                jump(getAltDirection(), 0);
            }
        } else if (keys.isPressed(attackKey)) {
            hitDone = false;
            Item weapon = slots[currentSlot];
            setDirection(weapon.getCount() > 0 && hasAttachment() ? ACT_THROW : ACT_ATTACK);
        } else if (keys.isRepeated(leftKey)) {
            dash((byte) 1);
        } else if (keys.isRepeated(rightKey)) {
            dash((byte) 2);
        } else if (keys.isHeld(leftKey)) {
            walk((byte) 1);
        } else if (keys.isHeld(rightKey)) {
            walk((byte) 2);
        } else if (keys.isPressed(crouchKey)) {
            setDirection(ACT_CROUCH);
        } else if (action == ACT_WALK) {
            setDirection(ACT_STAND);
        }
    }

    private void updateAir(byte action) {
        KeyState keys = GameCanvas.keys;
        if (action == ACT_HURT) {
            stepMotion();
            return;
        }
        if (keys.isPressed(jumpKey) && !doubleJumped) {
            doubleJumped = true;
            setVelocityY(-JUMP_SPEED);
            setDirection(ACT_RISE);
            setFrameReset(true);
            sprite.setRow(0);
        } else if (keys.isPressed(attackKey) && action != ACT_JUMP_ATTACK) {
            hitDone = false;
            setDirection(ACT_JUMP_ATTACK);
        }
        if (keys.isHeld(leftKey)) {
            setAltDirection((byte) 1);
            setVelocityX(-JUMP_SIDE_SPEED);
        } else if (keys.isHeld(rightKey)) {
            setAltDirection((byte) 2);
            setVelocityX(JUMP_SIDE_SPEED);
        }
        if (getDirection() == ACT_JUMP_ATTACK) {
            strikeOnHitRow(attackDamage(ATTACK_DAMAGE));
            if (sprite.isLastRow()) {
                setDirection(getVelocityY() < 0 ? ACT_RISE : ACT_FALL);
            }
        }
        stepMotion();
    }

    /**
     * Gravity and map collision: a fall when the ground is gone, the rise, fall and landing in the
     * air.
     */
    private void stepMotion() {
        if (getState() == 2) {
            setRange(GRAVITY, MAX_FALL);
            resolveMovement();
            handleEdge(ACT_RISE, ACT_FALL, ACT_STAND);
        } else if (!isBlockedBelow()) {
            resetMove();
            if (!isBlocked(getDirection())) {
                setDirection(ACT_FALL);
            }
        }
    }

    /**
     * The map's clip, shortened by the nearest blocking map event: the platforms (types 1-3),
     * types 6-8 and the gates (type 9), in the lists GameManager.findEventById keeps them in.
     */
    protected int adjustX(int hSpeed) {
        GameManager manager = GameManager.getInstance();
        int ret = findNearestX(manager.bulletsA, super.adjustX(hSpeed));
        ret = findNearestX(manager.effectsA, ret);
        return findNearestX(manager.effectsB, ret);
    }

    protected int adjustY(int vSpeed) {
        GameManager manager = GameManager.getInstance();
        int ret = findNearestY(manager.bulletsA, super.adjustY(vSpeed));
        ret = findNearestY(manager.effectsA, ret);
        return findNearestY(manager.effectsB, ret);
    }

    /** Attacks, hurt and dying keep their action through the rise, the fall and the landing. */
    protected boolean isBlocked(byte action) {
        return action == ACT_JUMP_ATTACK || action == ACT_HURT || action == ACT_DYING
                || action == ACT_DEAD;
    }

    protected void onLanded() {
        doubleJumped = false;
    }

    private void endOneShot() {
        if (sprite.isLastRow()) {
            setDirection(ACT_STAND);
        }
    }

    private void walk(byte dir) {
        setDirection(ACT_WALK, dir);
        int speed = WALK_SPEED;
        if (hasBuff(BUFF_SPEED)) {
            speed += BOOST_SPEED;
        }
        resolveHorizontal(applyDirectionSign(speed, dir));
    }

    private void jump(byte dir, int sideSpeed) {
        setDirection(ACT_RISE, dir);
        startMove(applyDirectionSign(sideSpeed, dir), -JUMP_SPEED);
    }

    private void dash(byte dir) {
        setDirection(ACT_DASH, dir);
        pushByDirection(DASH_SPEED, DASH_BRAKE);
    }

    private int attackDamage(int base) {
        int damage = base;
        if (hasBuff(BUFF_ATTACK)) {
            damage++;
        }
        if (strong) {
            damage++;
        }
        return damage;
    }

    /** The blow lands once per attack, on HIT_ROW, inside the frame's first box. */
    private void strikeOnHitRow(int damage) {
        if (!hitDone && sprite.getRow() == HIT_ROW) {
            hitDone = true;
            strike(sprite.createPointAt(0), damage);
        }
    }

    private void strike(Rect area, int damage) {
        Vector found = GameManager.getInstance().findEnemiesIn(area);
        for (int i = 0; i < found.size(); i++) {
            MovableUnit foe = (MovableUnit) found.elementAt(i);
            if (foe.canAct() && checkHit(foe, area, damage)) {
                score += damage;
                chain++;
                if (chain > combo) {
                    combo = chain;
                }
                if (!foe.hasValue()) {
                    kills++;
                }
            }
        }
    }

    /** The selected weapon leaves the hand once, on HIT_ROW; its slot keeps the turret's count. */
    private void throwOnHitRow() {
        if (!hitDone && sprite.getRow() == HIT_ROW) {
            hitDone = true;
            // A switch during the throw may have left a weapon without a turret.
            if (hasAttachment()) {
                // The weapons' shot angles are written for facing right (2), as the enemies'
                // are: facing left mirrors them.
                fireAttachment(THROW_DX, THROW_DY, (byte) 2);
                slots[currentSlot].setCount(attachment.getCharges());
                GameManager.getInstance().updateWeaponCount();
            }
        }
    }

    // ---------------------------------------------------------------------
    // being hit
    // ---------------------------------------------------------------------

    /**
     * Damage. The shield takes it first; what is left comes off HP. HP 0 starts the dying action,
     * which ends in ACT_DEAD.
     */
    public void doAction(int damage) {
        if (dead) {
            return;
        }
        int absorbed = Math.min(shieldValue, damage);
        shieldValue -= absorbed;
        damage -= absorbed;
        invincibleTime = INVINCIBLE_TICKS;
        if (damage <= 0) {
            return;
        }
        decreaseValue(damage);
        chain = 0;
        GameManager.getInstance().showHpLoss();
        if (!hasValue()) {
            dead = true;
            invincibleTime = 0;
            setHidden(false);
            setDirection(ACT_DYING);
        }
    }

    /** Turns to face whoever hit, so the knock-back pushes away from it. */
    public void registerAttacker(Character source) {
        super.registerAttacker(source);
        faceOther(source);
    }

    /**
     * Knock-back: thrown toward dir by force and lifted by lift. While held by the boss the
     * knock-back waits for the release.
     */
    public void takeHit(byte dir, int force, int lift) {
        if (holder != null) {
            heldDir = dir;
            heldForce = force;
            heldLift = lift;
            return;
        }
        knockBack(dir, force, lift);
    }

    private void knockBack(byte dir, int force, int lift) {
        if (!dead) {
            setDirection(ACT_HURT);
        }
        startMove(applyDirectionSign(force, dir), -lift);
    }

    /** Grabbed by the first boss: held in the hurt pose for a while, then thrown. */
    public void attachTo(StoryScene scene) {
        holder = scene;
        holdTime = HOLD_TICKS;
        heldForce = 0;
        heldLift = 0;
        heldDir = reverseDirection(getAltDirection());
        if (!dead) {
            setDirection(ACT_HURT);
        }
    }

    private void updateHold() {
        holdTime--;
        if (holdTime <= 0) {
            holder = null;
            knockBack(heldDir, heldForce, heldLift);
        }
    }

    // ---------------------------------------------------------------------
    // script cells
    // ---------------------------------------------------------------------

    private static EventData command(int type, int[] args) {
        EventData data = new EventData();
        data.type = type;
        data.args = args;
        return data;
    }

    /** Walk to x (y is where the ground there is; gravity gets the hero there) at the speed. */
    public EventData makeSkillCommand(int x, int y, int speed) {
        return command(CMD_MOVE, new int[]{x, y, speed});
    }

    /** kind 1 sets the facing, kind 2 the action shown while scripts move the hero (0 walks). */
    public EventData makeStatusCommand(byte kind, int value) {
        return command(CMD_STATUS, new int[]{kind, value});
    }

    /** Run to x at dash speed. */
    public EventData makeRunCommand(int x, int y) {
        return command(CMD_RUN, new int[]{x, y});
    }

    /** Wait until the hero stands on the ground. */
    public EventData makeRestCommand() {
        return command(CMD_REST, null);
    }

    /** Flags 2..5: startFree, endFree, endLocked, startLocked. */
    public EventData makeFlagCommand(byte flag, boolean on) {
        return command(CMD_FLAG, new int[]{flag, on ? 1 : 0});
    }

    /** Heal by amount; 0 heals fully. */
    public EventData makeHealCommand(int amount) {
        return command(CMD_HEAL, new int[]{amount});
    }

    /** Stand still for the given ticks. */
    public EventData makePauseCommand(int ticks) {
        return command(CMD_PAUSE, new int[]{ticks});
    }

    public EventData makeDefendCommand() {
        return command(CMD_DEFEND, null);
    }

    public EventData makeAttackCommand() {
        return command(CMD_ATTACK, null);
    }

    /** Crouch and come back up. */
    public EventData makeRecoverCommand() {
        return command(CMD_RECOVER, null);
    }

    /** Turn around. */
    public EventData makeTurnCommand() {
        return command(CMD_TURN, null);
    }

    /** Stand until the standing animation has played once. */
    public EventData makeWaitCommand() {
        return command(CMD_WAIT, null);
    }

    public void onEvent(EventData data) {
        switch (data.type) {
            case CMD_MOVE:
            case CMD_RUN:
                scriptX = data.args[0];
                if (data.type == CMD_RUN) {
                    scriptSpeed = DASH_SPEED;
                } else {
                    scriptSpeed = data.args[2] > 0 ? data.args[2] : WALK_SPEED;
                }
                setDirection(scriptMoveAction > 0 ? scriptMoveAction : ACT_WALK,
                        scriptX < getX() ? (byte) 1 : (byte) 2);
                break;
            case CMD_STATUS:
                if (data.args[0] == 1) {
                    setAltDirection((byte) data.args[1]);
                } else if (data.args[0] == 2) {
                    scriptMoveAction = (byte) data.args[1];
                }
                break;
            case CMD_FLAG:
                applyFlag(data.args[0], data.args[1] != 0);
                break;
            case CMD_HEAL:
                setValue(data.args[0] == 0 ? maxValue : value + data.args[0]);
                GameManager.getInstance().showHpGain();
                break;
            case CMD_PAUSE:
                scriptTimer = data.args[0];
                setDirection(ACT_STAND);
                break;
            case CMD_DEFEND:
                setDirection(ACT_GUARD);
                break;
            case CMD_ATTACK:
                // Shown only: a scripted swing hits nothing.
                hitDone = true;
                setDirection(ACT_ATTACK);
                break;
            case CMD_RECOVER:
                setDirection(ACT_CROUCH);
                break;
            case CMD_TURN:
                setAltDirection(reverseDirection(getAltDirection()));
                break;
            case CMD_WAIT:
                setDirection(ACT_STAND);
                break;
        }
    }

    public boolean acceptsEvent(EventData data) {
        switch (data.type) {
            case CMD_MOVE:
            case CMD_RUN: {
                int dx = scriptX - getX();
                int step = Math.min(Math.abs(dx), scriptSpeed);
                moveX(dx < 0 ? -step : step);
                stepMotion();
                if (getX() == scriptX && getState() == 1) {
                    setDirection(ACT_STAND);
                    return true;
                }
                return false;
            }
            case CMD_REST:
                stepMotion();
                return getState() == 1;
            case CMD_PAUSE:
                scriptTimer--;
                return scriptTimer <= 0;
            case CMD_DEFEND:
            case CMD_WAIT:
                return sprite.isLastRow();
            case CMD_ATTACK:
            case CMD_RECOVER:
                if (sprite.isLastRow()) {
                    setDirection(ACT_STAND);
                    return true;
                }
                return false;
        }
        return true;
    }

    private void applyFlag(int flag, boolean on) {
        switch (flag) {
            case 2:
                setStartFree(on);
                break;
            case 3:
                setEndFree(on);
                break;
            case 4:
                setEndLocked(on);
                break;
            case 5:
                setStartLocked(on);
                break;
        }
    }
}
