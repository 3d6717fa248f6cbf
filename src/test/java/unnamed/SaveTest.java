/*
 * Runs the game with file records under a new home folder so that Emulator.restart, which keeps
 * user.home, finds what the previous run wrote. Each test writes progress through the menus or
 * SaveData, quits or restarts, and then reads SaveData again in the new run. One game serves both
 * tests across restarts, and name order makes the second begin at the title the first left, with
 * stage 1-2 already open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Saved progress (issue 10): what the game writes to its records is there again when it is quit
 * and started again. The records are files, kept across Emulator.restart; the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	/**
	 * Read again by toTitle after each restart so that it belongs to the running game.
	 */
	private static Object hud;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.startSaving();
		toTitle();
	}

	private static void toTitle() throws Exception {
		assertTrue(Emulator.toTitle());
		hud = Emulator.get("Hud", "instance");
	}

	/** Moves the title cursor down to the row, presses OK and waits until the screen takes keys. */
	private static void open(int row, int state) throws Exception {
		// Up to seven DOWN presses toward the row; OK is pressed even if the row is not reached.
		for (int i = 0; i < 7 && Emulator.number(Emulator.read(hud, "mainCursor"), "getHead") != row; i++) {
			Emulator.key(Emulator.DOWN);
		}
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(state, -1, 3000));
		Object panel = Emulator.get("GameHud", "instance");
		for (int i = 0; i < 30 && state != 13 && Emulator.number(panel, "getMenuState") != 1; i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Looked up on each use, so that after a restart the instance of the new run is read.
	 */
	private static Object save() throws Exception {
		return Emulator.call("SaveData", "getInstance");
	}

	private static int number(Object target, String field) throws Exception {
		return ((Number) Emulator.read(target, field)).intValue();
	}

	@Test
	public void issue10SettingAndUnlockedStageAreThereAfterQuitAndStart() throws Exception {
		open(3, 9);
		// LEFT on the first row turns sound effects off; DOWN then LEFT lowers the volume one
		// level, and after the restart the checks read sfxOn false and volume 40.
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitState(5, -1, 3000));
		// standing in for clearing stage 1-1
		Emulator.call(save(), "openLevel", 1, 2);
		open(6, 13);
		Emulator.key(Emulator.SOFT_LEFT);
		// Waits up to three seconds for the exit to end the game, so the restart comes after it
		// has quit.
		for (int i = 0; i < 30 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.GameMidlet"); i++) {
			Thread.sleep(100);
		}
		Emulator.restart();
		toTitle();
		assertEquals(Boolean.FALSE, Emulator.get("SaveData", "sfxOn"));
		assertEquals(40, ((Number) Emulator.get("SaveData", "volume")).intValue());
		assertEquals(Boolean.TRUE, Emulator.call(save(), "isLevelOpen", 1, 2));
		assertEquals(Boolean.FALSE, Emulator.call(save(), "isLevelOpen", 1, 3));
	}

	@Test
	public void progressReadsBackLastStageHeroStateAndStageRecord() throws Exception {
		// DOWN moves from 1-1 to 1-2, open since the first test, and SOFT_LEFT starts it; that
		// start is what lastChapter and lastLevel record.
		open(1, 6);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(8, 1, 3000));
		Object hero = Emulator.call(save(), "loadPlayerData");
		// Distinct values 101 to 106 show which field, if any, failed to come back after the
		// restart.
		hero.getClass().getField("maxHp").setShort(hero, (short) 101);
		hero.getClass().getField("hp").setShort(hero, (short) 102);
		hero.getClass().getField("playTime").setInt(hero, 103);
		((int[]) Emulator.read(hero, "itemCounts"))[3] = 104;
		((int[]) Emulator.read(hero, "equipValues"))[1] = 105;
		Emulator.call(save(), "saveSlot", hero);
		Object record = Emulator.call(save(), "getLevelRecord", 1, 2);
		record.getClass().getField("score").setInt(record, 106);
		// The player slot and the stage record are written only when save runs, before the
		// restart.
		Emulator.call(save(), "save");
		Emulator.restart();
		toTitle();
		assertEquals("last played chapter", 1, ((Number) Emulator.get("SaveData", "lastChapter")).intValue());
		assertEquals("last played stage", 2, ((Number) Emulator.get("SaveData", "lastLevel")).intValue());
		hero = Emulator.call(save(), "loadPlayerData");
		assertEquals(101, number(hero, "maxHp"));
		assertEquals(102, number(hero, "hp"));
		assertEquals(103, number(hero, "playTime"));
		assertEquals(104, ((int[]) Emulator.read(hero, "itemCounts"))[3]);
		assertEquals(105, ((int[]) Emulator.read(hero, "equipValues"))[1]);
		assertEquals(106, number(Emulator.call(save(), "getLevelRecord", 1, 2), "score"));
	}
}
