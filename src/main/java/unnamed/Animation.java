package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Map record naming a shot's art: read as two shorts, id then shot slot (the 1-based slot of the
 * shot art, 0 for none).
 */
public class Animation {

	public short id;
	public short shotSlot;

	public void load(DataInputStream dis) throws IOException {
		id = dis.readShort();
		shotSlot = dis.readShort();
	}
}
