/*
 * Keeps an array of ARGB pixels that can be faded as a whole and drawn in sub-rectangles with
 * anchor-based placement through drawRGB.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AlphaImage {
	private int width;
	private int[] pixels;
	private int alpha;

	private AlphaImage() {
	}
	
	/**
	 * Only pixels with nonzero alpha get the new value, so fully transparent ones stay invisible;
	 * 0 is rejected because such pixels would afterwards be treated as transparent.
	 */
	public void setAlpha(int a) {
		if (a < 1 || a > 255) {
			throw new IllegalArgumentException();
		}
		if (this.alpha == a) {
			return;
		}
		for (int i = 0; i < pixels.length; i++) {
			if (isTransparent(pixels[i])) {
				continue;
			}
			pixels[i] = (a << 24) | (pixels[i] & 0x00FFFFFF);
		}
		this.alpha = a;
	}
	
	private boolean isTransparent(int pixel) {
		return (pixel >>> 24 & 0xFF) == 0;	
	}
	
	public void draw(Graphics g, int sourceX, int sourceY, int width, int height, int x, int y, int a) {
		// p is the array offset of (sourceX, sourceY), and this.width is the scan length; with
		// HCENTER, width 40 and x 100, drawing starts at 80.
		int p = sourceX + this.width * sourceY;
		int dx = x;
		int dy = y;
		if ((a & Graphics.LEFT) == 0) {
			if ((a & Graphics.HCENTER) != 0) {
				dx -= width >> 1;
			} else if ((a & Graphics.RIGHT) != 0) {
				dx -= width;
			}
		}
		if ((a & Graphics.TOP) == 0) {
			if ((a & Graphics.VCENTER) != 0) {
				dy -= height >> 1;
			} else if ((a & Graphics.BOTTOM) != 0) {
				dy -= height;
			}
		}
		g.drawRGB(pixels, p, this.width, dx, dy, width, height, true);
	}
	
}
