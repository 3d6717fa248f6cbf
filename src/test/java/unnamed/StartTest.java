package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1: the first start shows the logo and the sound question, and OK turns the sound on.
 */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
	}

	@Test
	public void soundQuestionLeadsToTitleMenu() throws Exception {
		assertEquals(1, Emulator.hudState());
		assertTrue(Emulator.waitState(2, -1, 10000));
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(5, -1, 15000));
		assertEquals(60, ((Number) Emulator.get("SaveData", "volume")).intValue());
	}
}
