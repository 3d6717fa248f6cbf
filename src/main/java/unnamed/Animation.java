package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Map record naming a shot's art: read as two shorts, id then frame count (the 1-based slot of the
 * shot art, 0 for none).
 */
public class Animation {

	public short id;
	public short frameCount;

	public void load(DataInputStream dis) throws IOException {
		id = dis.readShort();
		frameCount = dis.readShort();
	}
}
