/*
 * Builds a separate KeyState on the running game's canvas and feeds it key codes directly, not
 * through the emulator, so each test decides where frames end by calling endFrame. The emulator is
 * started only so that a real Canvas exists. The tests share keys; the second and third call reset
 * before using it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The key table the jobs rest on: which physical key sets which mask, and the press edges,
 * held state and repeats that KeyState reports frame by frame.
 */
public class KeyTest {
	private static KeyState keys;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		// The -6 and -7 given to Viewport equal Emulator.SOFT_LEFT and SOFT_RIGHT.
		keys = new KeyState(canvas, new Viewport(-6, -7, 0));
	}

	/**
	 * Press and release fall in the same frame, yet the checks still see the press after endFrame.
	 */
	private static void tap(int code) {
		keys.keyPressed(code);
		keys.keyReleased(code);
		keys.endFrame();
	}

	@Test
	public void physicalKeysSetTheMasksTheMenusAndThePlayTest() {
		// Runs before the masks array reads Hero.WEAPON_KEY and Hero.SKILL_KEY.
		Hero.initKeyMasks();
		// codes and masks pair by index: '2' and -1 both give MASK_A, '5', -5 and -6 give MASK_E,
		// and -7 gives MASK_F.
		int[] codes = {'2', -1, '8', -2, '4', -3, '6', -4, '5', -5, -6, -7, '#', '*', '0'};
		long[] masks = {KeyBindings.MASK_A, KeyBindings.MASK_A, KeyBindings.MASK_B, KeyBindings.MASK_B,
				KeyBindings.MASK_C, KeyBindings.MASK_C, KeyBindings.MASK_D, KeyBindings.MASK_D,
				KeyBindings.MASK_E, KeyBindings.MASK_E, KeyBindings.MASK_E, KeyBindings.MASK_F,
				Hero.WEAPON_KEY, Hero.SKILL_KEY, KeyBindings.KEY_0};
		for (int i = 0; i < codes.length; i++) {
			tap(codes[i]);
			assertTrue("key " + codes[i], keys.isPressed(masks[i]));
		}
		// the soft keys open the pause menu and the shop in play; 5 attacks and must not pause
		tap(-6);
		assertTrue(keys.isPressed(KeyBindings.KEY_LEFT));
		// A tap in the next frame clears the previous press, since isPressed reports only the
		// latest frame.
		tap('5');
		assertFalse(keys.isPressed(KeyBindings.KEY_LEFT));
		tap(-7);
		assertTrue(keys.isPressed(KeyBindings.KEY_RIGHT));
		assertFalse(keys.isPressed(KeyBindings.MASK_E));
	}

	@Test
	public void pressIsAnEdgeHeldLastsUntilRelease() {
		keys.reset();
		keys.keyPressed('4');
		keys.endFrame();
		assertTrue(keys.isPressed(KeyBindings.MASK_C));
		assertTrue(keys.isHeld(KeyBindings.MASK_C));
		// A second press with no release between them is still one held key.
		keys.keyPressed('4');
		keys.endFrame();
		assertFalse("a held key gives no second edge", keys.isPressed(KeyBindings.MASK_C));
		assertTrue(keys.isHeld(KeyBindings.MASK_C));
		// consume makes the mask inactive while the key is still held.
		keys.consume(KeyBindings.MASK_C);
		assertFalse(keys.isActive(KeyBindings.MASK_C));
		keys.keyReleased('4');
		keys.endFrame();
		assertFalse(keys.isHeld(KeyBindings.MASK_C));
	}

	@Test
	public void twoQuickPressesRepeatSlowOnesDoNot() throws Exception {
		keys.reset();
		tap('6');
		assertFalse(keys.isRepeated(KeyBindings.MASK_D));
		tap('6');
		assertTrue(keys.isRepeated(KeyBindings.MASK_D));
		// With a 50 ms interval, the 120 ms wait makes the next tap too slow to count as a repeat.
		keys.setRepeatInterval(50);
		Thread.sleep(120);
		tap('6');
		assertFalse(keys.isRepeated(KeyBindings.MASK_D));
	}
}
