/*
 * Builds scripted sequences of event cells and steps through them one call at a time. Every fill
 * method, fillGrid included, replaces the current sequence with new cells made by the manager, the
 * player, boss1, boss2 or an item, chained by the index each cell holds. advance is then called
 * repeatedly: while a cell's state is 0 it is dispatched to its handler and marked active, and
 * while its state is 1 that handler is asked whether it accepts, after which the cursor jumps to
 * the next index. advance returns true when there is no sequence or the jump leaves the sequence's
 * range, false while work remains. resetSlot relies on the layout that fillGrid builds, and
 * applyFlags acts on the player directly without any cells.
 */
package unnamed;

/**
 * Singleton that runs one linked list of cells at a time. Each cell's type picks who handles it
 * and its height holds the index of the next cell.
 */
public final class ActionSequencer
{

    /**
     * Item code looked up by the 401 to 500 branch of advance on each call; no other method resets
     * it, so it carries over into later sequences.
     */
    private short itemId;
    /**
     * Created on the first getInstance call; the private constructor leaves getInstance as the
     * only way to obtain it.
     */
    private static ActionSequencer instance;
    /**
     * Sequence being run; null means idle, and advance then returns true without calling any
     * handler.
     */
    private CellSequence cursor;

    private ActionSequencer() {}

    public static ActionSequencer getInstance() {
        if (instance == null) {
            instance = new ActionSequencer();
        }
        return instance;
    }

    /**
     * Drops the sequence without telling any handler; cells already dispatched are not undone, and
     * the next advance returns true at once.
     */
    public void clearActions() {
        cursor = null;
    }

    /**
     * Does at most one dispatch or one acceptance check per call. Returns true when idle or when
     * an accepted cell's height points outside 0 to size - 1, and false when a cell was just
     * dispatched, is still waiting, or the cursor moved on.
     */
    public boolean advance()
    {
        if(cursor == null) {
            return true;
        }
        // The player and bosses are fetched from the manager on every call, so advance uses
        // whatever objects the manager holds at that moment.
        final GameManager manager = GameManager.getInstance();
        final Hero hero = manager.player;
        final StoryScene scene = manager.boss1;
        final ScriptedActor npc = manager.boss2;
        // State is read once, before markActive, so a cell that starts at state 0 is not polled
        // for acceptance in the same call and takes at least two calls.
        byte cellState = this.cursor.getState();
        final EventData selectedCell = this.cursor.getCurrent();
        if (cellState == 0)
        {
            // Type ranges route the cell: up to 100 goes to the manager, 101 to 200 the hero, 201
            // to 300 the scene, 301 to 400 the scripted actor and 401 to 500 the unit at
            // itemId. A type of 0 or below, or above 500, is marked active with no handler.
            if (selectedCell.type > 0)
            {
                if (selectedCell.type <= 100)
                {
                    manager.applyCell(selectedCell);
                }
                else if (selectedCell.type <= 200)
                {
                    hero.onEvent(selectedCell);
                }
                else if (selectedCell.type <= 300)
                {
                    scene.onEvent(selectedCell);
                }
                else if (selectedCell.type <= 400)
                {
                    npc.onEvent(selectedCell);
                }
                else if (selectedCell.type <= 500)
                {
                    // itemId must already be set, which only fillSequenceEight does.
                    manager.findItemByCode(itemId).onEvent(selectedCell);
                }
            }
            // Marked active even when no handler received the cell, so types outside every range
            // still reach the polling stage.
            this.cursor.markActive();
        }
        // A cell whose type matches no range never accepts, so the sequence stays on it for good.
        boolean acceptedEvent = false;
        // Acceptance is asked of the same handler that got the cell at dispatch; while it answers
        // false the cursor stays put and the question is repeated on each later call.
        if (cellState == 1&& selectedCell.type > 0)
        {
            if (selectedCell.type <= 100)
            {
                acceptedEvent = manager.handleCell(selectedCell);
            }
            else if (selectedCell.type <= 200)
            {
                acceptedEvent = hero.acceptsEvent(selectedCell);
            }
            else if (selectedCell.type <= 300)
            {
                acceptedEvent = scene.acceptsEvent(selectedCell);
            }
            else if (selectedCell.type <= 400)
            {
                acceptedEvent = npc.acceptsEvent(selectedCell);
            }
            else if (selectedCell.type <= 500)
            {
                acceptedEvent = manager.findItemByCode(itemId).acceptsEvent(selectedCell);
            }
        }
        // The cursor is read again after the handlers ran; the jump needs the current cell's type
        // to still match the handled cell's type, as well as acceptance.
        final EventData currentCell = this.cursor.getCurrent();
        if (selectedCell.type == currentCell.type && acceptedEvent == true)
        {
            // Example from fillSequenceOne: cell 3 holds height 4, so acceptance selects index 4;
            // cell 8 holds -1, which fails the range test, so the sequence is marked done and true
            // is returned.
            final short targetIndex = selectedCell.height;
            if (targetIndex < 0 || targetIndex >= this.cursor.getSize())
            {
                this.cursor.markDone();
                return true;
            }
            // Nothing more happens in this call after select, so the selected cell is handled on a
            // later advance at the earliest.
            this.cursor.select(targetIndex);
        }
        return false;
    }

    /**
     * Builds nine hero cells in slots 0 to 8: a skill at the tileToPoint result for tile (49, 10)
     * with x reduced by 4, status 2 set to 21, a run, a rest, flags 3, 4 and 5 set true, status 2
     * set to 0 and a heal.
     */
    public void fillSequenceOne()
    {
        final GameManager manager = GameManager.getInstance();
        final Hero hero = manager.player;
        final MapHeader map = manager.mapData;
        EventData cell = null;
        // The capacity of 20 exceeds the nine cells written; the last cell's height of -1 is what
        // ends the run.
        this.cursor = new CellSequence(20);
        IntPoint tileCenter = Character.tileToPoint(49, 10);
        cell = hero.makeSkillCommand(tileCenter.x - 4, tileCenter.y, map.defaultTargetId);
        this.cursor.setCell(0, cell);
        // Heights follow index order, so cells run 0, 1, 2 and onward; changing one height
        // reroutes the chain from that cell.
        cell.height = 1;
        cell = hero.makeStatusCommand((byte)2, 21);
        this.cursor.setCell(1, cell);
        cell.height = 2;
        tileCenter = Character.tileToPoint(56, 13);
        cell = hero.makeRunCommand(tileCenter.x - 8, tileCenter.y);
        this.cursor.setCell(2, cell);
        cell.height = 3;
        cell = hero.makeRestCommand();
        this.cursor.setCell(3, cell);
        cell.height = 4;
        // Flags 3, 4 and 5 set true here are set false again by fillSequenceEleven.
        cell = hero.makeFlagCommand((byte)3, true);
        this.cursor.setCell(4, cell);
        cell.height = 5;
        cell = hero.makeFlagCommand((byte)4, true);
        this.cursor.setCell(5, cell);
        cell.height = 6;
        cell = hero.makeFlagCommand((byte)5, true);
        this.cursor.setCell(6, cell);
        cell.height = 7;
        cell = hero.makeStatusCommand((byte)2, 0);
        this.cursor.setCell(7, cell);
        cell.height = 8;
        cell = hero.makeHealCommand(0);
        this.cursor.setCell(8, cell);
        cell.height = -1;
    }

    /**
     * Nine hero cells: pauses of 10, 20 and 25 around skills at the points for tiles (10, 13),
     * (13, 13) and (10, 13) again, status 2 set to 0 then 21, and a defend; the final pause ends
     * it.
     */
    public void fillSequenceTwo()
    {
        final GameManager manager = GameManager.getInstance();
        final Hero hero = manager.player;
        final MapHeader map = manager.mapData;
        EventData cell = null;
        this.cursor = new CellSequence(20);
        cell = hero.makePauseCommand(10);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        IntPoint tileCenter = Character.tileToPoint(10, 13);
        cell = hero.makeSkillCommand(tileCenter.x, tileCenter.y, map.defaultTargetId);
        this.cursor.setCell(1, cell);
        cell.height = 2;
        cell = hero.makeStatusCommand((byte)2, 0);
        this.cursor.setCell(2, cell);
        cell.height = 3;
        cell = hero.makeStatusCommand((byte)2, 21);
        this.cursor.setCell(3, cell);
        cell.height = 4;
        tileCenter = Character.tileToPoint(13, 13);
        cell = hero.makeSkillCommand(tileCenter.x, tileCenter.y, map.defaultTargetId);
        this.cursor.setCell(4, cell);
        cell.height = 5;
        cell = hero.makeDefendCommand();
        this.cursor.setCell(5, cell);
        cell.height = 6;
        cell = hero.makePauseCommand(20);
        this.cursor.setCell(6, cell);
        cell.height = 7;
        tileCenter = Character.tileToPoint(10, 13);
        cell = hero.makeSkillCommand(tileCenter.x, tileCenter.y, map.defaultTargetId);
        this.cursor.setCell(7, cell);
        cell.height = 8;
        cell = hero.makePauseCommand(25);
        this.cursor.setCell(8, cell);
        cell.height = -1;
    }

    /**
     * Wraps one hero skill at the given target between manager.makeEvent(32, 4) and
     * manager.makeEnd(0, 4); Five, Six and Eight open and close with the same pair of calls.
     */
    public void fillSequenceThree(final int targetX, final int targetY, final int targetId)
    {
        final GameManager manager = GameManager.getInstance();
        final Hero hero = manager.player;
        EventData cell = null;
        this.cursor = new CellSequence(10);
        cell = manager.makeEvent(32, 4);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        cell = hero.makeSkillCommand(targetX, targetY, targetId);
        this.cursor.setCell(1, cell);
        cell.height = 2;
        cell = manager.makeEnd(0, 4);
        this.cursor.setCell(2, cell);
        cell.height = -1;
    }

    public void fillSequenceFour(final int targetX, final int targetY, final int targetId)
    {
        final Hero hero = GameManager.getInstance().player;
        EventData cell = null;
        // The same skill with no opening or closing cell, as a one-cell sequence that ends once
        // the skill is accepted.
        this.cursor = new CellSequence(1);
        cell = hero.makeSkillCommand(targetX, targetY, targetId);
        this.cursor.setCell(0, cell);
        cell.height = -1;
    }

    /**
     * A hero skill followed by scene cells: a patrol built from the scene's hit coordinates, a
     * turn with attackId, a move by spanC, an interact, and a move by spanB, closed by makeEnd(0,
     * 4).
     */
    public void fillSequenceFive(final int targetX, final int targetY, final int targetId, final int attackId)
    {
        EventData cell = null;
        this.cursor = new CellSequence(10);
        final GameManager manager = GameManager.getInstance();
        final Hero hero = manager.player;
        final StoryScene scene = manager.boss1;
        final StageData level = scene.level;
        // Hit coordinates, spans and the level values below are read once, when the sequence is
        // built, not when its cells run.
        final short hitX = scene.getHitX();
        final short hitY = scene.getHitY();
        final short spanC = scene.getSpanC();
        final short spanB = scene.getSpanB();
        cell = manager.makeEvent(32, 4);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        cell = hero.makeSkillCommand(targetX, targetY, targetId);
        this.cursor.setCell(1, cell);
        cell.height = 2;
        final short patrolSpeed = level.patrolSpeed;
        cell = scene.newPatrolCommand(hitX, hitY, patrolSpeed, 20, 20, false);
        this.cursor.setCell(2, cell);
        cell.height = 3;
        cell = scene.newTurnCommand(attackId, patrolSpeed, 0);
        this.cursor.setCell(3, cell);
        cell.height = 4;
        cell = scene.newMoveCommand(spanC, level.scrollSpeed, level.timeLimit);
        this.cursor.setCell(4, cell);
        cell.height = 5;
        cell = scene.newInteractCommand();
        this.cursor.setCell(5, cell);
        cell.height = 6;
        cell = scene.newMoveCommand(spanB, level.npcCount, level.trapCount);
        this.cursor.setCell(6, cell);
        cell.height = 7;
        cell = manager.makeEnd(0, 4);
        this.cursor.setCell(7, cell);
        cell.height = -1;
    }

    /**
     * A hero skill and pause of 10, then npc step 0, a wait of 10, a manager action for attackId
     * in mode 1, a simple npc cell and npc step 3, closed by makeEnd(0, 4).
     */
    public void fillSequenceSix(final int targetX, final int targetY, final int targetId, final int attackId)
    {
        final GameManager manager = GameManager.getInstance();
        final Hero hero = manager.player;
        final ScriptedActor npc = manager.boss2;
        EventData cell = null;
        this.cursor = new CellSequence(10);
        cell = manager.makeEvent(32, 4);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        cell = hero.makeSkillCommand(targetX, targetY, targetId);
        this.cursor.setCell(1, cell);
        cell.height = 2;
        cell = hero.makePauseCommand(10);
        this.cursor.setCell(2, cell);
        cell.height = 3;
        cell = npc.createStep(0);
        this.cursor.setCell(3, cell);
        cell.height = 4;
        cell = npc.createWait(10);
        this.cursor.setCell(4, cell);
        cell.height = 5;
        cell = manager.makeAction(attackId, (byte)1);
        this.cursor.setCell(5, cell);
        cell.height = 6;
        cell = npc.createSimple();
        this.cursor.setCell(6, cell);
        cell.height = 7;
        cell = npc.createStep(3);
        this.cursor.setCell(7, cell);
        cell.height = 8;
        cell = manager.makeEnd(0, 4);
        this.cursor.setCell(8, cell);
        cell.height = -1;
    }

    public void fillSequenceSeven(final int targetX, final int targetY, final int targetId)
    {
        final GameManager manager = GameManager.getInstance();
        final Hero hero = manager.player;
        EventData cell = null;
        this.cursor = new CellSequence(2);
        // The lock is set on the hero now, at build time, before any cell of this sequence runs.
        hero.setEndLocked(true);
        cell = hero.makeSkillCommand(targetX, targetY, targetId);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        // Ends with a manager signal of 20 rather than the makeEnd cell that Three, Five and Six
        // close with.
        cell = manager.makeSignal((byte)20);
        this.cursor.setCell(1, cell);
        cell.height = -1;
    }

    public void fillSequenceEight(final short itemId, final int targetX, final int targetY)
    {
        EventData cell = null;
        final GameManager manager = GameManager.getInstance();
        this.cursor = new CellSequence(10);
        cell = manager.makeEvent(32, 4);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        // Saved so that advance sends the unit cells, type 401 to 500, to this same item.
        this.itemId = itemId;
        final Item item = manager.findItemByCode(itemId);
        // Takes effect at build time as well, before the float cell is reached.
        item.setStartFree(true);
        cell = item.makeFloatCommand(targetX, targetY, 0);
        this.cursor.setCell(1, cell);
        cell.height = 2;
        cell = manager.makeEnd(0, 4);
        this.cursor.setCell(2, cell);
        cell.height = 3;
        // A check cell follows the closing cell; its height of -1 ends the sequence once it is
        // accepted.
        cell = manager.makeCheck(24, 1, true);
        this.cursor.setCell(3, cell);
        cell.height = -1;
    }

    /**
     * One-cell sequence around a manager aim cell; advance returns true once that cell is
     * accepted.
     */
    public void fillSequenceNine(final int pointX, final int pointY)
    {
        EventData cell = null;
        final GameManager manager = GameManager.getInstance();
        this.cursor = new CellSequence(1);
        cell = manager.makeAim(pointX, pointY);
        this.cursor.setCell(0, cell);
        cell.height = -1;
    }

    /**
     * One-cell sequence around a manager action with the given mode, ending once accepted.
     */
    public void fillSequenceTen(final int actionId, final byte mode)
    {
        EventData cell = null;
        final GameManager manager = GameManager.getInstance();
        this.cursor = new CellSequence(1);
        cell = manager.makeAction(actionId, mode);
        this.cursor.setCell(0, cell);
        cell.height = -1;
    }

    /**
     * Sets flags 3, 4 and 5 false, then attacks; the attack cell's height of 0 leads back to cell
     * 0, so this sequence repeats until it is cleared or replaced.
     */
    public void fillSequenceEleven()
    {
        final Hero hero = GameManager.getInstance().player;
        EventData cell = null;
        this.cursor = new CellSequence(4);
        cell = hero.makeFlagCommand((byte)3, false);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        cell = hero.makeFlagCommand((byte)4, false);
        this.cursor.setCell(1, cell);
        cell.height = 2;
        cell = hero.makeFlagCommand((byte)5, false);
        this.cursor.setCell(2, cell);
        cell.height = 3;
        cell = hero.makeAttackCommand();
        this.cursor.setCell(3, cell);
        cell.height = 0;
    }

    /**
     * Two-cell loop of a recover and a turn; the height of 0 on the turn cell restarts it, so it
     * never ends by itself.
     */
    public void fillSequenceTwelve()
    {
        final Hero hero = GameManager.getInstance().player;
        EventData cell = null;
        this.cursor = new CellSequence(2);
        cell = hero.makeRecoverCommand();
        this.cursor.setCell(0, cell);
        cell.height = 1;
        cell = hero.makeTurnCommand();
        this.cursor.setCell(1, cell);
        cell.height = 0;
    }

    /**
     * Two-cell loop of an attack and a wait, repeating in the same way as fillSequenceTwelve.
     */
    public void fillSequenceThirteen()
    {
        final Hero hero = GameManager.getInstance().player;
        EventData cell = null;
        this.cursor = new CellSequence(2);
        cell = hero.makeAttackCommand();
        this.cursor.setCell(0, cell);
        cell.height = 1;
        cell = hero.makeWaitCommand();
        this.cursor.setCell(1, cell);
        cell.height = 0;
    }

    /**
     * An action in mode 2 followed by a branch cell built from the dialog id, its lines and the
     * event id for each choice; the branch ends the sequence once accepted.
     */
    public void fillSequenceFourteen(final int actionId, final int dialogId, final int[] lines, final int[] choiceEventIds)
    {
        final GameManager manager = GameManager.getInstance();
        EventData cell = null;
        this.cursor = new CellSequence(10);
        cell = manager.makeAction(actionId, (byte)2);
        this.cursor.setCell(0, cell);
        cell.height = 1;
        cell = manager.makeBranch(dialogId, lines, choiceEventIds);
        this.cursor.setCell(1, cell);
        cell.height = -1;
    }

    /**
     * One choice cell built from the options and lockIndex, ending once accepted.
     */
    public void fillSequenceFifteen(final int[] options, final int lockIndex)
    {
        final GameManager manager = GameManager.getInstance();
        EventData cell = null;
        this.cursor = new CellSequence(10);
        cell = manager.makeChoice(options, lockIndex);
        this.cursor.setCell(0, cell);
        cell.height = -1;
    }

    /**
     * One check cell built from the port id, tile x and ownNpc, ending once accepted.
     */
    public void fillSequenceSixteen(final int portId, final int tileX, final boolean ownNpc)
    {
        final GameManager manager = GameManager.getInstance();
        EventData cell = null;
        this.cursor = new CellSequence(10);
        cell = manager.makeCheck(portId, tileX, ownNpc);
        this.cursor.setCell(0, cell);
        cell.height = -1;
    }

    /**
     * Sets all four flags on the player at once; it builds no cells and leaves the current
     * sequence as it is.
     */
    public void applyFlags(final boolean startFree, final boolean endFree, final boolean endLocked, final boolean startLocked)
    {
        final GameManager manager = GameManager.getInstance();
        final MovableUnit mobile = manager.player;
        mobile.setStartFree(startFree);
        mobile.setEndFree(endFree);
        mobile.setEndLocked(endLocked);
        mobile.setStartLocked(startLocked);
    }

    /**
     * Lays out 4 rows of 11 cells: a wait of 5, then for each of 5 columns a wait of 1 and a slot
     * cell for that row and column. Row r starts at index 11 * r, so slot(1, 2) sits at 11 + 1 + 2
     * * 2 + 1 = 17.
     */
    public void fillGrid()
    {
        EventData cell = null;
        final GameManager manager = GameManager.getInstance();
        final int rows = 4;
        final int cols = 5;
        short cellIndex = 0;
        // 4 * (5 * 2 + 1) = 44 slots, exactly the number of cells written.
        this.cursor = new CellSequence(rows * (cols * 2 + 1));
        for (int r = 0; r < rows; ++r)
        {
            cell = manager.makeWait(5);
            this.cursor.setCell(cellIndex++, cell);
            // cellIndex has already been incremented, so the height is the index of the following
            // cell.
            cell.height = cellIndex;
            for (int c = 0; c < cols; ++c)
            {
                cell = manager.makeWait(1);
                this.cursor.setCell(cellIndex++, cell);
                cell.height = cellIndex;
                cell = manager.makeSlot(r, c);
                this.cursor.setCell(cellIndex++, cell);
                cell.height = cellIndex;
                // Only the final slot, at index 43, ends the grid; the last slot of every other
                // row leads into the next row's wait cell.
                if(r == rows - 1 && c == cols - 1) {
                    cell.height = -1;
                }
            }
        }
    }

    /**
     * Stops everything in resultRows[rowIndex] and moves the cursor to that row's opening wait
     * cell, index 11 * rowIndex (row 2 gives 22). The 5 must match cols in fillGrid, the cursor
     * must hold a grid built by fillGrid, and rowIndex must be 0 to 3.
     */
    public void resetSlot(final int rowIndex)
    {
        final GameManager manager = GameManager.getInstance();
        manager.resultRows[rowIndex].stopAll();
        this.cursor.select((5 * 2 + 1) * rowIndex);
    }
}
