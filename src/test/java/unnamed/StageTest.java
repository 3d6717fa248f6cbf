/*
 * Plays through stage 1-1 with the emulator in the order a player would, sharing one session
 * across tests run in name order. Each test relies on the screen the previous one left: new game
 * into play, the play keys, pause, retry, the exit into stage 1-2, then back to the title. waitFor
 * polls a GameManager field every 100 ms until it matches or time runs out. hold presses a key for
 * a set time while sampling the hero's height.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * J2, J4, J5, J6, J15, J13 in the order a player meets them: a new game, play in stage 1-1,
 * pause, retry, the exit plate into stage 1-2, and back to the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		assertTrue(Emulator.toTitle());
	}

	private static Object hero() throws Exception {
		return Emulator.get("GameManager", "instance.player");
	}

	private static int value(Object target, String field) throws Exception {
		return ((Number) Emulator.read(target, field)).intValue();
	}

	/** Waits for the field of the running GameManager to reach the value. */
	private static boolean waitFor(String path, int expected, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (((Number) Emulator.get("GameManager", path)).intValue() == expected) {
				return true;
			}
		}
		return false;
	}

	/** Holds a key down for a while, returning the hero's highest point (lowest y) meanwhile. */
	private static int hold(int code, long millis) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		// Starting at MAX_VALUE makes the first sample the minimum; smaller y is higher on screen,
		// so the minimum is the top of a jump.
		int top = Integer.MAX_VALUE;
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(40)) {
			top = Math.min(top, value(hero(), "posY"));
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		// The 300 ms pause lets the hero settle after release before the caller reads the
		// position.
		Thread.sleep(300);
		return top;
	}

	@Test
	public void a_newGameShowsFilmLoadsAndPlaysStage11() throws Exception {
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue("film", Emulator.waitState(7, -1, 5000));
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue("loading", Emulator.waitState(8, 1, 5000));
		// Loading must reach phase 2, the press-any-key prompt, within 15 s before '1' continues
		// into play.
		assertTrue("按任意键继续", waitFor("instance.loadPhase", 2, 15000));
		Emulator.key('1');
		assertTrue("play", Emulator.waitState(8, 2, 15000));
		assertEquals(1, ((Number) Emulator.get("GameManager", "instance.worldId")).intValue());
		assertEquals(1, ((Number) Emulator.get("GameManager", "instance.levelId")).intValue());
	}

	@Test
	public void b_heroWalksJumpsHitsSwitchesWeaponAndCastsSpecials() throws Exception {
		Object hero = hero();
		assertTrue("on the ground", waitFor("instance.player.state", 1, 5000));
		int x = value(hero, "posX");
		hold('6', 600);
		assertTrue("6 walks right", value(hero, "posX") > x);
		x = value(hero, "posX");
		hold('4', 600);
		assertTrue("4 walks left", value(hero, "posX") < x);
		int y = value(hero, "posY");
		// The jump passes only if the hero rose more than 10 px above the y it started from.
		assertTrue("2 jumps", hold('2', 600) < y - 10);

		Object foe = ((Vector) Emulator.get("GameManager", "instance.enemies")).elementAt(0);
		int hp = value(foe, "value");
		// The hero is put 20 px left of the first enemy at its height, with animation 1,2 set, so
		// that the attack on 5 must lower the enemy's value.
		Emulator.call(hero, "moveTo", new Integer(value(foe, "posX") - 20), new Integer(value(foe, "posY")));
		Emulator.call(hero, "setAnimation", new Byte((byte) 1), new Byte((byte) 2));
		Emulator.key('5');
		assertTrue("5 hurts the enemy in front", value(foe, "value") < hp);

		int slot = value(hero, "currentSlot");
		Emulator.key('#');
		assertEquals("# switches weapon", slot + 1, value(hero, "currentSlot"));

		Thread.sleep(500);
		Emulator.key('0');
		// Special 0 switches to game state 12, and play must return within 20 s; the march after
		// '*' uses state 14 and gets 30 s.
		assertEquals("0 casts special 0: cutscene", 12, Emulator.gameState());
		assertTrue(Emulator.waitState(8, 2, 20000));
		Emulator.key('*');
		Thread.sleep(500);
		Emulator.key('0');
		assertEquals("* then 0 casts special 1: march", 14, Emulator.gameState());
		assertTrue(Emulator.waitState(8, 2, 30000));
	}

	@Test
	public void c_pauseFreezesTheHeroAndResumes() throws Exception {
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals(4, Emulator.gameState());
		int x = value(hero(), "posX");
		// Holding 6 for 500 ms while paused must leave posX unchanged.
		hold('6', 500);
		assertEquals(x, value(hero(), "posX"));
		assertEquals(4, Emulator.gameState());
		// with a script's locks off, a step left or right stays a step inside the map
		Emulator.call(hero(), "setStartLocked", Boolean.FALSE);
		Emulator.call(hero(), "setStartFree", Boolean.FALSE);
		Emulator.call(hero(), "moveX", new Integer(-5));
		assertEquals(x - 5, value(hero(), "posX"));
		Emulator.call(hero(), "moveX", new Integer(5));
		assertEquals(x, value(hero(), "posX"));
		// Both locks are set back on so the rest of the stage plays as it did before the check.
		Emulator.call(hero(), "setStartLocked", Boolean.TRUE);
		Emulator.call(hero(), "setStartFree", Boolean.TRUE);
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals(2, Emulator.gameState());
	}

	@Test
	public void d_retryRestartsTheStageKeepingHp() throws Exception {
		// HP is set to 6 first so the retry can be shown to keep it; DOWN moves to the retry row
		// of the pause menu.
		Emulator.call(hero(), "setHp", new Integer(6));
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(8, 2, 20000));
		// A posX under 100 is taken as the stage's start position.
		assertTrue("back at the start", value(hero(), "posX") < 100);
		assertEquals(6, value(hero(), "value"));
	}

	@Test
	public void e_exitPlateRecordsTheStageAndOpensTheNext() throws Exception {
		Object save = Emulator.call("SaveData", "getInstance");
		// Stage 1-2 must be closed beforehand, so opening it afterwards is proven to come from the
		// exit.
		assertFalse(((Boolean) Emulator.call(save, "isLevelOpen", new Integer(1), new Integer(2))).booleanValue());
		// The hero is placed at 910,272 and walked right until state 15 shows or 5 s pass; the key
		// is released before the assertion so that a failure cannot leave it held.
		Emulator.call(hero(), "moveTo", new Integer(910), new Integer(272));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('6');
		boolean notice = Emulator.waitState(8, 15, 5000);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased('6');
		assertTrue("关卡已记录", notice);
		assertTrue("loading 1-2", Emulator.waitState(8, 1, 20000) && waitFor("instance.loadPhase", 2, 20000));
		Emulator.key('1');
		assertTrue(Emulator.waitState(8, 2, 15000));
		assertEquals(2, ((Number) Emulator.get("GameManager", "instance.levelId")).intValue());
		assertTrue(((Boolean) Emulator.call(save, "isLevelOpen", new Integer(1), new Integer(2))).booleanValue());
		byte[] record = (byte[]) Emulator.call("Util", "readRecord", "levelOpen");
		// Byte 1 of the levelOpen record is 1 once 1-2 is stored as open.
		assertEquals("1-2 saved open", 1, record[1]);
	}

	@Test
	public void f_mainMenuAsksFirstAndBackClosesTheQuestion() throws Exception {
		// Pause, then UP and OK pick the main menu entry, which only raises pauseRequested;
		// SOFT_RIGHT clears it and stays paused.
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals(Boolean.TRUE, Emulator.get("GameManager", "instance.pauseRequested"));
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(Boolean.FALSE, Emulator.get("GameManager", "instance.pauseRequested"));
		assertEquals(4, Emulator.gameState());
		// Picking the entry again and confirming the question returns to the title, state 5,
		// within 20 s.
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue("title", Emulator.waitState(5, -1, 20000));
	}
}
