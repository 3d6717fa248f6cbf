package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Record whose field order on the stream is fixed by load. The name hashes use
 * String.hashCode, like ResourceLoader.hashName.
 */
public class Direction {
	public static final int HOLY_SWORD_HASH = "holySword".hashCode();
	public static final int HOLY_AXE_HASH = "holyAxe".hashCode();
	public static final int HOLY_SPEAR_HASH = "holySpear".hashCode();
	public static final int HOLY_DAGGER_HASH = "holyDagger".hashCode();

	public int id;

	public short kind;

	public int attackId;

	public short maxAmmo;

	public short shotAcceleration;

	public short shotSpeed;

	public short durability;

	public short reloadTicks;

	/** Shots per burst */
	public short burstCount;

	/** Shot angle of each burst shot, in degrees */
	public short[] offsets;

	public short tier;

	public Direction() {
	}

	/** Liest Direction */
	public void load(DataInputStream in) throws IOException {
		// tier is read before burstCount, not in declaration order. A negative count throws when
		// the array is created.
		id = in.readInt();
		kind = in.readShort();
		attackId = in.readInt();
		maxAmmo = in.readShort();
		shotAcceleration = in.readShort();
		shotSpeed = in.readShort();
		durability = in.readShort();
		reloadTicks = in.readShort();
		tier = in.readShort();
		burstCount = in.readShort();
		offsets = new short[burstCount];
		for (int i=0; i<burstCount; i++) {
			offsets[i] = in.readShort();
		}
	}
}
