package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * J4, J15, J16, J19: in stage 4-1 the gate stops the hero walking left; boss 1 falls, the chapter
 * results roll up, OK starts the boss's closing script and the hero walks past the fallen boss to
 * the exit plate into 5-1; boss 2 falls, the results close and the script ends in the ending
 * story, which a key leaves for the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		assertTrue(Emulator.toTitle());
		assertTrue(Emulator.newGame());
	}

	private static int get(String path) throws Exception {
		return ((Number) Emulator.get("GameManager", path)).intValue();
	}

	private static int hud(String field) throws Exception {
		return ((Number) Emulator.get("Hud", "instance." + field)).intValue();
	}

	/** Loads the boss stage, unless play is already in it. */
	private static void load(int world) throws Exception {
		if (get("instance.worldId") != world) {
			Emulator.call(Emulator.get("GameManager", "instance"), "setState", new Byte((byte) world), new Byte((byte) 1));
			assertTrue("play", Emulator.play());
		}
	}

	/**
	 * Sets the hero down near the boss, then fights by keys: # to the axe, 4/6 to face the boss
	 * and keep in throwing range (in reach of a blow once the axes are spent), 5 while the boss
	 * can be hit, until it falls and its end opens the results.
	 */
	private static void defeat(String boss) throws Exception {
		Object foe = Emulator.get("GameManager", "instance." + boss);
		Object hero = Emulator.get("GameManager", "instance.player");
		Emulator.call(hero, "moveTo", new Integer(Emulator.number(foe, "getX") - 100), new Integer(Emulator.number(hero, "getY")));
		for (int i = 0; i < 3 && Emulator.number(hero, "getSelectedSlot") != 1; i++) {
			Emulator.key('#');
		}
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int i = 0; i < 400 && Emulator.gameState() == 2 && Emulator.number(foe, "getValue") > 0; i++) {
			int gap = Emulator.number(foe, "getX") - Emulator.number(hero, "getX");
			int range = Emulator.number(Emulator.call(hero, "getSlot", new Integer(1)), "getCount") > 0 ? 100 : 40;
			if (Emulator.number(hero, "getAltDirection") != (gap < 0 ? 1 : 2) || Math.abs(gap) > range) {
				display.keyPressed(gap < 0 ? '4' : '6');
				Thread.sleep(Math.abs(gap) > range ? 300 : 120);
				display.keyReleased(gap < 0 ? '4' : '6');
			}
			if (((Boolean) Emulator.call(foe, "canAct")).booleanValue()) {
				Emulator.key('5');
			} else {
				Thread.sleep(250);
			}
		}
		assertEquals("the boss fell to the hero's axes and blows", 0, Emulator.number(foe, "getValue"));
		assertTrue("results", Emulator.waitState(8, 3, 30000));
		Object panel = Emulator.call("GameHud", "getInstance");
		for (int i = 0; i < 50 && Emulator.number(panel, "getMenuState") != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals("panel in", 1, Emulator.number(panel, "getMenuState"));
	}

	private static void put(Object target, String name, int value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		if (f.getType() == short.class) {
			f.setShort(target, (short) value);
		} else {
			f.setInt(target, value);
		}
	}

	/** The number a results row shows. */
	private static int shown(int row) throws Exception {
		int[] digits = (int[]) Emulator.call(((Object[]) Emulator.get("GameManager", "instance.resultRows"))[row], "getDigits");
		int value = 0;
		for (int i = digits.length - 1; i >= 0; i--) {
			value = value * 10 + digits[i];
		}
		return value;
	}

	private static boolean spins(int row) throws Exception {
		Object rows = Emulator.get("GameManager", "instance.resultRows");
		return ((Boolean) Emulator.call(((Object[]) rows)[row], "hasTicked")).booleanValue();
	}

	@Test
	public void a0_heroWalkingLeftStopsAtTheGate() throws Exception {
		load(4);
		Object hero = Emulator.get("GameManager", "instance.player");
		Object gate = Emulator.call(Emulator.get("GameManager", "instance"), "findEventById", new Byte((byte) 8), new Integer(1));
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed('4');
		Thread.sleep(1500);
		display.keyReleased('4');
		Object box = Emulator.call(gate, "getBounds");
		int edge = Emulator.number(Emulator.call(hero, "getBounds"), "getX");
		assertEquals("against the gate, not the wall", ((Number) Emulator.read(box, "x")).intValue()
				+ ((Number) Emulator.read(box, "width")).intValue() + 1, edge);
	}

	@Test
	public void a_boss1FallsResultsRollUpAndOkStartsItsScript() throws Exception {
		load(4);
		Object hero = Emulator.get("GameManager", "instance.player");
		put(hero, "score", 123);
		put(hero, "gold", 45);
		put(hero, "kills", 7);
		put(hero, "coins", 89);
		defeat("boss1");
		assertTrue(spins(0) && spins(3));
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals("OK while rows spin stops one, panel stays", 3, Emulator.gameState());
		assertEquals("score", 123, shown(0));
		assertFalse(spins(0));
		assertTrue(spins(3));
		for (int i = 0; i < 200 && (spins(1) || spins(2) || spins(3)); i++) {
			Thread.sleep(100);
		}
		assertEquals("milk", 45, shown(1));
		assertEquals("kills x 15", 105, shown(2));
		assertEquals("coins", 89, shown(3));
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue("back to play", Emulator.waitState(8, 2, 10000));
		assertEquals("the boss's closing script runs", 2, get("instance.inputState"));
		for (int i = 0; i < 300 && get("instance.inputState") != 1; i++) {
			Thread.sleep(100);
		}
		// the fallen boss's body no longer blocks: on by keys to the exit plate, and 5-1 loads
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed('6');
		boolean left = Emulator.waitState(8, 1, 40000);
		display.keyReleased('6');
		assertTrue("loading 5-1", left && Emulator.play());
		assertEquals(5, get("instance.worldId"));
	}

	@Test
	public void b_boss2FallsEndingStoryThenTitle() throws Exception {
		load(5);
		// a guard takes a blow whole: the value holds until no guard is left
		Object boss = Emulator.get("GameManager", "instance.boss2");
		put(boss, "count", 1);
		int value = Emulator.number(boss, "getValue");
		Emulator.call(boss, "doAction", new Integer(2));
		assertEquals(0, Emulator.number(boss, "getCount"));
		assertEquals(value, Emulator.number(boss, "getValue"));
		defeat("boss2");
		for (int i = 0; i < 6 && Emulator.gameState() == 3; i++) {
			Emulator.key(Emulator.SOFT_LEFT);
		}
		assertTrue("ending story", Emulator.waitState(20, -1, 60000));
		Emulator.key('1');
		assertEquals("a key does not cut the story short", 20, Emulator.hudState());
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.DOWN);
		for (int i = 0; i < 600 && (hud("subMode") != 2 || hud("slideY") > hud("scrollLimit")); i++) {
			Thread.sleep(100);
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.DOWN);
		assertEquals("text scrolled, picture up", 2, hud("subMode"));
		Thread.sleep(300);
		assertEquals(20, Emulator.hudState());
		Emulator.key('1');
		assertTrue("title", Emulator.waitState(5, -1, 20000));
	}
}
