/*
 * Holds a player's stats, items and equipment, and serializes them as big-endian data in several
 * layouts. The brief layout holds only score, combo, kills, coins and bonus. writeFull writes the
 * layout that readRecord reads back. Array lengths are written as ints ahead of each array, and
 * readers size their arrays from those ints. The equipment pairs are the exception: they use the
 * length fixed at construction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerData {
	public short maxHp;
	public short hp;
	public short[] skillLevels;
	public int[] itemIds;
	public int[] itemCounts;
	public int score;
	public int combo;
	public short kills;
	public short coins;
	public int bonus;
	public short targetX;
	public short targetY;
	public byte direction;
	public byte armorType;
	public byte accessoryType;
	public short flags;
	public int playTime;
	public byte[] equipSlots;
	public int[] equipValues;
	public int itemValue;
	
	/**
	 * The defaults are a skill array sized by Hero.getSkillCount(), four item ids paired by index
	 * with counts 0, 20, 15 and 30, and two equipment slots.
	 */
	public PlayerData() {
		skillLevels = new short[Hero.getSkillCount()];
		itemIds = new int[] {
			Direction.HOLY_SWORD_HASH, Direction.HOLY_AXE_HASH,
			Direction.HOLY_SPEAR_HASH, Direction.HOLY_DAGGER_HASH
		};
		itemCounts = new int[] { 0, 20, 15, 30 };
		equipSlots = new byte[2];
		equipValues = new int[2];
	}
	
	/**
	 * Full layout with combat stats; it is not written by writeFull, which stores itemValue, playTime
	 * and equipment instead.
	 */
	public void readFull(DataInputStream dis) throws IOException {
		maxHp = dis.readShort();
		hp = dis.readShort();
		int size = dis.readInt();
		skillLevels = new short[size];
		for (int i = 0; i < size; i++) {
			skillLevels[i] = dis.readShort();
		}
		size = dis.readInt();
		itemIds = new int[size];
		itemCounts = new int[size];
		for (int i = 0; i < size; i++) {
			itemIds[i] = dis.readInt();
			itemCounts[i] = dis.readShort();
		}
		score = dis.readInt();
		combo = dis.readInt();
		kills = dis.readShort();
		coins = dis.readShort();
		targetX = dis.readShort();
		targetY = dis.readShort();
		direction = dis.readByte();
		armorType = dis.readByte();
		accessoryType = dis.readByte();
		flags = dis.readShort();
	}

	public void writeBrief(DataOutputStream dos) throws IOException {
		dos.writeInt(score);
		dos.writeInt(combo);
		dos.writeShort(kills);
		dos.writeShort(coins);
		// bonus is an int but stored as a short, so it is truncated above 32767.
		dos.writeShort(bonus);
	}
	
	public void readBrief(DataInputStream dis) throws IOException {
		score = dis.readInt();
		combo = dis.readInt();
		kills = dis.readShort();
		coins = dis.readShort();
		// readShort sign-extends, so a bonus of 40000, written as a truncated short, reads back as
		// -25536.
		bonus = dis.readShort();
	}
	
	public void writeFull(DataOutputStream dos) throws IOException {
		dos.writeShort(maxHp);
		dos.writeShort(hp);
		int size = skillLevels.length;
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			dos.writeShort(skillLevels[i]);
		}
		size = itemIds.length;
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			dos.writeInt(itemIds[i]);
			// Item counts are held as ints but stored as shorts, so values outside -32768..32767
			// do not survive the round trip.
			dos.writeShort(itemCounts[i]);
		}
		dos.writeInt(itemValue);
		dos.writeInt(playTime);
		for (int i = 0; i < equipSlots.length; i++) {
			dos.writeByte(equipSlots[i]);
			dos.writeInt(equipValues[i]);
		}
	}

	public void readRecord(DataInputStream stream) throws IOException {
		maxHp = stream.readShort();
		hp = stream.readShort();
		int count = stream.readInt();
		skillLevels = new short[count];
		for (int i = 0; i < count; i++) {
			skillLevels[i] = stream.readShort();
		}
		int itemCount = stream.readInt();
		itemIds = new int[itemCount];
		itemCounts = new int[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemIds[i] = stream.readInt();
			itemCounts[i] = stream.readShort();
		}
		itemValue = stream.readInt();
		playTime = stream.readInt();
		// Reads exactly equipSlots.length pairs, which is two after construction, matching the
		// loop in writeFull over the same length.
		for (int i = 0; i < equipSlots.length; i++) {
			equipSlots[i] = stream.readByte();
			equipValues[i] = stream.readInt();
		}
	}
	
}
