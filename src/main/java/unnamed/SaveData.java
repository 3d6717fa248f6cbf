/*
 * Stores game state as separate named records through Util.readRecord and Util.writeRecord:
 * options, opened levels, per-level brief records, the full player slot, game records, a
 * string-to-boolean flag table and the last chapter and level. Each loader returns early and keeps
 * its defaults or current values when its record is absent. Every load and save catches its
 * exceptions and either prints them or drops them, so a short record leaves the fields read before
 * the failure and earlier values for the rest. The constructor sizes the level arrays from
 * GameManager's counts, loads the flags, copies some of them into GameManager, then loads the last
 * record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SaveData {
	public static final String NAME_OPTION = "option";
	public static final String NAME_LEVEL_OPEN = "levelOpen";
	public static final String NAME_LEVEL_OVER = "levelOver";
	public static final String NAME_PLAYER_DATA = "playerData";
	public static final String NAME_GAME_RECORD = "gameRecord";

	public static byte volume;
	public static boolean sfxOn;
	public static boolean musicOn;
	private boolean[][] levelOpened;
	private PlayerData[][] levelRecords;
	private PlayerData[] gameRecords;
	private static SaveData instance;
	/**
	 * The table is static, so every caller shares it, and it stays alive independently of the
	 * instance.
	 */
	private static Hashtable booleanFlags = new Hashtable();

	private SaveData() {
		int chapterCount = GameManager.getStageCount();
		levelOpened = new boolean[chapterCount][];
		levelRecords = new PlayerData[chapterCount][];
		MapHeader map = GameManager.getInstance().mapData;
		for (int c = 0; c < chapterCount; c++) {
			// Levels are counted per 1-based chapter, so array index c holds chapter c+1.
			int levelCount = GameManager.getLevelCount(c+1);
			levelOpened[c] = new boolean[levelCount];
			levelRecords[c] = new PlayerData[levelCount];
			for (int j = 0; j < levelCount; j++) {				
				levelRecords[c][j] = new PlayerData();
			}
		}
		// There are six game-record slots, each starting with PlayerData defaults.
		gameRecords = new PlayerData[6];
		for (int i = 0; i < gameRecords.length; i++) {
			gameRecords[i] = new PlayerData();
		}
		// The flags must be loaded before the getBoolean calls below; any key missing from the
		// record reads as false.
		loadBooleans();
		GameManager.skillTutorialDone = getBoolean("skillJiaoCheng");
		GameManager.weaponTutorialDone = getBoolean("weaponJiaoCheng");
		GameManager.shopTutorialDone = getBoolean("shopJiaoCheng");
		GameManager.potionTaken = getBoolean("qiangli");
		GameManager.crownGranted = getBoolean("shengjiachong");
		GameManager.versionOpened = getBoolean("openVersion");
		loadLastRecord();
	}
	
	public static SaveData getInstance() {
		if (instance == null) {
			instance = new SaveData();
		}
		return instance;
	}
	
	public static void loadOption() {
		// The defaults are set before reading, so a missing record leaves volume 60 with music and
		// sound effects on. The record layout is volume byte, music flag, then sfx flag, which is
		// the order saveOption writes.
		volume = 60;
		musicOn = true;
		sfxOn = true;
		try {
			byte[] units = Util.readRecord(NAME_OPTION);
			if (units == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(units);
			DataInputStream dis = new DataInputStream(bais);
			volume = dis.readByte();
			musicOn = dis.readBoolean();
			sfxOn = dis.readBoolean();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveOption() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(volume);
			dos.writeBoolean(musicOn);
			dos.writeBoolean(sfxOn);
			Util.writeRecord(NAME_OPTION, baos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads one boolean per level, chapter-major, in the order saveLevelOpened writes. The layout
	 * follows the current level counts, so changing any count shifts every flag after it.
	 */
	public void loadLevelOpened() {
		try {
			byte[] units = Util.readRecord(NAME_LEVEL_OPEN);
			if (units == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(units);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < levelOpened.length; i++) {
				for (int j = 0; j < levelOpened[i].length; j++) {
					levelOpened[i][j] = dis.readBoolean();
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveLevelOpened() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < levelOpened.length; i++) {
				for (int j = 0; j < levelOpened[i].length; j++) {
					dos.writeBoolean(levelOpened[i][j]);
				}
			}
			Util.writeRecord(NAME_LEVEL_OPEN, baos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openLevelIfLocked(int chapter, int region) {
		if (!isLevelOpen(chapter, region)) {
			openLevel(chapter, region);
		}
	}
	
	/**
	 * chapter and region are 1-based here, as in openLevel and getLevelRecord, while setLevelOpen
	 * takes 0-based indices. For example, chapter 2, region 3 reads levelOpened[1][2].
	 */
	public boolean isLevelOpen(int chapter, int region) {
		return levelOpened[chapter-1][region-1];
	}
	
	private void setLevelOpen(int chapter, int region) {
		levelOpened[chapter][region] = true;
	}
	
	/**
	 * Each opening rewrites the whole opened-level record straight away.
	 */
	public void openLevel(int chapter, int region) {
		setLevelOpen(chapter - 1, region - 1);
		saveLevelOpened();
	}
	
	/**
	 * Uses the brief format, so only score, combo, kills, coins and bonus survive per
	 * level.
	 */
	public void loadLevelOver() {
		try {
			byte[] units = Util.readRecord(NAME_LEVEL_OVER);
			if (units == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(units);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < levelRecords.length; i++) {
				for (int j = 0; j < levelRecords[i].length; j++) {
					levelRecords[i][j].readBrief(dis);
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes each level's brief record, chapter-major, in the order loadLevelOver reads. Each
	 * entry is 14 bytes: two ints and three shorts.
	 */
	public void save() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < levelRecords.length; i++) {
				for (int j = 0; j < levelRecords[i].length; j++) {
					levelRecords[i][j].writeBrief(dos);
				}
			}
			Util.writeRecord(NAME_LEVEL_OVER, baos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public PlayerData getLevelRecord(int chapter, int region) {
		return levelRecords[chapter-1][region-1];
	}
	
	/**
	 * Reads the six slots in order from one record; if reading fails partway, the later slots keep
	 * their previous values.
	 */
	public void loadGameRecords() {
		try {
			byte[] units = Util.readRecord(NAME_GAME_RECORD);
			if (units == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(units);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < gameRecords.length; i++) {
				gameRecords[i].readFull(dis);
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With no stored record, this returns Hero.buildDefaultState() instead of a blank PlayerData.
	 * If reading fails, the partly filled object is still returned.
	 */
	public PlayerData loadPlayerData() {
		PlayerData data = new PlayerData();
		try {
			byte[] units = Util.readRecord(NAME_PLAYER_DATA);
			if (units == null) {
				data = Hero.buildDefaultState();
				return data;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(units);
			DataInputStream dis = new DataInputStream(bais);
			data.readRecord(dis);
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Uses writeFull, whose layout is the one loadPlayerData reads back through readRecord.
	 */
	public void saveSlot(PlayerData data) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			data.writeFull(dos);
			Util.writeRecord(NAME_PLAYER_DATA, baos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each change rewrites the whole flag table to the "boolean" record.
	 */
	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
		saveBooleans();
	}
	
	/**
	 * The layout is an entry count as a short, then each key as UTF followed by its value.
	 * Hashtable enumeration order is unspecified, and loadBooleans stores entries by key, so the
	 * order has no effect.
	 */
	private void saveBooleans() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(booleanFlags.size());
			Enumeration enu = booleanFlags.keys();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				boolean value = getBoolean(key);
				dos.writeUTF(key);
				dos.writeBoolean(value);
			}
			Util.writeRecord("boolean", baos.toByteArray());
			dos.close();
		} catch (Exception e) {}
	}

	/**
	 * Entries are merged into the table, so keys that are already present but absent from the
	 * record keep their values.
	 */
	public void loadBooleans() {
		try {
			byte[] units = Util.readRecord("boolean");
			if (units == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(units);
			DataInputStream dis = new DataInputStream(bais);
			int size = dis.readShort();
			for (int i = 0; i < size; i++) {
				String key = dis.readUTF();
				boolean value = dis.readBoolean();
				putBoolean(key, value);
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putBoolean(String key, boolean value) {
		booleanFlags.put(key, new Boolean(value));
	}

	/**
	 * A key that was never set reads as false.
	 */
	public boolean getBoolean(String key) {
		Boolean value = (Boolean) booleanFlags.get(key);
		if (value == null) {
			return false;
		}
		return value.booleanValue();
	}
	
	public static int lastChapter;
	public static int lastLevel;
	
	/**
	 * Both values are 1-based and default to chapter 1, level 1 when no "lastRecord" exists.
	 */
	private void loadLastRecord() {
		try {
			byte[] units = Util.readRecord("lastRecord");
			if (units == null) {
				lastChapter = 1;
				lastLevel = 1;
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(units);
			DataInputStream dis = new DataInputStream(bais);
			lastChapter = dis.readShort();
			lastLevel = dis.readShort();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies GameManager's current world and level ids into lastChapter and lastLevel, then stores
	 * them as two shorts, the layout loadLastRecord reads.
	 */
	public void onStageChanged() {
		lastChapter = GameManager.getInstance().worldId;
		lastLevel = GameManager.getInstance().levelId;
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(lastChapter);
			dos.writeShort(lastLevel);
			Util.writeRecord("lastRecord", baos.toByteArray());
			dos.close();
		} catch (Exception e) {}
	}

	
}
