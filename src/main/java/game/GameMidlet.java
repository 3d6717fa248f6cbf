/*
 * Acts as the MIDlet entry point: the first startApp builds the Hud canvas, shows it and starts
 * its loop, and later calls only show it again. A static instance lets other code reach vibrate
 * and quit.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Hud;

/**
 * The MIDlet: builds the Hud canvas, shows it and starts its frame loop.
 */
public class GameMidlet extends MIDlet {
	private static GameMidlet instance;
	private Hud hud;

	public GameMidlet() {
		instance = this;
	}

	public static GameMidlet getInstance() {
		return instance;
	}

	protected void startApp() {
		// Guarding on null keeps a later startApp from building a second Hud or starting a second
		// loop.
		if (hud == null) {
			hud = new Hud();
			Display.getDisplay(this).setCurrent(hud);
			hud.startLoop();
		} else {
			Display.getDisplay(this).setCurrent(hud);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void vibrate(int duration) {
		Display.getDisplay(this).vibrate(duration);
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
