/*
 * Reads one map's header from a stream of big-endian shorts and ints in a fixed field order,
 * including three length-prefixed arrays. Nothing in the data is tagged, so the read order must
 * match the file exactly. Camera and region values are rescaled by GameManager helpers only after
 * every field has been read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapData {

	public short id;
	public short height;
	public short[] spawnIds;
	public short exitIndex;
	public short enemyCount;
	public short eventCount;
	public short triggerCount;
	public short itemCount;
	public short npcCount;
	public short frameCount;
	public short waitTicks;
	public short moveTimeMin;
	public short moveSpeed;
	public short moveTimeMax;
	public short objectCount;
	public int[] objectIds;
	public short dialogCount;
	public short portalCount;
	public short[] portalIds;
	public short lightLevel;
	public short fogLevel;
	public short boxCount;
	public short chestCount;
	public short doorCount;
	public short cameraX;
	public short cameraY;
	public short regionX;
	public short regionY;
	
	public void load(DataInputStream dis) throws IOException {
		id = dis.readShort();
		height = dis.readShort();
		// The count is signed, so a stored value above 32767 reads as negative, and new
		// short[count] then throws.
		short count = dis.readShort();
		spawnIds = new short[count];
		// 数据中的索引从1开始，这里转为从0开始
		for (int c = 0; c < count; c++) {
			spawnIds[c] = (short) (dis.readShort() - 1);
		}
		// This index gets the same shift as spawnIds, so a stored 0 becomes -1.
		exitIndex = (short) (dis.readShort() - 1);
		enemyCount = dis.readShort();
		eventCount = dis.readShort();
		triggerCount = dis.readShort();
		itemCount = dis.readShort();
		npcCount = dis.readShort();
		frameCount = dis.readShort();
		waitTicks = dis.readShort();
		moveTimeMin = dis.readShort();
		moveSpeed = dis.readShort();
		moveTimeMax = dis.readShort();
		objectCount = dis.readShort();
		// objectIds holds 4-byte ints, while the other two arrays hold shorts.
		objectIds = new int[objectCount];
		for (int c = 0; c < objectCount; c++) {
			objectIds[c] = dis.readInt();
		}
		dialogCount = dis.readShort();
		portalCount = dis.readShort();
		portalIds = new short[portalCount];
		for (int c = 0; c < portalCount; c++) {
			portalIds[c] = dis.readShort();
		}
		lightLevel = dis.readShort();
		fogLevel = dis.readShort();
		boxCount = dis.readShort();
		chestCount = dis.readShort();
		doorCount = dis.readShort();
		cameraX = dis.readShort();
		cameraY = dis.readShort();
		regionX = dis.readShort();
		regionY = dis.readShort();

		// Camera and region values are rescaled after reading; the shifts are done by the GameManager
		// helpers with factor 8.
		cameraX = (short) GameManager.packPosition(cameraX, 8);
		cameraY = (short) GameManager.packPosition(cameraY, 8);
		regionX = (short) GameManager.packTilePosition(regionX, 8);
		regionY = (short) GameManager.packTilePosition(regionY, 8);
	}

}
