/*
 * Stand-in for the Nokia UI API's DirectUtils, which MicroEmulator does not have:
 * hands out a DirectGraphics that draws through the given MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics graphics) {
		return new DirectGraphicsImpl(graphics);
	}
}
