package unnamed;

import java.util.Vector;

/**
 * Runs queued commands one at a time from the pointer, one step per update. Only one loop level is
 * tracked, since loopStart and loopCounter are single values.
 */
public class CommandScript {
    // a command describes a motion of the host, arranged in order in a queue.
    // each command is a short[] whose first element is its type:
    // 1 delay, 2 curve, 3 arc, 4 loop start, 5 loop end
    private Vector commands = new Vector();
    private short pointer = 0;
    // remember the loop start point for the pointer
    private short loopStart;
    // for infinite loop, set loopCounter to -1
    private short loopCounter;

    // 0 while no command is present
    private byte lastCommandType = 0;

    // true when no command is in progress
    private boolean ready = true;

    private short posX;
    private short posY;

    private Motion currentAction;

    public short getPosX() {
        return posX;
    }

    public short getPosY() {
        return posY;
    }

    public Motion getCurrentAction() {
        return currentAction;
    }

    public byte getLastCommandType() {
        return lastCommandType;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * set the position used as the start of curve moves
     * @param x start x
     * @param y start y
     */
    public void setPosition(short x, short y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * add a curve move
     */
    public void addCurveCommand(short targetX, short targetY, short xv, short yv) {
        short[] command = new short[5];
        command[0] = 2;
        command[1] = targetX;
        command[2] = targetY;
        command[3] = xv;
        command[4] = yv;
        enqueue(command);
    }

    /**
     * add an arc move
     */
    public void addArcCommand(short x0, short y0, short r, short startAngle, short totalAngle) {
        short[] command = new short[6];
        command[0] = 3;
        command[1] = x0;
        command[2] = y0;
        command[3] = r;
        command[4] = startAngle;
        command[5] = totalAngle;
        enqueue(command);
    }

    /**
     * add a delay
     */
    public void addDelayCommand(short time) {
        short[] command = new short[2];
        command[0] = 1;
        command[1] = time;
        enqueue(command);
    }

    /**
     * begin a loop
     * @param loops times of loop, -1 for an infinite loop
     */
    public void addLoopCommand(short loops) {
        short[] command = new short[2];
        command[0] = 4;
        command[1] = loops;
        enqueue(command);
    }

    public void addEndLoopCommand() {
        short[] command = new short[1];
        command[0] = 5;
        enqueue(command);
    }


    private boolean isEmpty() {
        return commands.size() == 0;
    }

    /**
     * An empty queue reports type 0 and ready. Otherwise, pointer must index an existing command.
     */
    public void update() {
        if (isEmpty()) {
            lastCommandType = 0;
            ready = true;
            return;
        }
        short[] command = (short[]) commands.elementAt(pointer);
        short commType = command[0];
        switch (commType) {
            case 2:
            case 3:
            case 1:
                // A motion is created on the first update of its command and is driven on the
                // following updates until it finishes.
                if (currentAction == null) {
                    if (commType == 2) {
                        // The slide starts from the current posX/posY, so it continues from where
                        // the previous move ended.
                        currentAction = Motion.createSlide(posX, posY, command[1], command[2], command[3], command[4]);
                    } else if (commType == 3) {
                        currentAction = Motion.createOrbit(command[1], command[2], command[3], command[4], command[5]);
                    } else if (commType == 1) {
                        currentAction = Motion.createDelay(command[1]);
                    }
                    lastCommandType = (byte) commType;
                    ready = false;
                }
                currentAction.update();
                // Delays do not change the position.
                if (commType == 2 || commType == 3) {
                    posX = currentAction.getCurX();
                    posY = currentAction.getCurY();
                }
                if (currentAction.isFinished()) {
                    currentAction = null;
                    ready = true;
                    removeCurrent();
                }
                break;
            case 4:
                lastCommandType = (byte) commType;
                // Stores the index of the loop-start command itself; each repeat jumps to the
                // entry after it.
                loopStart = pointer;
                loopCounter = command[1];
                pointer ++;
                ready = true;
                break;
            case 5:
                lastCommandType = (byte) commType;
                if (loopCounter == -1) {
                    // infinite loop
                    pointer = (short) (loopStart + 1);
                    ready = true;
                    break;
                }
                loopCounter --;
                if (loopCounter == 0) {
                    // loop finished: drop its commands
                    ready = true;
                    // Removes everything from the end marker back to the loop start inclusive. The
                    // pointer then lands on the first command after the loop.
                    for (int i = pointer; i >= loopStart; i--) {
                        commands.removeElementAt(i);
                    }
                    pointer = loopStart;
                } else {
                    // Repeats the loop body with the counter decremented.
                    pointer = (short) (loopStart + 1);
                    ready = true;
                }
                break;
        }
    }

    // commands outside a loop are dropped once done, inside a loop they are kept for the next pass
    private void removeCurrent() {
        // A counter of 0 means no loop is active. Removing the entry shifts the next command into
        // the pointer slot, so the pointer is not advanced.
        if (loopCounter == 0) {
            commands.removeElementAt(pointer);
        } else {
            pointer ++;
        }
    }

    private void enqueue(short[] command) {
        commands.addElement(command);
    }
}
