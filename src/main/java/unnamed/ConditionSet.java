/*
 * Reads a list of (id, subtype) event references plus one shared value, then passes that value to
 * each referenced event that GameManager can find.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ConditionSet {
	public short count;
	public short[] ids;
	public short[] subtypes;
	public short value;

	public void load(DataInputStream dis) throws IOException {
		count = dis.readShort();
		ids = new short[count];
		subtypes = new short[count];
		for (int c = 0; c < count; c++) {
			ids[c] = dis.readShort();
			subtypes[c] = dis.readShort();
		}
		value = dis.readShort();
	}

	/**
	 * Returns true if at least one found event's onEvent returned true; events not found are
	 * skipped, and count 0 gives false.
	 */
	public boolean triggerEvents() {
		boolean oneTrue = false;
		for (int c = 0; c < count; c++) {
			// Ids are narrowed to byte before the lookup, so only values in -128..127 keep their
			// identity.
			Collidable event = GameManager.getInstance().findEventById((byte) ids[c], subtypes[c]);
			if (event != null) {
				oneTrue |= event.onEvent(value);
			}
		}
		return oneTrue;
	}
	
}
