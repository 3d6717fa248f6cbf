/*
 * Stand-in implementation of the Nokia UI API's DirectGraphics for MicroEmulator.
 * Alpha 0 draws nothing, 255 is opaque, anything between blends. The shape is painted
 * into an ARGB image that is drawn with drawImage, since MicroEmulator's drawRGB ignores
 * alpha. The Graphics' current colour is left unchanged.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class DirectGraphicsImpl implements DirectGraphics {

	private final Graphics graphics;

	DirectGraphicsImpl(Graphics graphics) {
		this.graphics = graphics;
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		paint(xPoints, xOffset, yPoints, yOffset, nPoints, argbColor, true);
	}

	public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		paint(xPoints, xOffset, yPoints, yOffset, nPoints, argbColor, false);
	}

	private void paint(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb, boolean fill) {
		if ((argb >>> 24) == 0 || n <= 0) {
			return;
		}
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		int[] px = new int[n];
		int[] py = new int[n];
		for (int i = 0; i < n; i++) {
			px[i] = xs[xOffset + i];
			py[i] = ys[yOffset + i];
			minX = Math.min(minX, px[i]);
			maxX = Math.max(maxX, px[i]);
			minY = Math.min(minY, py[i]);
			maxY = Math.max(maxY, py[i]);
		}
		int w = maxX - minX + 1;
		int h = maxY - minY + 1;
		int[] pixels = new int[w * h];
		if (fill) {
			// even-odd scanline fill, sampled at pixel centres
			for (int y = 0; y < h; y++) {
				int cy2 = 2 * (minY + y) + 1;
				for (int i = 0, j = n - 1; i < n; j = i++) {
					int y1 = 2 * py[i], y2 = 2 * py[j];
					if ((y1 > cy2) != (y2 > cy2)) {
						int cross = px[i] + (px[j] - px[i]) * (cy2 - y1) / (y2 - y1) - minX;
						for (int x = Math.max(0, cross); x < w; x++) {
							pixels[y * w + x] ^= argb;
						}
					}
				}
			}
		} else {
			for (int i = 0, j = n - 1; i < n; j = i++) {
				line(pixels, w, px[j] - minX, py[j] - minY, px[i] - minX, py[i] - minY, argb);
			}
		}
		graphics.drawImage(Image.createRGBImage(pixels, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
	}

	private static void line(int[] pixels, int w, int x0, int y0, int x1, int y1, int argb) {
		int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			pixels[y0 * w + x0] = argb;
			if (x0 == x1 && y0 == y1) {
				return;
			}
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x0 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y0 += sy;
			}
		}
	}
}
