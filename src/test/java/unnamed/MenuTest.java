/*
 * Walks the title menu of one emulated game, reading Hud fields to check each screen. choose moves
 * the title cursor and presses OK; open adds waits for the Hud state and for GameHud's menu state
 * 1; gameEnded polls until the current MIDlet is no longer game.GameMidlet. The exit tests end the
 * game, so the later tests restart it and call toTitle, which reads hud again from the new run.
 * j3z leaves the game loading a stage, which j3zz relies on to reach play.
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
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The title menu jobs: settings (J10), help (J11), about (J12), exit (J22), game centre (J21),
 * stage select (J3) and an interruption in play (J23). The tests run in name order: the screens
 * return to the title, the exits end the game (J21 starts it again), J3 leaves it in play for J23.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Set by toTitle, and set again after every restart so that it belongs to the running game.
	 */
	private static Object hud;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		toTitle();
	}

	private static void toTitle() throws Exception {
		assertTrue(Emulator.toTitle());
		hud = Emulator.get("Hud", "instance");
	}

	/** Moves the title cursor down to the row and presses OK. */
	private static void choose(int row) throws Exception {
		// At most seven DOWN presses; if the row is never reached, OK is still pressed on
		// whichever row the cursor is on.
		for (int i = 0; i < 7 && Emulator.number(Emulator.read(hud, "mainCursor"), "getHead") != row; i++) {
			Emulator.key(Emulator.DOWN);
		}
		Emulator.key(Emulator.SOFT_LEFT);
	}

	/** Chooses the row and waits until the screen it opens takes keys. */
	private static void open(int row, int state) throws Exception {
		choose(row);
		assertTrue(Emulator.waitState(state, -1, 3000));
		Object panel = Emulator.get("GameHud", "instance");
		// Polls for up to three seconds until the panel's menu state is 1; state 13 skips this
		// wait.
		for (int i = 0; i < 30 && state != 13 && Emulator.number(panel, "getMenuState") != 1; i++) {
			Thread.sleep(100);
		}
	}

	private static int number(String field) throws Exception {
		return ((Number) Emulator.read(hud, field)).intValue();
	}

	private static boolean gameEnded() throws Exception {
		// Polls up to 30 times at 100 ms, so gameEnded returns false after about three seconds
		// with the game still running.
		for (int i = 0; i < 30 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.GameMidlet"); i++) {
			Thread.sleep(100);
		}
		return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.GameMidlet");
	}

	@Test
	public void j10SettingsToggleVibrationWrapVolumeAndKeepThemOnBack() throws Exception {
		open(3, 9);
		// LEFT on the first row turns sound effects off, as the sfxOn check after going back
		// shows.
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.DOWN);
		Emulator.keys(Emulator.RIGHT, 3);
		assertEquals("level 3 + 3 wraps to 0", 0, number("volumeLevel"));
		Emulator.key(Emulator.LEFT);
		assertEquals("0 - 1 wraps to 5", 5, number("volumeLevel"));
		// SOFT_RIGHT returns to the title, Hud state 5; the checks then read SaveData's statics,
		// so the settings must be stored on leaving the screen.
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitState(5, -1, 3000));
		assertEquals(Boolean.FALSE, Emulator.get("SaveData", "sfxOn"));
		assertEquals(100, ((Number) Emulator.get("SaveData", "volume")).intValue());
	}

	@Test
	public void j11HelpPagesStopAtBothEnds() throws Exception {
		open(4, 10);
		// LEFT on the first page stays at 0, and six RIGHT presses stop at the last page, 5,
		// instead of wrapping.
		Emulator.key(Emulator.LEFT);
		assertEquals(0, number("listIndex"));
		Emulator.keys(Emulator.RIGHT, 6);
		assertEquals(5, number("listIndex"));
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitState(5, -1, 3000));
	}

	@Test
	public void j12AboutShowsTheGameInfoAndGoesBack() throws Exception {
		open(5, 11);
		Object text = Emulator.read(hud, "menuText");
		// The about text has exactly one line for each entry of GameText.gameInfoLines.
		assertEquals(((String[]) Emulator.get("GameText", "gameInfoLines")).length, Emulator.number(text, "getLineCount"));
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitState(5, -1, 3000));
	}

	@Test
	public void j22ExitAsksBackStaysOkEnds() throws Exception {
		open(6, 13);
		// SOFT_RIGHT backs out of the exit question and the game keeps running; the second open,
		// answered with SOFT_LEFT, ends it.
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitState(5, -1, 3000));
		assertFalse(gameEnded());
		open(6, 13);
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(gameEnded());
	}

	@Test
	public void j22zJ21GameCentreOpensTheUrlAndEnds() throws Exception {
		final StringBuffer messages = new StringBuffer();
		// The listener is added before the restart so that it also sees messages from the new run,
		// collecting each title and text.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				messages.append(title).append(text);
			}
		});
		Emulator.restart();
		toTitle();
		// choose only, without open's waits, because choosing row 2 ends the game.
		choose(2);
		assertTrue(gameEnded());
		Thread.sleep(500);
		// The URL is the GameCenterUrl that Emulator writes into the jad.
		assertTrue(messages.toString(), messages.toString().indexOf("http://localhost/") >= 0);
	}

	@Test
	public void j3zStageSelectSkipsLockedStagesAndStartsThePickedOne() throws Exception {
		Emulator.restart();
		toTitle();
		// Only 1-3 is opened here, so 1-2 stays locked and chapter 2 has nothing open.
		Emulator.call(Emulator.call("SaveData", "getInstance"), "openLevel", 1, 3);
		open(1, 6);
		Emulator.key(Emulator.RIGHT);
		assertEquals("chapter 2 is locked", 0, number("stageIndex"));
		// From 1-1, DOWN skips the locked 1-2 and lands on 1-3, which SOFT_LEFT starts.
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitState(8, 1, 3000));
		assertEquals(1, ((Number) Emulator.get("GameManager", "instance.worldId")).intValue());
		assertEquals("1-2 is locked: DOWN goes to 1-3", 3, ((Number) Emulator.get("GameManager", "instance.levelId")).intValue());
	}

	@Test
	public void j3zzJ23InterruptPausesThePlayAndResumes() throws Exception {
		// Continues from j3z, which left 1-3 loading: SOFT_LEFT about once a second, up to 20
		// times, until play (state 2) begins.
		for (int i = 0; i < 20 && Emulator.gameState() != 2; i++) {
			Emulator.key(Emulator.SOFT_LEFT);
			Thread.sleep(500);
		}
		assertEquals("playing", 2, Emulator.gameState());
		// hideNotify is called directly to stand for an interruption such as an incoming call.
		Emulator.call(hud, "hideNotify");
		assertEquals(Boolean.TRUE, Emulator.read(hud, "pauseRequested"));
		assertEquals("pause menu under the pause screen", 4, Emulator.gameState());
		Emulator.call(hud, "showNotify");
		// After showNotify, SOFT_RIGHT clears the pause request, and SOFT_LEFT then leaves the
		// pause menu for play.
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(Boolean.FALSE, Emulator.read(hud, "pauseRequested"));
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue("resumed", Emulator.waitState(8, 2, 3000));
	}
}
