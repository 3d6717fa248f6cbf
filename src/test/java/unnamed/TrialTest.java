package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J20: in the trial mode a chapter-2 stage picked in stage select shows the trial notice instead,
 * and OK on the notice goes back to the title.
 */
public class TrialTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(5);
		assertTrue(Emulator.toTitle());
	}

	/** Waits until the stage select panel has stopped sliding and takes keys. */
	private static void ready() throws Exception {
		Object panel = Emulator.get("GameHud", "instance");
		for (int i = 0; i < 30 && Emulator.number(panel, "getMenuState") != 1; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void chapterTwoShowsTheTrialNoticeAndOkGoesToTheTitle() throws Exception {
		// standing in for clearing the last stage of chapter 1
		Emulator.call(Emulator.call("SaveData", "getInstance"), "openLevel", 2, 1);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(6, -1, 3000));
		ready();
		Emulator.key(Emulator.RIGHT);
		Thread.sleep(300);
		ready();
		assertEquals(1, ((Number) Emulator.get("Hud", "instance.stageIndex")).intValue());
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue("trial notice", Emulator.waitState(50, -1, 3000));
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(5, -1, 15000));
	}
}
