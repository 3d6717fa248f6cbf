package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J14: the hero dies in stage 1-1; without a checkpoint the continue screen retries the stage
 * with full HP, with one the revive screen asks for a payment that ends unpaid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		assertTrue(Emulator.toTitle());
		assertTrue(Emulator.newGame());
	}

	private static int get(String path) throws Exception {
		return ((Number) Emulator.get("GameManager", path)).intValue();
	}

	/** The last hit point goes: the hero dies and the game fades to its game-over screen. */
	private static void die() throws Exception {
		Object hero = Emulator.get("GameManager", "instance.player");
		Emulator.call(hero, "setHp", new Integer(1));
		Emulator.call(hero, "doAction", new Integer(1));
		assertEquals("dying", 13, get("instance.player.direction"));
		for (int i = 0; i < 50 && get("instance.player.direction") != 27; i++) {
			Thread.sleep(100);
		}
		assertEquals("dead", 27, get("instance.player.direction"));
		assertTrue("game over", Emulator.waitState(8, 8, 10000));
	}

	@Test
	public void a_continueRetriesTheStageWithFullHp() throws Exception {
		// a hit plays the loss animation on the lost slot (mode 4)
		Object hero = Emulator.get("GameManager", "instance.player");
		Emulator.call(hero, "setHp", new Integer(4));
		Emulator.call(hero, "doAction", new Integer(1));
		assertEquals(4, get("instance.hpMode"));
		die();
		assertEquals("continue screen", 6, get("instance.menuMode"));
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(8, 2, 20000));
		assertEquals(get("instance.player.maxValue"), get("instance.player.value"));
	}

	@Test
	public void b_reviveAtCheckpointEndsUnpaidBackOnTheReviveScreen() throws Exception {
		Emulator.set("GameManager", "checkpointId", new Integer(1));
		die();
		assertEquals("revive screen", 1, get("instance.menuMode"));
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.payUnpaid();
		assertTrue(Emulator.waitState(8, 8, 3000));
		assertEquals("购买失败！", 4, get("instance.menuMode"));
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals("revive screen again", 1, get("instance.menuMode"));
		assertEquals("not revived", 0, get("instance.player.value"));
	}
}
