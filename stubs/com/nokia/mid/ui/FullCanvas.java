/*
 * Stand-in for the Nokia UI API's FullCanvas, which MicroEmulator does not have:
 * a MIDP 2.0 Canvas switched to full-screen mode (only a full-screen canvas gets the
 * whole 240x320 screen of the emulated device).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
