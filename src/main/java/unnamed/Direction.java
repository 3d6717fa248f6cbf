package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Record whose field order on the stream is fixed by readFrom. The name hashes use
 * String.hashCode, like ResourceLoader.hashName.
 */
public class Direction {
	public static final int HOLY_SWORD_HASH = "holySword".hashCode();
	public static final int HOLY_AXE_HASH = "holyAxe".hashCode();
	public static final int HOLY_SPEAR_HASH = "holySpear".hashCode();
	public static final int HOLY_DAGGER_HASH = "holyDagger".hashCode();

	public int kindCode;

	public short subKind;

	public int weight;

	public short damage;

	public short range;

	public short speed;

	public short durability;

	public short cooldown;

	/** Anzahl der Effekte */
	public short effectCount;

	/** Effektliste */
	public short[] effectIds;

	public short tier;

	public Direction() {
	}

	/** Liest Direction */
	public void readFrom(DataInputStream in) throws IOException {
		// tier is read before effectCount, not in declaration order. A negative count throws when
		// the array is created.
		kindCode = in.readInt();
		subKind = in.readShort();
		weight = in.readInt();
		damage = in.readShort();
		range = in.readShort();
		speed = in.readShort();
		durability = in.readShort();
		cooldown = in.readShort();
		tier = in.readShort();
		effectCount = in.readShort();
		effectIds = new short[effectCount];
		for (int i=0; i<effectCount; i++) {
			effectIds[i] = in.readShort();
		}
	}
}
