/*
 * Stores one tile index narrowed to a short, so values outside the short range wrap around.
 */
package unnamed;

public class TileRef {

	private short value;

	public void setIndex(int v) {
		value = (short) v;
	}

	public int getIndex() {
		return value;
	}
}
