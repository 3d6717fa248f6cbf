/*
 * Static drawing helpers with shared state: primary and secondary colours and an effect mode that
 * drawText and drawChar use for plain, shadowed or outlined glyphs, a colour for fillRect, and a
 * stack of saved clip rectangles. Rectangles and lines are drawn as four-point polygons through
 * the Nokia DirectGraphics extension, which takes an ARGB colour with each call instead of using
 * the Graphics colour. The shadow and outline helpers restore the Graphics colour they found.
 * Calls to pushClip and popClip must be paired; popClip on an empty stack does nothing.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

	private static int primaryColor;
	private static int secondaryColor;
	/**
	 * 0 draws plain text, 1 a shadow and 2 an outline; any other value makes drawText and drawChar
	 * draw nothing.
	 */
	private static int effectMode;
	private static int rectColor;
	private static Vector clipStack = new Vector();

	private GraphicsUtil() {
	}

	public static void setPrimaryColor(int color) {
		primaryColor = color;
	}

	public static void setSecondaryColor(int color) {
		secondaryColor = color;
	}

	public static void setEffectMode(int mode) {
		effectMode = mode;
	}

	/**
	 * Mode 0 leaves the Graphics colour set to primaryColor, while modes 1 and 2 put back the
	 * colour that was set before.
	 */
	public static void drawText(Graphics graphics, String text, int x, int y,
			int anchor) {
		switch (effectMode) {
			case 0:
				graphics.setColor(primaryColor);
				graphics.drawString(text, x, y, anchor);
				break;
			case 1:
				drawStringShadow(graphics, text, x, y, primaryColor, secondaryColor, anchor);
				break;
			case 2:
				drawStringOutline(graphics, text, x, y, primaryColor, secondaryColor, anchor);
				break;
		}
	}

	public static void drawChar(Graphics graphics, char ch, int x, int y,
			int anchor) {
		switch (effectMode) {
			case 0:
				graphics.setColor(primaryColor);
				graphics.drawChar(ch, x, y, anchor);
				break;
			case 1:
				drawCharShadow(graphics, ch, x, y, primaryColor, secondaryColor, anchor);
				break;
			case 2:
				drawCharOutline(graphics, ch, x, y, primaryColor, secondaryColor, anchor);
				break;
		}
	}

	/**
	 * Draws the whole image with the given transform. In MIDP the anchor applies to the
	 * transformed result.
	 */
	public static void drawRegion(Graphics graphics, Image image, int x, int y,
			int anchor, int transform) {
		drawImageRegion(graphics, image, 0, 0, image.getWidth(),
				image.getHeight(), transform, x, y, anchor);
	}

	public static void drawImageRegion(Graphics graphics, Image image,
			int regionX, int regionY, int regionWidth, int regionHeight,
			int transform, int x, int y, int anchor) {
		graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight,
				transform, x, y, anchor);
	}

	/**
	 * The colour goes to DirectGraphics, so it is read as ARGB and the Graphics colour is left
	 * unchanged.
	 */
	public static void fillRectColor(Graphics graphics, int x, int y, int width, int height, int color) {
		fillQuad(graphics, x, y, width, height, color);
	}

	public static void setTransitionColor(int color) {
		rectColor = color;
	}

	/**
	 * Uses the color last given to setTransitionColor.
	 */
	public static void fillRect(Graphics graphics, int x, int y, int width,
			int height) {
		fillRectColor(graphics, x, y, width, height, rectColor);
	}

	/**
	 * Corners run clockwise from the top-left: a 10 x 5 rectangle at (2, 3) gives x {2, 12, 12, 2}
	 * and y {3, 3, 8, 8}.
	 */
	private static void fillQuad(Graphics graphics, int x, int y, int width,
			int height, int color) {
		int left = x;
		int top = y;
		int right = x + width;
		int bottom = y + height;
		int[] xPoints = new int[]{left, right, right, left};
		int[] yPoints = new int[]{top, top, bottom, bottom};
		DirectGraphics direct = DirectUtils.getDirectGraphics(graphics);
		direct.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
	}

	public static void strokeRect(Graphics graphics, int x, int y, int width,
			int height, int color) {
		drawQuad(graphics, x, y, width, height, color);
	}

	/**
	 * Same corner order as fillQuad, but draws only the outline.
	 */
	private static void drawQuad(Graphics graphics, int x, int y, int width, int height, int color) {
		int left = x;
		int top = y;
		int right = x + width;
		int bottom = y + height;
		int[] xPoints = new int[]{left, right, right, left};
		int[] yPoints = new int[]{top, top, bottom, bottom};
		DirectGraphics direct = DirectUtils.getDirectGraphics(graphics);
		direct.drawPolygon(xPoints, 0, yPoints, 0, 4, color);
	}

	/**
	 * A zero-height outline collapses to a line from startX to endX. If endX is less than startX,
	 * the negative width still reaches the same end point.
	 */
	public static void drawHLine(Graphics graphics, int startX,
			int endX, int y, int color) {
		strokeRect(graphics, startX, y, endX - startX, 0, color);
	}

	public static void drawVLine(Graphics graphics, int x, int startY,
			int endY, int color) {
		strokeRect(graphics, x, startY, 0, endY - startY, color);
	}

	/**
	 * Replaces the clip with the whole screen without saving the old clip, and leaves the Graphics
	 * colour set to color.
	 */
	public static void fillScreen(Graphics graphics, int color) {
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(color);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public static void clearScreen(Graphics graphics) {
		fillScreen(graphics, 0);
	}

	/**
	 * The shadow is drawn one pixel down and to the right first, so the main glyph is painted over
	 * it.
	 */
	public static void drawCharShadow(Graphics graphics, char ch, int x, int y,
			int color, int shadowColor, int anchor) {
		int originColor = graphics.getColor();
		graphics.setColor(shadowColor);
		graphics.drawChar(ch, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawChar(ch, x, y, anchor);
		graphics.setColor(originColor);
	}

	/**
	 * Draws eight copies in the outline colour, one at each one-pixel neighbour, then the glyph on
	 * top: nine draw calls per character.
	 */
	public static void drawCharOutline(Graphics graphics, char ch, int x, int y,
			int color, int outlineColor, int anchor) {
		int originColor = graphics.getColor();
		graphics.setColor(outlineColor);
		graphics.drawChar(ch, x - 1, y - 1, anchor);
		graphics.drawChar(ch, x, y - 1, anchor);
		graphics.drawChar(ch, x + 1, y - 1, anchor);
		graphics.drawChar(ch, x - 1, y, anchor);
		graphics.drawChar(ch, x + 1, y, anchor);
		graphics.drawChar(ch, x - 1, y + 1, anchor);
		graphics.drawChar(ch, x, y + 1, anchor);
		graphics.drawChar(ch, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawChar(ch, x, y, anchor);
		graphics.setColor(originColor);
	}

	public static void drawStringShadow(Graphics graphics, String text, int x,
			int y, int color, int shadowColor, int anchor) {
		int originColor = graphics.getColor();
		graphics.setColor(shadowColor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
		graphics.setColor(originColor);
	}

	public static void drawStringOutline(Graphics graphics, String text,
			int x, int y, int color, int outlineColor, int anchor) {
		int originColor = graphics.getColor();
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y - 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x + 1, y - 1, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y + 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
		graphics.setColor(originColor);
	}

	public static void clipTo(Graphics graphics, Rect bounds) {
		graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * Saves the current clip as a new Rect, so later setClip calls do not change the saved copy.
	 */
	public static void pushClip(Graphics graphics) {
		Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight());
		clipStack.addElement(clip);
	}

	/**
	 * Puts back the most recently saved clip and drops it, last in first out; Quadrant.paint wraps
	 * its own setClip between pushClip and popClip.
	 */
	public static void popClip(Graphics graphics) {
		int size = clipStack.size();
		if (size > 0) {
			int index = size - 1;
			Rect clip = (Rect) clipStack.elementAt(index);
			graphics.setClip(clip.x, clip.y, clip.width, clip.height);
			clipStack.removeElementAt(index);
		}
	}
}
