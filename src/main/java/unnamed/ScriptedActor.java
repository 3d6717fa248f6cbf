/*
 * Runs an actor whose behaviour is a chain of scripted events. load reads its placement, ranges
 * and limits from a stream and looks up its definition; resetState, which needs load first,
 * refills its value, rebuilds an 18-cell script and selects the start cell. For each cell, onEvent
 * starts the event by its type (301–316), and acceptsEvent is polled to report when that event is
 * done, while also ticking the repeat emitter and the fade. Hits arrive through doAction: a
 * positive count absorbs them and cancels kind-18 actors; otherwise the value drops and the script
 * jumps to the hurt or defeat chain. A type 19 signal jumps to the attack chain, and the static
 * step indexes set by buildSequence tie these jumps to cell numbers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 由事件序列驱动的角色。
 *
 * <p>该类从数据流读取位置与参数，构建事件序列，并通过事件回调组织其生命周期逻辑。</p>
 */
public class ScriptedActor extends MovableUnit {

    /**
     * 初始横坐标。
     */
    private short posX3;
    /**
     * 初始纵坐标。
     */
    private short posY3;
    /**
     * 初始朝向。
     */
    private byte mode;
    /**
     * 第一组横向范围的左边界。
     */
    private short minX;
    /**
     * 第一组横向范围的右边界。
     */
    private short maxX;
    /**
     * 位置 1 与位置 3 使用的纵坐标。
     */
    private short rowY;
    /**
     * 第二组横向范围的左边界。
     */
    private short altMinX;
    /**
     * 第二组横向范围的右边界。
     */
    private short altMaxX;
    /**
     * 位置 2 使用的纵坐标。
     */
    private short altY;
    /**
     * 位置 3 使用的横坐标。
     */
    private short fixedX;
    /**
     * 类型 19 对应的上限值。
     */
    private short limit2;
    /**
     * 类型 20 对应的上限值。
     */
    private short interval;
    /**
     * 生成特效时传入的参数。
     */
    private short followY;
    /**
     * 从数据流读取的整型值。
     */
    private int flags;
    /**
     * 附带的条件数据。
     */
    private ConditionSet conditionSet;
    /**
     * 该角色的定义数据。
     */
    public MapData def;
    /**
     * 事件序列。
     */
    private CellSequence script;
    /**
     * 计数器的初始值。
     */
    private short initialCount;
    /**
     * 剩余计数，受击时递减。
     */
    private short count;
    /**
     * 移动事件持续的帧数阈值。
     */
    private int threshold;
    /**
     * 附着对象的索引。
     */
    private byte frameIndex;
    /**
     * 剩余的重复次数。
     */
    private short repeatsLeft;
    /**
     * 重复间隔的计时。
     */
    private short tickCounter;
    /**
     * 重复流程是否激活。
     */
    private boolean active;
    /**
     * 阶段索引。
     */
    private short step;
    /**
     * 渐变的总步数、当前步数和是否结束。
     */
    private int fadeSteps;
    private int fadeStep;
    /**
     * fadeDone latches once fadeStep reaches fadeSteps, so updateFade stops counting until
     * beginFade clears it again.
     */
    private boolean fadeDone;
    /**
     * 事件内部使用的计数。
     */
    private int counter;
    /**
     * 收到类型 19 信号时跳转的单元索引。
     */
    private static byte attackStep;
    /**
     * 结束动画播放完后跳转的单元索引。
     */
    private static byte hitStep;
    /**
     * 重置后开始的单元索引。
     */
    private static byte startStep;
    /**
     * 受击后仍有剩余值时跳转的单元索引。
     */
    private static byte hurtStep;
    /**
     * 剩余值耗尽时跳转的单元索引。
     */
    private static byte defeatStep;

    /** 创建一个实例。 */
    public ScriptedActor() {
        // The layer is also the key handed to hasTask and finishTasks, so the move event's
        // completion check and the defeat path look at tasks of layer 4.
        super.layer = 4;
    }
    /**
     * 从数据流加载基本数据。
     *
     * @param stream 数据流
     * @throws IOException 读取失败
     */
    public void load(DataInputStream stream) throws IOException {
        // The stream layout is fixed: depth, definition id, start x, y and facing, max value,
        // initial count, first range and its row, second range and its row, fixedX, the two
        // limits, followY, a 4-byte flags value and finally the condition set. Inserting or
        // dropping one read shifts every later field.
        super.depth = stream.readShort();
        short defId = stream.readShort();
        def = GameManager.getInstance().findMapData(defId);
        posX3 = stream.readShort();
        posY3 = stream.readShort();
        // Read as a 2-byte value, but only the low 8 bits survive the cast, so 258 becomes 2.
        mode = (byte)stream.readShort();
        super.maxValue = stream.readShort();
        // count itself is not set here; resetCount copies this value when a position-1 or
        // position-3 step finishes.
        initialCount = stream.readShort();
        minX = stream.readShort();
        maxX = stream.readShort();
        rowY = stream.readShort();
        altMinX = stream.readShort();
        altMaxX = stream.readShort();
        altY = stream.readShort();
        fixedX = stream.readShort();
        limit2 = stream.readShort();
        interval = stream.readShort();
        followY = stream.readShort();
        flags = stream.readInt();
        conditionSet = new ConditionSet();
        conditionSet.load(stream);
        // 以 8 为单位转换坐标
        posX3 = (short) GameManager.packPosition(posX3, 8);
        posY3 = (short) GameManager.packTilePosition(posY3, 8);
        minX = (short) GameManager.packPosition(minX, 8);
        maxX = (short) GameManager.packPosition(maxX, 8);
        rowY = (short) GameManager.packTilePosition(rowY, 8);
        altMinX = (short) GameManager.packPosition(altMinX, 8);
        altMaxX = (short) GameManager.packPosition(altMaxX, 8);
        altY = (short) GameManager.packTilePosition(altY, 8);
        fixedX = (short) GameManager.packPosition(fixedX, 8);
        // Unlike the other coordinates, followY is converted one unit further (followY + 1) and
        // with 0 instead of 8 as the second argument; it is only handed to createFollowingActor in
        // emitEffect.
        followY = (short) GameManager.packTilePosition(followY + 1, 0);
    }

    /**
     * 重置到初始状态。
     */
    public void resetState() {
        // load must have run first, because this method uses def and the converted start position
        // and facing. The order matters: reset and resetFrame clear per-run state, buildSequence
        // creates a fresh script and assigns startStep, and only after that can playStart select
        // the start cell.
        super.value = super.maxValue;
        super.hidden = false;
        updateBounds(def.exitIndex);
        setPosition(posX3, posY3);
        setAltDirection(mode);
        reset();
        resetFrame();
        buildSequence();
        playStart();
        // activate clears stage and repeat state last, so a new run begins at stage 0 with no
        // emissions pending from the previous run.
        activate();
    }

    /**
     * 受到一次攻击。
     *
     * @param hp 伤害值
     */
    public void doAction(int hp) {
        // guarded is taken before decreaseCount, so the hit that removes the last count point
        // still deals no damage. With count 1, count drops to 0 and one kind-18 actor is
        // cancelled; only the next hit reaches decreaseValue.
        boolean guarded = count > 0;
        decreaseCount(1);
        // The attach index moves on every hit, guarded or not, but never beyond def.objectCount -
        // 1; the next frame-check event attaches the def.objectIds entry at this index.
        nextFrame();
        if (!guarded) {
            decreaseValue(hp);
            GameManager.getInstance().hideBossBar();
            if (getValue() > 0) {
                // 仍有剩余值，进入受击序列
                playHurt();
            } else {
                // 剩余值耗尽，进入结束序列
                script.select(defeatStep);
                GameManager.getInstance().finishTasks(layer);
            }
        }
    }

    /** 有剩余值且状态为 1、2 或 3 时返回 true。 */
    public boolean canAct() {
        // The accepted numbers match the states set by startWait (1), startMove (2) and
        // handleFrameCheck (3), the events of cells 0–2.
        if (!hasValue()) {
            return false;
        }
        byte state = getDirection();
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 未暂停时运行事件序列。 */
    public void update() {
        // While hidden, handleEvent is not called, so no event starts or completes and the repeat
        // emitter does not tick.
        if (isHidden()) {
            return;
        }
        handleEvent(script);
    }

    /** 状态变更时切换动画。 */
    protected void onStateChanged(byte state, byte animationMode) {
        // State numbers map to spawnIds indexes out of order: 3–7 use 4–8, 8 and 9 use 10 and 9,
        // 10 and 11 use 2 and 3, and 12–16 use 11–15. def.spawnIds therefore needs at least 16
        // entries. Any other state keeps the current column and only updates facing.
        switch (state) {
            case 1:
                sprite.setColumn(def.spawnIds[0]);
                break;
            case 2:
                sprite.setColumn(def.spawnIds[1]);
                break;
            case 3:
                sprite.setColumn(def.spawnIds[4]);
                break;
            case 4:
                sprite.setColumn(def.spawnIds[5]);
                break;
            case 5:
                sprite.setColumn(def.spawnIds[6]);
                break;
            case 6:
                sprite.setColumn(def.spawnIds[7]);
                break;
            case 7:
                sprite.setColumn(def.spawnIds[8]);
                break;
            case 8:
                sprite.setColumn(def.spawnIds[10]);
                break;
            case 9:
                sprite.setColumn(def.spawnIds[9]);
                break;
            case 10:
                sprite.setColumn(def.spawnIds[2]);
                break;
            case 11:
                sprite.setColumn(def.spawnIds[3]);
                break;
            case 12:
                sprite.setColumn(def.spawnIds[11]);
                break;
            case 13:
                sprite.setColumn(def.spawnIds[12]);
                break;
            case 14:
                sprite.setColumn(def.spawnIds[13]);
                break;
            case 15:
                sprite.setColumn(def.spawnIds[14]);
                break;
            case 16:
                sprite.setColumn(def.spawnIds[15]);
                break;
        }
        setFacing(animationMode);
    }

    /** 跳转到攻击单元。 */
    private void playAttack() {
        script.select(attackStep);
    }

    /** 跳转到受击单元。 */
    private void playHit() {
        script.select(hitStep);
    }

    /**
     * 比较两个候选值，返回距离玩家横坐标更远的值。
     */
    private int fartherOf(int first, int second) {
        // Ties go to second. With the player at 100, candidates 80 and 120 are both 20 away, so
        // 120 is returned. With 40 and 120, 40 is 60 away against 20, so 40 is returned.
        short playerX = GameManager.getInstance().player.getX();
        if (Math.abs(playerX - first) <= Math.abs(playerX - second)) {
            return second;
        }
        return first;
    }

    /** 重置附着对象索引。 */
    private void resetFrame() {
        frameIndex = 0;
    }

    /** 推进附着对象索引。 */
    private void nextFrame() {
        // With objectCount of 0 or 1 the index stays at 0.
        if (frameIndex < def.objectCount - 1) {
            frameIndex++;
        }
    }

    /**
     * 推进阶段索引。
     */
    private void nextStep() {
        // step indexes def.portalIds in beginRepeat and is capped at portalCount - 1; it only
        // rises through advanceFor and returns to 0 in activate.
        if (step < def.portalCount - 1) {
            step++;
        }
    }

    /**
     * 激活重复子流程。
     */
    private void beginRepeat() {
        // tickCounter starts at dialogCount, so the first updateRepeat call already reaches the
        // interval and fires at once.
        repeatsLeft = def.portalIds[step];
        active = true;
        tickCounter = def.dialogCount;
    }

    /**
     * 按间隔推进重复流程，每次到期发射一次。
     */
    private void updateRepeat() {
        // Example with dialogCount 10 and three repeats: the first call fires immediately and
        // tickCounter drops to 0. Each further shot needs ten calls, so shots land on calls 1, 11
        // and 21, and active turns false after the third. Zero repeats fires nothing.
        if (active && repeatsLeft > 0) {
            tickCounter++;
            if (tickCounter >= def.dialogCount) {
                fireAttachment(def.eventCount, def.triggerCount, (byte) 1);
                tickCounter = 0;
                repeatsLeft--;
                if (repeatsLeft <= 0) {
                    active = false;
                }
            }
        }
    }

    /**
     * 减少计数器，并取消相应数量的对象。
     */
    private void decreaseCount(int amount) {
        // Only the amount actually removed is cancelled. Count 2 with amount 1 cancels one actor.
        // Count 2 with amount 3 clamps to 0 and cancels two. Count 0 cancels none.
        short previous = count;
        if (count > 0) {
            count -= amount;
            if (count <= 0) {
                count = 0;
            }
        }
        cancelObjects(previous - count);
    }

    /**
     * 重置计数器并按数量生成对象。
     */
    private void resetCount() {
        count = initialCount;
        spawnRadial(count);
    }

    /**
     * 获取当前计数器值。
     */
    public int getCount() {
        return count;
    }

    /**
     * 按均分角度生成环绕的对象。
     */
    private void spawnRadial(int amount) {
        // An amount of zero spawns nothing. The angles are truncated, so 4 gives 0, 90, 180, 270,
        // while 7 gives a step of 51 with the last object at 306.
        int angleStep = 360 / Math.max(amount, 1);
        // Every object gets the same radius 64 and speed 5; only the start angle differs.
        int radius = 64;
        int speed = 5;
        for (int index = 0; index < amount; index++) {
            GameManager.getInstance().createMotionActor(this, index * angleStep, radius, speed);
        }
    }

    /**
     * 取消指定数量的类型 18 对象。
     */
    private void cancelObjects(int amount) {
        Vector vector = GameManager.getInstance().getActorsByKind((byte)18);
        // limit caps the request at the list size; a zero or negative amount means the loop body
        // never runs.
        int limit = Math.min(amount, vector.size());
        int cancelled = 0;
        // Objects that are already cancelled are skipped and not counted, so the index advances
        // past them, up to the end of the list.
        for (int index = 0; cancelled < limit && index < vector.size(); index++) {
            Actor actor = (Actor)vector.elementAt(index);
            if (!actor.isSecondPhase()) {
                actor.startSecondPhase();
                cancelled++;
            }
        }
    }

    /**
     * 生成对应类型的特效。
     */
    private void emitEffect(byte type) {
        // Both values default to 1. Type 19 takes them from def.lightLevel and def.fogLevel, type
        // 20 replaces only the first with def.chestCount, and any other type keeps 1 and 1.
        short damage = 1;
        short knockback = 1;
        switch (type) {
            case 19:
                damage = def.lightLevel;
                knockback = def.fogLevel;
                break;
            case 20:
                damage = def.chestCount;
                break;
        }
        GameManager.getInstance().createFollowingActor(type, this, followY, damage, knockback);
    }

    /**
     * 获取指定类型的上限。
     */
    public int getFollowOffset(byte type) {
        // Type 19 returns limit2, type 20 returns interval, and any other type returns 0. Both
        // values come straight from the stream without the position conversion.
        short limit = 0;
        switch (type) {
            case 19:
                limit = limit2;
                break;
            case 20:
                limit = interval;
                break;
        }
        return limit;
    }

    /**
     * 通知指定类型的全部对象。
     */
    private void triggerAll(byte type) {
        Vector vector = GameManager.getInstance().getActorsByKind(type);
        int size = vector.size();
        for (int index = 0; index < size; index++) {
            ((Actor)vector.elementAt(index)).startAltPhase();
        }
    }

    /**
     * 向游戏广播指定类型。
     */
    private void broadcast(byte type) {
        GameManager.getInstance().finishActors(type);
    }

    /**
     * 空操作。
     */
    private void doNothing() {}

    /**
     * 重新开始时清除阶段和重复流程。
     */
    private void activate() {
        step = 0;
        active = false;
        repeatsLeft = 0;
    }

    /**
     * 渐变计数：beginFade 之后每次 updateFade 前进一步，到达步数时 fadeDone 为 true。
     */
    private void startFade(int steps) {
        fadeSteps = steps;
    }

    /**
     * Must be paired with startFade, since updateFade compares against fadeSteps.
     */
    private void beginFade() {
        fadeStep = 0;
        fadeDone = false;
    }

    private void updateFade() {
        // With the 20 steps that handleRestore uses, fadeStep runs from 1 to 20, and checkRestore
        // first returns true on its twentieth call.
        if (!fadeDone && ++fadeStep >= fadeSteps) {
            fadeDone = true;
        }
    }

    /**
     * 接收信号；有剩余值时只处理类型 19。
     */
    public void onSignal(byte type) {
        // Without value the signal is ignored entirely, so a defeated actor cannot be pulled out
        // of the defeat chain this way.
        if (!hasValue()) return;
        switch (type) {
            case 19:
                // advanceFor runs before the jump: it resets the attach index, moves to the next
                // stage and calls finishActors(19). Then playAttack selects cell 4.
                advanceFor(type);
                playAttack();
                break;
            default:
                break;
        }
    }

    /**
     * 推进阶段并发送广播。
     */
    private void advanceFor(byte type) {
        resetFrame();
        nextStep();
        broadcast(type);
    }

    /**
     * 构建事件序列。
     */
    private void buildSequence() {
        // Capacity is 20, but only cells 0–17 are filled. Each cell's height holds another cell
        // index or -1, which gives these chains. Idle: 0 wait, 1 move, 2 frame check, back to 1.
        // Attack: 4, 5 (position 1), then 1. Hurt: 3 ends at -1, but checkFinish jumps to 6
        // itself. Hit: 6, 7 (position 2), 8, 9 (emit 19), 10 (range), 11, 12 (emit 20), 13
        // (counter), back to 4. Defeat: 14, 15 (fade), 16, 17, then -1.
        script = new CellSequence(20);
        EventData data = createWait(def.waitTicks);
        script.setCell(0, data);
        data.height = 1;
        startStep = 0;
        data = createMove(minX, maxX, def.moveSpeed, def.moveTimeMin, def.moveTimeMax);
        script.setCell(1, data);
        data.height = 2;
        data = createFrameCheck();
        script.setCell(2, data);
        data.height = 1;
        data = createFinish();
        script.setCell(3, data);
        data.height = -1;
        hurtStep = 3;
        data = createSimple();
        script.setCell(4, data);
        data.height = 5;
        attackStep = 4;
        data = createStep(1);
        script.setCell(5, data);
        data.height = 1;
        data = createSimple();
        script.setCell(6, data);
        data.height = 7;
        // The step indexes are static, so every instance shares them; each buildSequence run
        // writes the same values.
        hitStep = 6;
        data = createStep(2);
        script.setCell(7, data);
        data.height = 8;
        data = createSpawnEffect();
        script.setCell(8, data);
        data.height = 9;
        data = createEmit();
        script.setCell(9, data);
        data.height = 10;
        data = createRange(altMinX, altMaxX, def.npcCount);
        script.setCell(10, data);
        data.height = 11;
        data = createFlag();
        script.setCell(11, data);
        data.height = 12;
        data = createTrigger();
        script.setCell(12, data);
        data.height = 13;
        data = createCounter(def.doorCount);
        script.setCell(13, data);
        // Cell 13 links back to the attack cell, so after the counter finishes the script repeats
        // cell 4 and cell 5 and then returns to the idle move loop.
        data.height = attackStep;
        data = createRelease();
        script.setCell(14, data);
        data.height = 15;
        defeatStep = 14;
        data = createRestore();
        script.setCell(15, data);
        data.height = 16;
        data = createLoop();
        script.setCell(16, data);
        data.height = 17;
        data = createComplete();
        script.setCell(17, data);
        data.height = -1;
    }

    /**
     * 开始执行事件。
     */
    public void onEvent(EventData data) {
        // The states set by these handlers (1–16) are the numbers onStateChanged maps to animation
        // columns; types outside 301–316 start nothing.
        switch (data.type) {
            case 301:
                startWait(data);
                break;
            case 302:
                startMove(data);
                break;
            case 303:
                handleFrameCheck(data);
                break;
            case 304:
                handleSpawnEffect(data);
                break;
            case 305:
                handleEmit(data);
                break;
            case 306:
                handleRange(data);
                break;
            case 307:
                handleFlag(data);
                break;
            case 308:
                handleTrigger(data);
                break;
            case 309:
                handleCounter(data);
                break;
            case 310:
                handleSimple(data);
                break;
            case 311:
                handleSetPosition(data);
                break;
            case 312:
                handleFinish(data);
                break;
            case 313:
                handleRelease(data);
                break;
            case 314:
                handleRestore(data);
                break;
            case 315:
                handleLoop(data);
                break;
            case 316:
                handleComplete(data);
                break;
            default:
                break;
        }
    }

    /**
     * 检查事件是否完毕。
     */
    public boolean acceptsEvent(EventData data) {
        // The frame advance and setFrameReset(false) run before the type check on every poll, even
        // for unknown types, which then report false.
        advanceFrame();
        setFrameReset(false);
        boolean flag = false;
        switch (data.type) {
            case 301:
                flag = checkWait(data);
                break;
            case 302:
                flag = checkMove(data);
                break;
            case 303:
                flag = checkFrameCheck(data);
                break;
            case 304:
                flag = checkSpawnEffect(data);
                break;
            case 305:
                flag = checkEmit(data);
                break;
            case 306:
                flag = checkRange(data);
                break;
            case 307:
                flag = checkFlag(data);
                break;
            case 308:
                flag = checkTrigger(data);
                break;
            case 309:
                flag = checkCounter(data);
                break;
            case 310:
                flag = checkSimple(data);
                break;
            case 311:
                flag = checkSetPosition(data);
                break;
            case 312:
                flag = checkFinish();
                break;
            case 313:
                flag = checkRelease(data);
                break;
            case 314:
                flag = checkRestore(data);
                break;
            case 315:
                flag = checkLoop(data);
                break;
            case 316:
                flag = checkComplete(data);
                break;
            default:
                break;
        }
        // The repeat emitter ticks during whatever event is running, as long as the actor has
        // value.
        if (hasValue()) {
            updateRepeat();
        }
        releaseIfIdle(flag);
        return flag;
    }

    /**
     * 跳转到开始单元。
     */
    private void playStart() {
        script.select(startStep);
    }

    /**
     * 跳转到受击后的单元。
     */
    private void playHurt() {
        script.select(hurtStep);
    }

    /**
     * 扣除全部剩余值并进入结束序列。
     */
    public void defeat() {
        // The full max value is subtracted, whatever the current value is. Up to count kind-18
        // actors are cancelled, but count itself is left as it was.
        decreaseValue(getMaxValue());
        cancelObjects(count);
        script.select(defeatStep);
        GameManager.getInstance().finishTasks(layer);
    }

    /**
     * 创建等待事件（301）。
     */
    public EventData createWait(int ticks) {
        EventData data = new EventData();
        data.type = 301;
        data.args = new int[1];
        data.args[0] = ticks;
        return data;
    }

    /**
     * 开始等待。
     */
    private void startWait(EventData data) {
        // counter is shared by the wait, move and counter events, and each of their starts resets
        // it.
        counter = 0;
        setDirection((byte)1);
    }

    /**
     * 计数达到参数时完成等待。
     */
    private boolean checkWait(EventData data) {
        // Completes on the ticks-th check: ticks 3 returns true on the third call, and ticks 0 or
        // 1 returns true on the first.
        int ticks = data.args[0];
        counter++;
        if (counter >= ticks) {
            return true;
        }
        return false;
    }

    /**
     * 创建往返移动事件（302）。
     */
    public EventData createMove(int left, int right, int speed, int minTime, int maxTime) {
        // args holds the left and right edges, the speed, and the minimum and maximum duration
        // later passed to Util.randomRange.
        EventData data = new EventData();
        data.type = 302;
        data.args = new int[5];
        data.args[0] = left;
        data.args[1] = right;
        data.args[2] = speed;
        data.args[3] = minTime;
        data.args[4] = maxTime;
        return data;
    }

    /**
     * 开始移动，随机决定持续时间。
     */
    private void startMove(EventData data) {
        byte direction = getAltDirection();
        // The velocity magnitude comes from args[2] and its sign from the current alternate
        // direction; the duration is drawn once per start.
        setVelocityX(Character.applyDirectionSign(data.args[2], direction));
        threshold = Util.randomRange(data.args[3], data.args[4]);
        counter = 0;
        setDirection((byte)2);
    }

    /**
     * 在范围内往返移动，到达边界时掉头。
     */
    private boolean checkMove(EventData data) {
        short x = getX();
        int velocity = getVelocityX();
        int nextX = x + velocity;
        int left = data.args[0];
        int right = data.args[1];
        byte direction = getAltDirection();
        boolean flag = false;
        // Bounce example: x 90, velocity 4 and right edge 92 give 94, which clamps to 92, flips
        // the velocity to -4 and sets direction 1. Turning at the left edge sets direction 2. The
        // direction is only written when a turn happened.
        if (velocity >= 0) {
            if (nextX >= right) {
                nextX = right;
                velocity = -velocity;
                flag = true;
                direction = 1;
            }
        } else if (nextX <= left) {
            nextX = left;
            velocity = -velocity;
            flag = true;
            direction = 2;
        }
        setX(nextX);
        setVelocityX(velocity);
        if (flag) {
            setAltDirection(direction);
        }
        counter++;
        // Reaching an edge does not end the event. It ends only once counter reaches the random
        // threshold and the game reports no task on this layer, so it can run longer than the
        // drawn duration.
        if (counter >= threshold && !GameManager.getInstance().hasTask(layer)) {
            return true;
        }
        return false;
    }

    /**
     * 创建事件（310）。
     */
    public EventData createSimple() {
        EventData data = new EventData();
        data.type = 310;
        return data;
    }

    /**
     * 进入状态 10。
     */
    private void handleSimple(EventData data) {
        // Cells 4 and 6 both use this event, so the attack and hit chains start with the same
        // state-10 animation.
        setDirection((byte)10);
    }

    /**
     * 动画播放完毕时完成。
     */
    private boolean checkSimple(EventData data) {
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 创建设置位置事件（311）。
     */
    public EventData createStep(int position) {
        // buildSequence creates this event with position 1 for cell 5 and position 2 for cell 7.
        EventData data = new EventData();
        data.type = 311;
        data.args = new int[1];
        data.args[0] = position;
        return data;
    }

    /**
     * 按参数选择位置并朝向玩家。
     */
    private void handleSetPosition(EventData data) {
        // Unknown position values keep the current coordinates. Positions 1 and 2 pick whichever
        // end of their range is farther from the player.
        int x = 0;
        short y = 0;
        x = getX();
        y = getY();
        switch (data.args[0]) {
            case 0:
                x = posX3;
                y = posY3;
                break;
            case 1:
                x = fartherOf(minX, maxX);
                y = rowY;
                break;
            case 2:
                x = fartherOf(altMinX, altMaxX);
                y = altY;
                break;
            case 3:
                x = fixedX;
                y = rowY;
                break;
        }
        // setPosition comes first so that facePlayer and syncBounds run after the actor has moved.
        setPosition(x, y);
        facePlayer();
        setDirection((byte)11);
        syncBounds();
    }

    /**
     * 动画播放完毕时完成；位置 1 与 3 会重置计数器。
     */
    private boolean checkSetPosition(EventData data) {
        if (sprite.isLastRow()) {
            int position = data.args[0];
            // Positions 1 and 3 restore count to initialCount and spawn that many objects, but
            // only after the arrival animation ends.
            if (position == 1 || position == 3) {
                resetCount();
            }
            return true;
        }
        return false;
    }

    /**
     * 朝向玩家。
     */
    private void facePlayer() {
        faceOther(GameManager.getInstance().player);
    }

    /**
     * 创建事件（303）。
     */
    public EventData createFrameCheck() {
        EventData data = new EventData();
        data.type = 303;
        return data;
    }

    /**
     * 进入状态 3。
     */
    private void handleFrameCheck(EventData data) {
        setDirection((byte)3);
    }

    /**
     * 到达指定帧时附着对象并开始重复流程。
     */
    private boolean checkFrameCheck(EventData data) {
        // Attachment and the repeat emitter start when the animation row equals def.frameCount,
        // using the attach index left by hits and advanceFor. If that row is also the last one,
        // both happen in the same call that completes the event.
        if (sprite.getRow() == def.frameCount) {
            attach(def.objectIds[frameIndex]);
            beginRepeat();
        }
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 创建事件（304）。
     */
    public EventData createSpawnEffect() {
        EventData data = new EventData();
        data.type = 304;
        return data;
    }

    /**
     * 进入状态 4。
     */
    private void handleSpawnEffect(EventData data) {
        setDirection((byte)4);
    }

    /**
     * 动画播放完毕时完成。
     */
    private boolean checkSpawnEffect(EventData data) {
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 创建事件（305）。
     */
    public EventData createEmit() {
        EventData data = new EventData();
        data.type = 305;
        return data;
    }

    /**
     * 进入状态 5 并生成类型 19 的特效。
     */
    private void handleEmit(EventData data) {
        // The type 19 effect is created as the event starts, with def.lightLevel and def.fogLevel
        // as its values.
        setDirection((byte)5);
        emitEffect((byte)19);
    }

    /**
     * 动画播放完毕时完成。
     */
    private boolean checkEmit(EventData data) {
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 创建范围移动事件（306）。
     */
    public EventData createRange(int left, int right, int speed) {
        // buildSequence passes the second range here, with def.npcCount as the speed.
        EventData data = new EventData();
        data.type = 306;
        data.args = new int[3];
        data.args[0] = left;
        data.args[1] = right;
        data.args[2] = speed;
        return data;
    }

    /**
     * 开始向边界移动并通知类型 19 的对象。
     */
    private void handleRange(EventData data) {
        // The velocity takes the current alternate direction's sign, and every kind-19 actor is
        // told to start its alternate phase as the move begins.
        setVelocityX(Character.applyDirectionSign(data.args[2], getAltDirection()));
        setDirection((byte)6);
        triggerAll((byte)19);
    }

    /**
     * 到达边界时广播类型 19 并完成。
     */
    private boolean checkRange(EventData data) {
        short x = getX();
        int velocity = getVelocityX();
        int nextX = x + velocity;
        int left = data.args[0];
        int right = data.args[1];
        boolean flag = false;
        // Unlike the move event there is no bounce: the actor stops at the edge, finishActors(19)
        // is called once, and the event completes. Example: x 10, velocity -6 and left edge 8 give
        // 4, which is clamped to 8.
        if (velocity >= 0) {
            if (nextX >= right) {
                nextX = right;
                flag = true;
            }
        } else if (nextX <= left) {
            nextX = left;
            flag = true;
        }
        setX(nextX);
        if (flag) {
            broadcast((byte)19);
        }
        return flag;
    }

    /**
     * 创建事件（307）。
     */
    public EventData createFlag() {
        EventData data = new EventData();
        data.type = 307;
        return data;
    }

    /**
     * 进入状态 7。
     */
    private void handleFlag(EventData data) {
        setDirection((byte)7);
    }

    /**
     * 动画播放完毕时完成。
     */
    private boolean checkFlag(EventData data) {
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 创建事件（308）。
     */
    public EventData createTrigger() {
        EventData data = new EventData();
        data.type = 308;
        return data;
    }

    /**
     * 进入状态 8 并生成类型 20 的特效。
     */
    private void handleTrigger(EventData data) {
        // The type 20 effect uses def.chestCount, and its second value stays at 1.
        setDirection((byte)8);
        emitEffect((byte)20);
    }

    /**
     * 动画播放完毕时完成。
     */
    private boolean checkTrigger(EventData data) {
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 创建计数事件（309）。
     */
    public EventData createCounter(int ticks) {
        // args[0] is the number of polls before checkCounter completes; buildSequence passes
        // def.doorCount.
        EventData data = new EventData();
        data.type = 309;
        data.args = new int[1];
        data.args[0] = ticks;
        return data;
    }

    /**
     * 进入状态 9 并通知类型 20 的对象。
     */
    private void handleCounter(EventData data) {
        // Kind-20 actors are told to start their alternate phase before the count begins.
        setDirection((byte)9);
        triggerAll((byte)20);
        counter = 0;
    }

    /**
     * 计数达到参数时推进阶段并完成。
     */
    private boolean checkCounter(EventData data) {
        int ticks = data.args[0];
        counter++;
        if (counter >= ticks) {
            // On completion advanceFor resets the attach index, raises the stage so that the next
            // beginRepeat reads a later portalIds entry, and calls finishActors(20).
            advanceFor((byte)20);
            return true;
        }
        return false;
    }

    /**
     * 创建事件（312）。
     */
    public EventData createFinish() {
        EventData data = new EventData();
        data.type = 312;
        return data;
    }

    /**
     * 进入状态 12。
     */
    private void handleFinish(EventData data) {
        setDirection((byte)12);
    }

    /**
     * 动画播放完毕时跳转到受击单元。
     */
    private boolean checkFinish() {
        // This cell's height is -1, so the jump to cell 6 here is what continues the script after
        // the hurt animation.
        if (sprite.isLastRow()) {
            playHit();
            return true;
        }
        return false;
    }

    /**
     * 创建事件（313）。
     */
    public EventData createRelease() {
        EventData data = new EventData();
        data.type = 313;
        return data;
    }

    /**
     * 进入状态 13。
     */
    private void handleRelease(EventData data) {
        setDirection((byte)13);
    }

    /**
     * 动画播放完毕时完成。
     */
    private boolean checkRelease(EventData data) {
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 创建事件（314）。
     */
    public EventData createRestore() {
        EventData data = new EventData();
        data.type = 314;
        return data;
    }

    /**
     * 进入状态 14 并开始渐变。
     */
    private void handleRestore(EventData data) {
        // The fade length is fixed at 20 polls.
        setDirection((byte)14);
        startFade(20);
        beginFade();
    }

    /**
     * 渐变结束时完成。
     */
    private boolean checkRestore(EventData data) {
        // updateFade runs before the test, so the poll that reaches the last step also completes
        // the event.
        updateFade();
        if (fadeDone) {
            return true;
        }
        return false;
    }

    /**
     * 创建事件（315）。
     */
    public EventData createLoop() {
        EventData data = new EventData();
        data.type = 315;
        return data;
    }

    /**
     * 进入状态 15。
     */
    private void handleLoop(EventData data) {
        setDirection((byte)15);
    }

    /**
     * 动画播放完毕时完成。
     */
    private boolean checkLoop(EventData data) {
        if (sprite.isLastRow()) {
            return true;
        }
        return false;
    }

    /**
     * 执行附带的条件数据，填入结束序列，并将游戏切换到模式 2。
     */
    public void onStart() {
        conditionSet.triggerEvents();
        doNothing();
        // The hero's closing move targets tile (36, 15).
        int x = Character.tileToX(36);
        int y = Character.tileToY(15);
        ActionSequencer.getInstance().fillSequenceSeven(x, y, 6);
        GameManager.getInstance().setInputState((byte)2);
    }

    /**
     * 创建事件（316）。
     */
    public EventData createComplete() {
        EventData data = new EventData();
        data.type = 316;
        return data;
    }

    /**
     * 进入状态 16。
     */
    private void handleComplete(EventData data) {
        setDirection((byte)16);
    }

    /**
     * 通知游戏结束场景，立即完成。
     */
    private boolean checkComplete(EventData data) {
        // Completes on the first poll; cell 17's -1 link then ends the defeat chain after
        // finishChapterB has been called.
        GameManager.getInstance().finishChapterB();
        return true;
    }
}
