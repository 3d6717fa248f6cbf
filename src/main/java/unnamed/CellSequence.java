/*
 * Holds a fixed-length array of EventData slots with one selected position and a state byte.
 * select() moves the position and resets the state to 0, then markActive() and markDone() set it
 * to 1 and 2.
 */
package unnamed;

public class CellSequence {

    private EventData[] cells;
    private int index;
    private byte state;

    public CellSequence(int length) {

        this.cells = new EventData[length];

    }

    public void setCell(int pos, EventData data) {

        this.cells[pos] = data;

    }

    public EventData getCell(int pos) {

        return cells[pos];

    }

    /**
     * Index starts at 0, so this returns slot 0 until select() is called.
     */
    public EventData getCurrent() {

        return this.cells[this.index];

    }

    public void select(int pos) {

        this.index = pos;
        this.state = 0;

    }

    public void markActive() {

        this.state = 1;

    }

    public void markDone() {

        this.state = 2;

    }

    public byte getState() {

        return this.state;

    }

    public int getSize() {

        return this.cells.length;

    }

}
