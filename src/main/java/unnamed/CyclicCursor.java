package unnamed;

/**
 * Selection over capacity entries that wraps at both ends, with a window of at most visible
 * entries that scrolls to keep the head in view. Each entry also has an open flag; moveToNext and
 * moveToPrevious skip entries that are not open.
 */
public class CyclicCursor {
	private int capacity;
	private int visible;
	private int head;
	private int start;
	private boolean[] slots;

	public CyclicCursor(int capacity, int visible) {
		this.capacity = capacity;
		this.visible = visible;
		slots = new boolean[capacity];
	}

	public int getHead() {
		return head;
	}

	public int getStart() {
		return start;
	}

	/**
	 * Last visible index, inclusive.
	 */
	public int getEnd() {
		return Math.min(start + visible, capacity) - 1;
	}

	public int getCapacity() {
		return capacity;
	}

	/**
	 * Past the last entry the head wraps to the first, for example head 7 of 8 advanced by 1 is 0.
	 */
	public void advance(int n) {
		seek((head + n) % capacity);
	}

	public void retreat(int n) {
		seek(((head - n) % capacity + capacity) % capacity);
	}

	/**
	 * Moves the head to index and the window just far enough to show it.
	 */
	public void seek(int index) {
		head = index;
		if (head < start) {
			start = head;
		} else if (head > start + visible - 1) {
			start = head - visible + 1;
		}
	}

	public void reset() {
		head = 0;
		start = 0;
	}

	public void setSlot(int index, boolean open) {
		slots[index] = open;
	}

	public boolean isSlot(int index) {
		return slots[index];
	}

	/**
	 * Steps forward, wrapping, to the next open entry; stays put when no other entry is open.
	 */
	public void moveToNext() {
		for (int i = 1; i < capacity; i++) {
			int index = (head + i) % capacity;
			if (slots[index]) {
				seek(index);
				return;
			}
		}
	}

	public void moveToPrevious() {
		for (int i = 1; i < capacity; i++) {
			int index = ((head - i) % capacity + capacity) % capacity;
			if (slots[index]) {
				seek(index);
				return;
			}
		}
	}
}
