/*
 * Runs a scripted unit whose behaviour is a table of commands held in a CellSequence, where each
 * cell names the cell that follows it. load reads placement and tuning from a stream and looks up
 * the shared StageData. resetState must run before update, doAction, defeat or onConfirm, because
 * it builds the table and sets the static cell indices that those methods select. Each command
 * type has three parts: a factory that packs arguments into EventData, a begin method called from
 * onEvent, and a check method called from acceptsEvent every frame that returns true once the
 * command is done. The remaining value picks a segment of the level data, which decides what
 * signal commands attach and how many timed firings follow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class StoryScene extends MovableUnit {
  /**
   * Shared level tuning, found by id in load and read by almost every factory and check below.
   */
  public StageData level;
  /**
   * Built by buildCommands, so it stays null until resetState first runs.
   */
  private CellSequence commands;
  /**
   * Start position restored by resetState; converted once at the end of load.
   */
  private short originX;
  private short originY;
  /**
   * Read from the stream as a short and narrowed to a byte.
   */
  private byte facing;
  /**
   * Vertical targets: spanA for the attack move and the marker in paint, spanB for the return move
   * and spanC for the move before interact.
   */
  private short spanA;
  private short spanB;
  /**
   * Used as the lower and upper x bounds of patrol and seek commands, hitX as the minimum and hitY
   * as the maximum.
   */
  private short hitX;
  private short hitY;
  private short spanC;
  private int effectId;
  /**
   * Read last in load; its events fire in beginLevel.
   */
  private ConditionSet conditionSet;
  /**
   * Starts at -1 so the first updateLevel always counts as a change and loads remaining.
   */
  private byte levelIndex = -1;
  /**
   * Position in the current segment's data; set to 0 by resetState and doAction and capped by
   * advanceStep.
   */
  private byte stepIndex;
  /**
   * Attachment firings left for tickCounter in the current counting run.
   */
  private short remaining;
  private boolean counting;
  /**
   * Frames a patrol lasts, drawn at random in beginPatrol.
   */
  private short requiredCount;
  /**
   * Frame count shared by wait, count and patrol, each of which resets it in its begin method.
   */
  private short counter;
  /**
   * Shared by tickCounter and rhythmic patrols; when both are active, both increment it in the
   * same frame.
   */
  private short frameCounter;
  /**
   * Direction values set when the speed is at or below, or above, the level's threshold.
   */
  private static final byte STANCE_SLOW = 2;
  private static final byte STANCE_FAST = 3;
  /**
   * Static cell indices assigned inside buildCommands, so every instance shares them and sees them
   * only after a build.
   */
  private static byte introIndex;
  private static byte runIndex;
  private static byte attackIndex;
  private static byte hurtIndex;
  private static byte defeatIndex;

  public StoryScene() {
    // Layer 3 is also the value passed to finishTasks when the value runs out.
    this.layer = 3;
  }

  public void load(DataInputStream reader) throws IOException {
    // Each read consumes the next field, so this order must match the stream layout exactly:
    // shorts, then one int, then the condition set.
    this.depth = reader.readShort();
    short levelId = reader.readShort();
    this.level = GameManager.getInstance().findLevel(levelId);
    this.originX = reader.readShort();
    this.originY = reader.readShort();
    this.facing = (byte)reader.readShort();
    this.maxValue = reader.readShort();
    this.hitX = reader.readShort();
    this.hitY = reader.readShort();
    this.spanA = reader.readShort();
    this.spanB = reader.readShort();
    this.spanC = reader.readShort();
    this.effectId = reader.readInt();
    this.conditionSet = new ConditionSet();
    this.conditionSet.load(reader);
    // Conversion happens after all reads. originY and the three spans use the tile conversion, and
    // the other positions use the position conversion, each with 8.
    this.originX = (short)GameManager.packPosition(this.originX, 8);
    this.originY = (short)GameManager.packTilePosition(this.originY, 8);
    this.hitX = (short)GameManager.packPosition(this.hitX, 8);
    this.hitY = (short)GameManager.packPosition(this.hitY, 8);
    this.spanA = (short)GameManager.packTilePosition(this.spanA, 8);
    this.spanB = (short)GameManager.packTilePosition(this.spanB, 8);
    this.spanC = (short)GameManager.packTilePosition(this.spanC, 8);
  }

  /**
   * The frame is chosen from the new state. States 9 to 11 use
   * fixed frames.
   */
  protected void onStateChanged(byte state, byte facing) {
    // States other than 1 to 11 leave the column unchanged, but the facing is applied in every
    // case.
    switch (state) {
      case 1:
        this.sprite.setColumn(this.level.tileIndices[0]);
        break;
      case 2:
        this.sprite.setColumn(this.level.tileIndices[1]);
        break;
      case 3:
        this.sprite.setColumn(this.level.tileIndices[2]);
        break;
      case 4:
        this.sprite.setColumn(this.level.tileIndices[3]);
        break;
      case 5:
        this.sprite.setColumn(this.level.tileIndices[4]);
        break;
      case 6:
        this.sprite.setColumn(this.level.tileIndices[5]);
        break;
      case 7:
        this.sprite.setColumn(this.level.tileIndices[6]);
        break;
      case 8:
        this.sprite.setColumn(this.level.tileIndices[7]);
        break;
      case 9:
        this.sprite.setColumn(8);
        break;
      case 10:
        this.sprite.setColumn(9);
        break;
      case 11:
        this.sprite.setColumn(10);
    }
    this.setFacing(facing);
  }

  public void resetState() {
    this.value = this.maxValue;
    this.hidden = false;
    // Bounds come from the level's start x before the unit is moved back to its origin.
    this.updateBounds(this.level.startX);
    this.setPosition(this.originX, this.originY);
    this.setFacing(this.facing);
    this.reset();
    this.resetStep();
    // The table is rebuilt on every reset, and runIndex only gets its value during this build, so
    // the select below must come after it.
    this.buildCommands();
    // With the value refilled, this picks the segment for full value.
    this.updateLevel();
    // Starts at cell 5, the return move to spanB, which then leads into cell 0 and the main loop.
    this.commands.select(runIndex);
  }

  public void doAction(int cost) {
    this.resetStep();
    // decreaseValue runs before the branch, so getValue below already reflects the cost.
    this.decreaseValue(cost);
    GameManager.getInstance().createActor((byte)17, (byte)1, this);
    GameManager.getInstance().hideBossBar();
    // A surviving unit runs the hurt chain, cells 6 to 12, then returns to cell 0. Otherwise it
    // runs the defeat chain, cells 13 to 16.
    if (this.getValue() > 0) {
      // Called only when the unit survives, so dropping past a threshold switches the segment and
      // refills remaining.
      this.updateLevel();
      this.commands.select(hurtIndex);
    } else {
      this.commands.select(defeatIndex);
      GameManager.getInstance().finishTasks(this.layer);
    }
  }

  public void defeat() {
    // Subtracting the full maximum always empties the value before the defeat chain starts.
    this.decreaseValue(this.getMaxValue());
    this.commands.select(defeatIndex);
    GameManager.getInstance().finishTasks(this.layer);
  }

  /**
   * True only while value remains and the direction is not 4 (count) or one of the two movement
   * stances.
   */
  public boolean canAct() {
    if (!this.hasValue()) {
      return false;
    } else {
      byte state = this.getDirection();
      return state != 4 && state != 2 && state != 3;
    }
  }

  public void update() {
    if (this.isHidden()) {
      return;
    }
    // Commands advance only while the unit is visible.
    this.handleEvent(this.commands);
  }

  public void paint(Graphics graphics) {
    if (this.isHidden()) {
      return;
    }
    // Draws the marker at the current x, spanA and the current y, only while value remains.
    if (this.hasValue()) {
      Skill.drawMarker(graphics, this.getX(), this.spanA, this.getY());
    }
    super.paint(graphics);
  }

  private void updateLevel() {
    int index = this.findLevelIndex();
    // remaining is reloaded only on a segment change, so repeated hits inside one segment keep the
    // current count.
    if (this.levelIndex != index) {
      this.levelIndex = (byte)index;
      this.remaining = this.level.segmentFlags[index];
    }
  }

  // First segment whose percentage threshold the current value still reaches.
  private int findLevelIndex() {
    short current = this.getValue();
    short max = this.getMaxValue();

    // Both sides are scaled instead of dividing, so there is no integer rounding. For example,
    // with max 200, current 120 and extras {75, 50, 0}, 12000 < 15000, then 12000 >= 10000, so the
    // result is 1. With no match the result is -1.
    for (int i = 0; i < this.level.segmentCount; i++) {
      if (current * 100 >= max * this.level.segmentExtras[i]) {
        return i;
      }
    }

    return -1;
  }

  private void resetStep() {
    this.stepIndex = 0;
  }

  private void advanceStep() {
    // The index stops at the segment's last entry, so later signals reuse that entry.
    if (this.stepIndex < this.level.segmentLengths[this.levelIndex] - 1) {
      this.stepIndex++;
    }
  }

  private void startCounting() {
    this.remaining = this.level.segmentFlags[this.levelIndex];
    this.counting = true;
    // Starting at reserved2 makes the first tick fire at once. With reserved2 10 and a flag value
    // of 3, firings happen on ticks 1, 11 and 21, and then counting stops.
    this.frameCounter = this.level.reserved2;
  }

  private void tickCounter() {
    // Each time the counter is due, the attachment fires once and remaining drops by one. Counting
    // stops when remaining reaches zero.
    if (this.counting && this.remaining > 0) {
      this.frameCounter++;
      if (this.frameCounter >= this.level.reserved2) {
        this.fireAttachment(
            this.level.reserved0, this.level.reserved1, (byte)1
        );
        this.frameCounter = 0;
        this.remaining--;
        if (this.remaining <= 0) {
          this.counting = false;
        }
      }
    }
  }

  public void onConfirm() {
    if (this.hasValue() && this.getDirection() == 1) {
      // The attack chain starting at cell 3 can only be entered from the wait state (direction 1),
      // and only while value remains.
      this.commands.select(attackIndex);
    }
  }

  public short getHitX() {
    return this.hitX;
  }

  public short getHitY() {
    return this.hitY;
  }

  public short getSpanB() {
    return this.spanB;
  }

  public short getSpanC() {
    return this.spanC;
  }

  protected IntPoint getCenter() {
    // A new point is built on each call from the current position.
    IntPoint point = new IntPoint();
    point.x = this.getX();
    point.y = this.getY();
    return point;
  }

  private void playHitEffect() {
    // The effect is placed 32 below the unit's position.
    Item effect = this.createObject(this.effectId, this.getX(), this.getY() + 32);
    effect.setEffect(1001);
    // The third condition is added only under the same test used below, so index 2 is written only
    // when the arrays have length 3.
    int count = 2;
    if (GameManager.crownGranted || GameManager.versionOpened || GameText.mode == 5) {
      count = 3;
    }

    short[] ids = new short[count];
    short[] subtypes = new short[count];
    ids[0] = 22;
    subtypes[0] = 2;
    ids[1] = 21;
    subtypes[1] = 2;
    if (GameManager.crownGranted || GameManager.versionOpened || GameText.mode == 5) {
      ids[2] = 8;
      subtypes[2] = 1;
    }

    ConditionSet conditions = new ConditionSet();
    conditions.count = (short)count;
    conditions.ids = ids;
    conditions.subtypes = subtypes;
    conditions.value = 1;
    effect.setAnimation(conditions);
  }

  // Each command's value is the index of the cell that runs after it.
  private void buildCommands() {
    // Room for 20 cells, of which 17 are filled. Cells 0 to 5 form the main loop: count, signal,
    // wait, attack move, patrol and return move.
    this.commands = new CellSequence(20);
    EventData step = this.newCountCommand(this.level.countTicks);
    this.commands.setCell(0, step);
    step.height = (short)1;
    introIndex = 0;
    step = this.newSignalCommand(2);
    this.commands.setCell(1, step);
    step.height = (short)2;
    step = this.newWaitCommand(this.level.waitTicks);
    this.commands.setCell(2, step);
    step.height = (short)1;
    step = this.newMoveCommand(this.spanA, this.level.npcCount, this.level.trapCount);
    this.commands.setCell(3, step);
    step.height = (short)4;
    attackIndex = 3;
    step = this.newPatrolCommand(
        this.hitX,
        this.hitY,
        this.level.patrolSpeed,
        this.level.difficulty,
        this.level.flags,
        false
    );
    this.commands.setCell(4, step);
    step.height = (short)5;
    step = this.newMoveCommand(this.spanB, this.level.npcCount, this.level.trapCount);
    this.commands.setCell(5, step);
    // introIndex was set to 0 above, so cell 5 loops back to cell 0.
    step.height = (short)introIndex;
    runIndex = 5;
    step = this.newPauseCommand();
    this.commands.setCell(6, step);
    step.height = (short)7;
    hurtIndex = 6;
    // The hurt chain is cells 6 to 12: pause, move to spanA, rhythmic patrol, seek, move to spanC,
    // interact, then the return move.
    step = this.newMoveCommand(this.spanA, this.level.scrollSpeed, this.level.timeLimit);
    this.commands.setCell(7, step);
    step.height = (short)8;
    step = this.newPatrolCommand(
        this.hitX,
        this.hitY,
        this.level.musicId,
        this.level.spawnY,
        this.level.flags,
        true
    );
    this.commands.setCell(8, step);
    step.height = (short)9;
    step = this.newSeekCommand(this.hitX, this.hitY, this.level.musicId);
    this.commands.setCell(9, step);
    step.height = (short)10;
    step = this.newMoveCommand(this.spanC, this.level.scrollSpeed, this.level.timeLimit);
    this.commands.setCell(10, step);
    step.height = (short)11;
    step = this.newInteractCommand();
    this.commands.setCell(11, step);
    step.height = (short)12;
    step = this.newMoveCommand(this.spanB, this.level.npcCount, this.level.trapCount);
    this.commands.setCell(12, step);
    step.height = (short)introIndex;
    step = this.newIdleCommand();
    this.commands.setCell(13, step);
    step.height = (short)14;
    // The defeat chain is cells 13 to 16: idle, rest, finish and end. The -1 on cell 16 marks the
    // end of the chain.
    defeatIndex = 13;
    step = this.newRestCommand();
    this.commands.setCell(14, step);
    step.height = (short)15;
    step = this.newFinishCommand();
    this.commands.setCell(15, step);
    step.height = (short)16;
    step = this.newEndCommand();
    this.commands.setCell(16, step);
    step.height = -1;
  }

  public void onEvent(EventData entry) {
    // Command types 201 to 213 each map to one begin method; any other type does nothing.
    switch (entry.type) {
      case 201:
        this.beginWait(entry);
        break;
      case 202:
        this.beginMove(entry);
        break;
      case 203:
        this.beginTurn(entry);
        break;
      case 204:
        this.beginPatrol(entry);
        break;
      case 205:
        this.beginSeek(entry);
        break;
      case 206:
        this.beginCount(entry);
        break;
      case 207:
        this.beginSignal(entry);
        break;
      case 208:
        this.beginInteract(entry);
        break;
      case 209:
        this.beginPause(entry);
        break;
      case 210:
        this.beginIdle(entry);
        break;
      case 211:
        this.beginRest(entry);
        break;
      case 212:
        this.beginFinish(entry);
        break;
      case 213:
        this.beginEnd(entry);
    }
  }

  public boolean acceptsEvent(EventData entry) {
    // These run before the type check for every command type.
    this.advanceFrame();
    this.setFrameReset(false);
    boolean result = false;
    switch (entry.type) {
      case 201:
        result = this.checkWait(entry);
        break;
      case 202:
        result = this.checkMove(entry);
        break;
      case 203:
        result = this.checkTurn(entry);
        break;
      case 204:
        result = this.checkPatrol(entry);
        break;
      case 205:
        result = this.checkSeek(entry);
        break;
      case 206:
        result = this.checkCount(entry);
        break;
      case 207:
        result = this.checkSignal(entry);
        break;
      case 208:
        result = this.checkInteract(entry);
        break;
      case 209:
        result = this.checkPause(entry);
        break;
      case 210:
        result = this.checkIdle(entry);
        break;
      case 211:
        result = this.checkRest(entry);
        break;
      case 212:
        result = this.checkFinish(entry);
        break;
      case 213:
        result = this.checkEnd(entry);
    }

    // While value remains, every frame also ticks the attachment counter and applies contact to
    // the player after the command step, whatever the command is.
    if (this.hasValue()) {
      this.tickCounter();
      this.interact(GameManager.getInstance().player, GameManager.bossContactDamage, GameManager.bossContactForce);
    }

    this.releaseIfIdle(result);
    return result;
  }

  private void chooseStateX(int velocityX) {
    // For example, with patrolSpeed 3, a velocity of -3 gives STANCE_SLOW and -4 gives
    // STANCE_FAST.
    this.setDirection(Math.abs(velocityX) <= level.patrolSpeed ? STANCE_SLOW : STANCE_FAST);
  }

  private void chooseStateY(int velocityY) {
    this.setDirection(Math.abs(velocityY) <= this.level.npcCount ? STANCE_SLOW : STANCE_FAST);
  }

  private void maybeSpawnEffect() {
    // The unit returns early whenever the random draw is below 50.
    if (Util.randomRange(0, 100) < 50) {
      return;
    }
    SpriteLayer effects = GameManager.getInstance().leafEffect;
    Placeable scheduler = effects.getEmitter();
    scheduler.schedule(this.getX(), this.getY());
    int count = Util.randomRange(1, 3);
    effects.spawnSprites(count);
  }

  public EventData newWaitCommand(int phaseCount) {
    EventData entry = new EventData();
    entry.type = 201;
    entry.args = new int[1];
    entry.args[0] = phaseCount;
    return entry;
  }

  private void beginWait(EventData entry) {
    this.counter = 0;
    this.setDirection((byte)1);
  }

  /**
   * A target of 0 or less finishes on the first check; otherwise the command finishes after that
   * many frames.
   */
  private boolean checkWait(EventData entry) {
    int targetCount = entry.args[0];
    this.counter++;
    return this.counter >= targetCount;
  }

  public EventData newMoveCommand(int targetY, int speed, int acceleration) {
    EventData entry = new EventData();
    entry.type = 202;
    entry.args = new int[3];
    entry.args[0] = targetY;
    entry.args[1] = speed;
    entry.args[2] = acceleration;
    return entry;
  }

  private void beginMove(EventData entry) {
    int targetY = entry.args[0];
    int speed = entry.args[1];
    int acceleration = entry.args[2];
    // A smaller target means moving up, so both speed and acceleration are negated.
    if (targetY < this.getY()) {
      speed = -speed;
      acceleration = -acceleration;
    }

    this.setVelocityY(speed);
    this.setMoveRange(acceleration);
    this.chooseStateY(this.getVelocityY());
  }

  private boolean checkMove(EventData entry) {
    short currentY = this.getY();
    int velocityY = this.getVelocityY();
    int pendingY = this.getMoveRange();
    // Position uses the old velocity, and the acceleration is added afterwards. For example, with
    // y 100, target 40, speed 4 and acceleration 1, the begin step gives -4 and -1, so y goes 96,
    // 91, 85 and so on, and is clamped to 40 once it reaches or passes it.
    int y = currentY + velocityY;
    velocityY += pendingY;
    int targetY = entry.args[0];
    boolean atTarget = false;
    // The side test uses the updated velocity, so if acceleration flips its sign the clamp checks
    // the opposite side.
    if (velocityY >= 0) {
      if (y >= targetY) {
        y = targetY;
        atTarget = true;
      }
    } else if (y <= targetY) {
      y = targetY;
      atTarget = true;
    }

    this.setY(y);
    this.setVelocityY(velocityY);
    return atTarget;
  }

  public EventData newTurnCommand(int targetX, int speed, int acceleration) {
    EventData entry = new EventData();
    entry.type = 203;
    entry.args = new int[3];
    entry.args[0] = targetX;
    entry.args[1] = speed;
    entry.args[2] = acceleration;
    return entry;
  }

  private void beginTurn(EventData entry) {
    int targetX = entry.args[0];
    int speed = entry.args[1];
    int acceleration = entry.args[2];
    if (targetX < this.getX()) {
      speed = -speed;
      acceleration = -acceleration;
    }

    this.setVelocityX(speed);
    this.setPendingMove(acceleration);
    this.chooseStateX(this.getVelocityX());
  }

  private boolean checkTurn(EventData entry) {
    short currentX = this.getX();
    int velocityX = this.getVelocityX();
    int pendingX = this.getPendingMove();
    // The horizontal twin of checkMove, stepping and then accelerating, with the same clamp and a
    // chance of a leaf effect each frame.
    int x = currentX + velocityX;
    velocityX += pendingX;
    int targetX = entry.args[0];
    boolean atTarget = false;
    if (velocityX >= 0) {
      if (x >= targetX) {
        x = targetX;
        atTarget = true;
      }
    } else if (x <= targetX) {
      x = targetX;
      atTarget = true;
    }

    this.setX(x);
    this.setVelocityX(velocityX);
    this.maybeSpawnEffect();
    return atTarget;
  }

  public EventData newPatrolCommand(int minX, int maxX, int speed, int minTimes, int maxTimes, boolean rhythmic) {
    EventData entry = new EventData();
    entry.type = 204;
    entry.args = new int[6];
    entry.args[0] = minX;
    entry.args[1] = maxX;
    entry.args[2] = speed;
    entry.args[3] = minTimes;
    entry.args[4] = maxTimes;
    entry.args[5] = rhythmic ? 1 : 0;
    return entry;
  }

  private void beginPatrol(EventData entry) {
    this.setVelocityX(entry.args[2]);
    // The upper bound passed is maxTimes + 1.
    this.requiredCount = (short)Util.randomRange(entry.args[3], entry.args[4] + 1);
    this.counter = 0;
    if (entry.args[5] != 0) {
      // Starting at layerCount makes the first rhythmic tick fire the attachment immediately.
      this.frameCounter = this.level.layerCount;
      // Rhythmic patrols attach the level seed before their timed firings.
      this.attach(this.level.seed);
    }

    this.chooseStateX(this.getVelocityX());
  }

  private boolean checkPatrol(EventData entry) {
    short currentX = this.getX();
    int velocityX = this.getVelocityX();
    int x = currentX + velocityX;
    int minX = entry.args[0];
    int maxX = entry.args[1];
    // The unit bounces between the bounds. For example, with maxX 200, x 198 and velocity 4, x
    // goes to 202, is clamped to 200, and the velocity becomes -4.
    if (velocityX >= 0) {
      if (x >= maxX) {
        x = maxX;
        velocityX = -velocityX;
      }
    } else if (x <= minX) {
      x = minX;
      velocityX = -velocityX;
    }

    this.setX(x);
    this.setVelocityX(velocityX);
    // A rhythmic patrol fires once every layerCount frames, counted on the shared frameCounter.
    if (entry.args[5] != 0) {
      this.frameCounter++;
      if (this.frameCounter >= this.level.layerCount) {
        this.fireAttachment(this.level.reserved0, this.level.reserved1, (byte)1);
        this.frameCounter = 0;
      }
    }

    this.maybeSpawnEffect();
    // The patrol ends after requiredCount frames, not after a number of bounces.
    this.counter++;
    return this.counter >= this.requiredCount;
  }

  public EventData newSeekCommand(int minX, int maxX, int speed) {
    EventData entry = new EventData();
    entry.type = 205;
    // Five slots are allocated, but only the first three are filled.
    entry.args = new int[5];
    entry.args[0] = minX;
    entry.args[1] = maxX;
    entry.args[2] = speed;
    return entry;
  }

  private void beginSeek(EventData entry) {
    this.setVelocityX(entry.args[2]);
    this.chooseStateX(this.getVelocityX());
  }

  private boolean checkSeek(EventData entry) {
    short x = this.getX();
    int velocityX = this.getVelocityX();
    short heroX = GameManager.getInstance().player.getX();
    boolean atPlayer = false;
    int nextX;
    // When the player is within one step, the unit snaps onto the player. For example, with x 100,
    // player 103 and velocity -4, the gap of 3 is at most 4, so the unit lands on 103 and
    // finishes.
    if (Math.abs(x - heroX) <= Math.abs(velocityX)) {
      nextX = heroX;
      atPlayer = true;
    } else {
      nextX = x + velocityX;
    }

    int minX = entry.args[0];
    int maxX = entry.args[1];
    if (nextX >= maxX) {
      nextX = maxX;
    } else if (nextX <= minX) {
      nextX = minX;
    }

    // The speed keeps its size, but its sign is turned toward the player for the next frame.
    if (nextX > heroX) {
      velocityX = -Math.abs(velocityX);
    } else if (nextX < heroX) {
      velocityX = Math.abs(velocityX);
    }

    // A player outside the range also ends the seek once the unit sits on the matching bound. For
    // example, with minX 50 and player at 30, the command finishes when x is clamped to 50.
    if (heroX < minX && nextX == minX || heroX > maxX && nextX == maxX) {
      atPlayer = true;
    }

    this.setX(nextX);
    this.setVelocityX(velocityX);
    this.maybeSpawnEffect();
    return atPlayer;
  }

  public EventData newCountCommand(int phaseCount) {
    EventData entry = new EventData();
    entry.type = 206;
    entry.args = new int[1];
    entry.args[0] = phaseCount;
    return entry;
  }

  private void beginCount(EventData entry) {
    this.counter = 0;
    // Direction 4 is one that canAct rejects.
    this.setDirection((byte)4);
  }

  private boolean checkCount(EventData entry) {
    int targetCount = entry.args[0];
    this.counter++;
    return this.counter >= targetCount;
  }

  public EventData newSignalCommand(int phaseCount) {
    EventData entry = new EventData();
    entry.type = 207;
    entry.args = new int[1];
    entry.args[0] = phaseCount;
    return entry;
  }

  private void beginSignal(EventData entry) {
    this.setDirection((byte)5);
  }

  private boolean checkSignal(EventData entry) {
    // Every frame whose row equals signalFrame attaches the current step's data, restarts counting
    // from the segment's flag value and moves to the next step.
    if (this.sprite.getRow() == this.level.signalFrame) {
      this.attach(this.level.segmentData[this.levelIndex][this.stepIndex]);
      this.startCounting();
      this.advanceStep();
    }

    return this.sprite.isLastRow();
  }

  public EventData newInteractCommand() {
    EventData entry = new EventData();
    entry.type = 208;
    return entry;
  }

  private void beginInteract(EventData entry) {
    this.setDirection((byte)6);
  }

  private boolean checkInteract(EventData entry) {
    // The hit test runs only on the hitFrame row; the camera shakes on that row whether or not the
    // player was caught.
    if (this.sprite.getRow() == this.level.hitFrame) {
      Hero hero = GameManager.getInstance().player;
      if (hero.canAct() && this.checkHit(hero, this.sprite.createPointAt(0), this.level.enemyCount)) {
        hero.attachTo(this);
        this.deliver(hero, this.level.itemCount, false);
      }

      GameManager.getInstance().shakeCamera();
    }

    return this.sprite.isLastRow();
  }

  public EventData newPauseCommand() {
    EventData entry = new EventData();
    entry.type = 209;
    return entry;
  }

  private void beginPause(EventData entry) {
    this.setDirection((byte)7);
  }

  private boolean checkPause(EventData entry) {
    return this.sprite.isLastRow();
  }

  public EventData newIdleCommand() {
    EventData entry = new EventData();
    entry.type = 210;
    return entry;
  }

  private void beginIdle(EventData entry) {
    this.setDirection((byte)8);
  }

  private boolean checkIdle(EventData entry) {
    return this.sprite.isLastRow();
  }

  public EventData newRestCommand() {
    EventData entry = new EventData();
    entry.type = 211;
    return entry;
  }

  private void beginRest(EventData entry) {
    this.setDirection((byte)9);
    // The rest state falls under the level gravity with limit 20, starting from cleared motion.
    this.setRange(GameManager.bossGravity, 20);
    this.resetMove();
  }

  private boolean checkRest(EventData entry) {
    this.resolveMovement();
    // The command ends once movement reports a vertical hit.
    return this.hitVertical;
  }

  public EventData newFinishCommand() {
    EventData entry = new EventData();
    entry.type = 212;
    return entry;
  }

  private void beginFinish(EventData entry) {
    this.setDirection((byte)10);
  }

  private boolean checkFinish(EventData entry) {
    // The scene finishes only on the last row, which also ends this command.
    if (this.sprite.isLastRow()) {
      GameManager.getInstance().finishScene();
      return true;
    }
    return false;
  }

  public void beginLevel() {
    // The condition events fire first, then the hit effect is created, a sequence is filled with
    // spacing derived from tile 11, and input is set to state 2.
    this.conditionSet.triggerEvents();
    this.playHitEffect();
    int spacing = Character.tileToY(11);
    ActionSequencer.getInstance().fillSequenceEight((short)1001, spacing, 2);
    GameManager.getInstance().setInputState((byte)2);
  }

  public EventData newEndCommand() {
    EventData entry = new EventData();
    entry.type = 213;
    return entry;
  }

  private void beginEnd(EventData entry) {
    this.setDirection((byte)11);
  }

  private boolean checkEnd(EventData entry) {
    // The end command completes on its first check; cell 16's -1 follows it.
    return true;
  }
}
