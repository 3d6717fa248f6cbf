/*
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not have:
 * the polygon calls the game makes, with ARGB colours.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
