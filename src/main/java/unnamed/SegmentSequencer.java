/*
 * Steps through a list of timed segments, each a type and a length, and produces a progress value
 * against a duration. Type 1 counts progress up, type 2 counts it down, and type 3 holds both
 * values unchanged. Each update moves the current segment on by one tick and switches to the next
 * segment once its length is exceeded. After the last segment the sequencer reports finished. It
 * starts out finished, so nothing happens until reset or one of the ramp setters runs.
 */
package unnamed;

public class SegmentSequencer {
    /**
     * Each row is {type, length}.
     */
    private int[][] sequence;
    private int currentIndex;
    private int counter;
    private boolean segmentEnded;
    private boolean finished = true;
    private int progress;
    private int duration;

    /**
     * Does not restart the sequence; call reset afterwards.
     */
    public void setSequence(int[][] s) {
        this.sequence = s;
    }


    public void reset() {
        startSegment(0);
        setFinished(false);
    }


    /** Sets the sequence to ramp up to a target value. */
    public void setRampUp(int value) {
        int[][] sequence = new int[1][2];
        sequence[0][0] = 1;
        sequence[0][1] = value;
        setSequence(sequence);
        reset();
    }


    /** Sets the sequence to ramp down to a target value. */
    public void setRampDown(int value) {
        int[][] sequence = new int[1][2];
        sequence[0][0] = 2;
        sequence[0][1] = value;
        setSequence(sequence);
        reset();
    }


    /** Sets up a three-phase flow: ramp up, hold, ramp down. */
    public void setThreeStep(int rampUpLength, int holdLength, int rampDownLength) {
        // With lengths 3, 2 and 3, progress goes 1, 2, 3, stays at 3 during the hold, then goes 2,
        // 1, 0.
        int[][] sequence = new int[3][2];
        sequence[0][0] = 1;
        sequence[0][1] = rampUpLength;
        sequence[1][0] = 3;
        sequence[1][1] = holdLength;
        sequence[2][0] = 2;
        sequence[2][1] = rampDownLength;
        setSequence(sequence);
        reset();
    }


    public void update() {
        if (isFinished())
            return;
        stepSegment();
        if (isSegmentEnded())
            advanceSegment();
    }


    /** Returns the progress towards the current target. */
    public int getProgress() {
        return progress;
    }


    public int getDuration() {
        return duration;
    }


    private void startSegment(int index) {
        currentIndex = index;
        counter = 0;
        segmentEnded = false;
    }


    private int getSegmentType() {
        return sequence[currentIndex][0];
    }


    private int getSegmentTarget() {
        return sequence[currentIndex][1];
    }


    private int getSegmentIndex() {
        return currentIndex;
    }


    private int getSegmentCount() {
        return sequence.length;
    }


    private void advanceSegment() {
        int nextSegmentIndex = getSegmentIndex() + 1;
        if (nextSegmentIndex >= getSegmentCount()) {
            setFinished(true);
            return;
        }
        startSegment(nextSegmentIndex);
    }


    private void stepSegment() {
        // A segment of length N updates on N ticks and ends on tick N+1 with the counter clamped
        // to N; a length of 0 ends on the first tick.
        counter++;
        if (counter > getSegmentTarget()) {
            counter = getSegmentTarget();
            setSegmentEnded(true);
            return;
        }
        switch (getSegmentType()) {
            case 1:
                duration = getSegmentTarget();
                progress = counter;
                break;
            case 2:
                duration = getSegmentTarget();
                progress = duration - counter;
                break;
            default:
                break;
        }
    }


    private void setSegmentEnded(boolean ended) {
        segmentEnded = ended;
    }


    private boolean isSegmentEnded() {
        return segmentEnded;
    }


    private void setFinished(boolean done) {
        finished = done;
    }


    public boolean isFinished() {
        return finished;
    }


}
