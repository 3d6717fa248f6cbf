/*
 * Drives the running game through stage 1-1 with Emulator's key presses and checks the dialog
 * panel, a door's choice and three tutorials by reading GameManager, Hud and SaveData fields by
 * reflection. One game serves the whole class, started once by start, so each test begins where
 * the previous one left the hero. Name-ascending order makes a to e run in sequence, each walking
 * right to the next door or tutorial. walkTo, showing, mode and flag are the moves and reads that
 * the tests combine.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * J17 and J18 in stage 1-1 as a player meets them: the exit door's dialog, the door with a choice,
 * then the shop, weapon and skill tutorials.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest {

	/**
	 * Runs once before every test: the game starts with records in memory and no trial mode, and
	 * any missed title or new-game time-out fails the whole class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		assertTrue(Emulator.toTitle());
		assertTrue(Emulator.newGame());
	}

	/**
	 * dialogScreen must be set, because Emulator.call takes the class from its target.
	 */
	private static boolean showing() throws Exception {
		return ((Boolean) Emulator.call(Emulator.get("GameManager", "instance.dialogScreen"), "isShowing")).booleanValue();
	}

	/** Steps right with 6 until the dialog shows (or the game state is reached when state is not -1). */
	private static boolean walkTo(int state) throws Exception {
		// At most eight steps of about half a second each (key holds 250 ms and waits 250 ms), so
		// it gives up after roughly four seconds.
		for (int i = 0; i < 8; i++) {
			Emulator.key('6');
			// Any negative state means wait for the dialog; otherwise gameState is compared, and
			// that reads -1 while the state field is null.
			if (state < 0 ? showing() : Emulator.gameState() == state) {
				return true;
			}
		}
		return false;
	}

	private static int mode(int code) throws Exception {
		// Emulator.call's fits lets any argument through for a primitive parameter, so
		// findEventById is picked by name and argument count alone.
		Object event = Emulator.call(Emulator.get("GameManager", "instance"), "findEventById", new Byte((byte) 21), new Integer(code));
		return ((Number) Emulator.read(event, "mode")).intValue();
	}

	/** The tutorial's flag, set and saved. */
	private static boolean flag(String name, String key) throws Exception {
		// Both must hold: the static GameManager field named by name and the SaveData boolean
		// stored under key.
		Object save = Emulator.call("SaveData", "getInstance");
		return ((Boolean) Emulator.get("GameManager", name)).booleanValue()
				&& ((Boolean) Emulator.call(save, "getBoolean", key)).booleanValue();
	}

	@Test
	public void a_doorOpensItsDialogAndKeysPageAndCloseIt() throws Exception {
		assertTrue("door 1 dialog", walkTo(-1));
		for (int i = 0; i < 5 && showing(); i++) {
			Emulator.key('5');
		}
		assertFalse("5 closes", showing());
		// an empty panel shown before it leaves the door's dialog its text
		Object manager = Emulator.get("GameManager", "instance");
		Object dialog = Emulator.get("GameManager", "instance.dialogScreen");
		// The -1 id shows the empty panel before the door's own id, which is the first entry of
		// itemIds.
		Emulator.call(manager, "showDialog", new Integer(-1), new Integer(2));
		Emulator.call(manager, "showDialog", new Integer(((short[]) Emulator.read(dialog, "itemIds"))[0]), new Integer(2));
		// Compares with == so that it checks the very block object, not just equal text.
		assertTrue(Emulator.get("Hud", "instance.menuPrinter.text") == Emulator.call(Emulator.read(dialog, "textTable"), "getCurrentBlock"));
		for (int i = 0; i < 10 && showing(); i++) {
			Emulator.key('5');
		}
		assertFalse(showing());
	}

	@Test
	public void b_doorChoiceSetsThePickedEvent() throws Exception {
		assertTrue("door 2 dialog", walkTo(-1));
		Object dialog = Emulator.get("GameManager", "instance.dialogScreen");
		// Up to four presses of 5, stopping early once the dialog's mode is 3.
		for (int i = 0; i < 4 && ((Number) Emulator.read(dialog, "mode")).intValue() != 3; i++) {
			Emulator.key('5');
		}
		assertTrue("choice panel", showing());
		Object cursor = Emulator.read(dialog, "selector");
		assertEquals(0, ((Number) Emulator.read(cursor, "head")).intValue());
		// a key held for a second moves the cursor once
		int moves = 0;
		int head = 0;
		// Pressed directly rather than with Emulator.key, so the key stays down for the whole
		// sampling loop.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('2');
		// Samples the cursor every 10 ms for 100 rounds, about one second; a key repeat would show
		// as a second change of head.
		for (int i = 0; i < 100; i++) {
			int now = ((Number) Emulator.read(cursor, "head")).intValue();
			if (now != head) {
				head = now;
				moves++;
			}
			Thread.sleep(10);
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased('2');
		// Gives the release time to be handled before the cursor is read again.
		Thread.sleep(300);
		assertEquals("moves", 1, moves);
		// choiceEventIds is indexed by the cursor head: one move from head 0 reads the entry at
		// index 1.
		int picked = ((int[]) Emulator.read(dialog, "choiceEventIds"))[((Number) Emulator.read(cursor, "head")).intValue()];
		assertEquals("2 moves to the second option", 4, picked);
		Emulator.key('5');
		Thread.sleep(1000);
		assertFalse("5 confirms", showing());
		// After the confirm, event 4 has mode 1 and event 3 keeps 0.
		assertEquals("the picked event", 1, mode(4));
		assertEquals("not the other", 0, mode(3));
	}

	@Test
	public void c_shopTutorialOpensTheShopAndSavesItsFlag() throws Exception {
		assertTrue("shop tutorial", walkTo(21));
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(5, Emulator.gameState());
		assertTrue(flag("shopTutorialDone", "shopJiaoCheng"));
		// Waits before the second soft key so that the shop screen, game state 5, is ready to take
		// it.
		Thread.sleep(1500);
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitState(8, 2, 5000));
	}

	@Test
	public void d_weaponTutorialSavesItsFlag() throws Exception {
		assertTrue("weapon tutorial", walkTo(20));
		// Two presses of # two seconds apart, then 5, before the flag is read.
		Emulator.key('#');
		Thread.sleep(2000);
		Emulator.key('#');
		Thread.sleep(2000);
		Emulator.key('5');
		assertTrue(flag("weaponTutorialDone", "weaponJiaoCheng"));
	}

	@Test
	public void e_skillTutorialSavesItsFlagAndMarches() throws Exception {
		assertTrue("skill tutorial", walkTo(19));
		// After * and a two-second wait, 0 leaves the tutorial, and play is then in game state 14.
		Emulator.key('*');
		Thread.sleep(2000);
		Emulator.key('0');
		assertTrue(flag("skillTutorialDone", "skillJiaoCheng"));
		assertEquals(14, Emulator.gameState());
	}
}
