package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerData {
	public short level;
	public short exp;
	public short[] skillLevels;
	public int[] itemIds;
	public int[] itemCounts;
	public int gold;
	public int diamonds;
	public short maxHp;
	public short maxMp;
	public int skillPoints;
	public short attack;
	public short defense;
	public byte weaponType;
	public byte armorType;
	public byte accessoryType;
	public short speed;
	public int playTime;
	public byte[] equipSlots;
	public int[] equipValues;
	public int score;
	
	public PlayerData() {
		// Defaults: four items with counts 0, 20, 15 and 30, and two equipment slots.
		skillLevels = new short[Hero.getPartnerSlots()];
		itemIds = new int[] {
			Direction.UP, Direction.DOWN,
			Direction.LEFT, Direction.RIGHT
		};
		itemCounts = new int[] { 0, 20, 15, 30 };
		equipSlots = new byte[2];
		equipValues = new int[2];
	}
	
	/**
	 * Full layout with combat stats; it is not written by writeFull, which stores score, playTime
	 * and equipment instead.
	 */
	public void readFull(DataInputStream dis) throws IOException {
		level = dis.readShort();
		exp = dis.readShort();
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
			// Counts are stored as shorts, so values above 32767 wrap when read back.
			itemCounts[i] = dis.readShort();
		}
		gold = dis.readInt();
		diamonds = dis.readInt();
		maxHp = dis.readShort();
		maxMp = dis.readShort();
		attack = dis.readShort();
		defense = dis.readShort();
		weaponType = dis.readByte();
		armorType = dis.readByte();
		accessoryType = dis.readByte();
		speed = dis.readShort();
	}

	public void writeBrief(DataOutputStream dos) throws IOException {
		dos.writeInt(gold);
		dos.writeInt(diamonds);
		dos.writeShort(maxHp);
		dos.writeShort(maxMp);
		// skillPoints is an int but stored as a short, so it is truncated above 32767.
		dos.writeShort(skillPoints);
	}
	
	public void readBrief(DataInputStream dis) throws IOException {
		gold = dis.readInt();
		diamonds = dis.readInt();
		maxHp = dis.readShort();
		maxMp = dis.readShort();
		skillPoints = dis.readShort();
	}
	
	/**
	 * Field order must match readRecord exactly.
	 */
	public void writeFull(DataOutputStream dos) throws IOException {
		dos.writeShort(level);
		dos.writeShort(exp);
		int size = skillLevels.length;
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			dos.writeShort(skillLevels[i]);
		}
		size = itemIds.length;
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			dos.writeInt(itemIds[i]);
			dos.writeShort(itemCounts[i]);
		}
		dos.writeInt(score);
		dos.writeInt(playTime);
		for (int i = 0; i < equipSlots.length; i++) {
			dos.writeByte(equipSlots[i]);
			dos.writeInt(equipValues[i]);
		}
	}

	public void readRecord(DataInputStream stream) throws IOException {
		level = stream.readShort();
		exp = stream.readShort();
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
		score = stream.readInt();
		playTime = stream.readInt();
		// Equipment count is not stored; it relies on equipSlots keeping length 2.
		for (int i = 0; i < equipSlots.length; i++) {
			equipSlots[i] = stream.readByte();
			equipValues[i] = stream.readInt();
		}
	}
	
}
