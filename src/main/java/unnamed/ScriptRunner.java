/*
 * Plays a queue of step commands in order, each one driving the shared Stepper until it stops.
 * Call initialize before enqueue and start. enqueue appends entries linked through their height
 * field, and start selects the first entry. Each update either executes or checks the selected
 * entry, depending on its playback state, and follows the link when the check passes. A link that
 * is -1 or past the end marks the queue done and stops the runner.
 */
package unnamed;

public class ScriptRunner {
    private Stepper stepper = new Stepper();
    private CellSequence queue;
    /**
     * Number of entries enqueued so far, which is also the index the next entry takes.
     */
    private short count;
    private boolean running;

    public void initialize(int size) {
        queue = new CellSequence(size);
        count = 0;
    }


    public void start() {
        queue.select(0);
        running = true;
    }


    public void enqueue(int i1, int i2, int i3, int i4) {
        EventData entry = createCommand(i1, i2, i3, i4);
        queue.setCell(count, entry);
        // height holds the index of the next entry; -1 marks the tail until a later enqueue points
        // the old tail at the new entry. After three enqueues the links run 0 to 1 to 2 to -1.
        entry.height = -1;
        if (count > 0) {
            EventData previous = queue.getCell(count - 1);
            previous.height = count;
        }
        count++;
    }


    public void update() {
        if (!running) {
            return;
        }
        boolean finished = processEntry(queue);
        if (finished) {
            running = false;
        }
    }


    public boolean isRunning() {
        return running;
    }


    public Stepper getStepper() {
        return stepper;
    }


    private boolean processEntry(CellSequence layout) {
        if (layout == null)
            return true;

        // Get info from the queue.
        byte playbackState = layout.getState();
        EventData data = layout.getCurrent();

        // Run the command associated to the
        // current entry.
        if (playbackState == 0) {
            executeCommand(data);
            layout.markActive();
        }

        // Evaluate the command's condition.
        boolean canAdvance = false;
        // playbackState was read before markActive, so an entry whose command just ran is not
        // checked in the same tick.
        if (playbackState == 1) {
            canAdvance = evaluateCondition(data);
        }

        // Advance if the entry type is unchanged and
        // the condition was met.
        EventData current = layout.getCurrent();
        if ((data.type == current.type) && canAdvance) {
            // Select the next entry.
            short next = data.height;
            // A link that is negative or at least the queue size ends playback, and update then
            // clears running.
            if ((next < 0) || (next >= layout.getSize())) {
                layout.markDone();
                return true;
            }
            layout.select(next);
        }
        return false;
    }


    /**
     * Only type 1 does anything; any other type never satisfies its condition, so it never
     * advances.
     */
    private void executeCommand(EventData data) {
        switch (data.type) {
            case 1:
                runStep(data);
                break;
            default:
                break;
        }
    }


    private boolean evaluateCondition(EventData data) {
        boolean canAdvance = false;
        switch (data.type) {
            case 1:
                canAdvance = checkStepDone(data);
                break;
            default:
                break;
        }
        return canAdvance;
    }


    /**
     * Type 1 marks a step command. args holds the stepper arguments in order, and the fourth is the
     * initial speed.
     */
    public EventData createCommand(int a1, int a2, int a3, int a4) {
        EventData data = new EventData();
        data.type = 1;
        data.args = new int[4];
        data.args[0] = a1;
        data.args[1] = a2;
        data.args[2] = a3;
        data.args[3] = a4;
        return data;
    }


    private void runStep(EventData data) {
        int arg0 = data.args[0];
        int arg1 = data.args[1];
        int arg2 = data.args[2];
        int initialSpeed = data.args[3];
        stepper.start(arg0, arg1, arg2, initialSpeed);
        stepper.begin();
    }


    /**
     * True only on the update that moves the stepper from active to inactive; if the stepper is
     * already inactive when checked, the result stays false.
     */
    private boolean checkStepDone(EventData data) {
        boolean ret = false;
        if (stepper.isActive()) {
            stepper.update();
            if (!stepper.isActive()) {
                ret = true;
            }
        }
        return ret;
    }


}
