package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rich text: the running game's settings layout wraps help pages and image tags into lines no
 * wider than asked (colour codes take no width, image tags their image's width), and TextPrinter
 * draws the glyphs, not the codes, in the codes' colours, from the top or bottom edge asked.
 */
public class TextTest {
	private static Object layout;

	private static Font font;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		assertTrue(Emulator.toTitle());
		layout = Emulator.get("Hud", "instance.settingsLayout");
		font = (Font) Emulator.call(layout, "getFont");
	}

	private static Object lay(String text, int width) throws Exception {
		return Emulator.call(layout, "layout", text, new Integer(width));
	}

	private static int width(String plain) {
		int w = 0;
		for (int i = 0; i < plain.length(); i++) {
			w += font.charWidth(plain.charAt(i));
		}
		return w;
	}

	@Test
	public void helpPagesWrapWithinTheWidthAndColourCodesTakeNoWidth() throws Exception {
		String[][] pages = (String[][]) Emulator.get("GameText", "helpTexts");
		for (int p = 0; p < pages.length; p++) {
			String text = (String) Emulator.call(Emulator.get("Hud", "instance"), "joinLines", new Object[] {pages[p]});
			Object wrapped = lay(text, 90);
			String[] lines = (String[]) Emulator.call(wrapped, "getLines");
			StringBuffer all = new StringBuffer();
			for (int i = 0; i < lines.length; i++) {
				assertTrue(lines[i], Emulator.number(wrapped, "getLineWidth", new Integer(i)) <= 90);
				all.append(lines[i]);
			}
			// nothing is lost or doubled, only the new lines are taken out
			assertEquals(text.replace("\n", ""), all.toString());
		}
		// a page title fits exactly the width of its visible characters
		int w = width("【菜单操作】");
		assertEquals(1, Emulator.number(lay("\\y9【菜单操作】", w), "getLineCount"));
		assertEquals(w, Emulator.number(lay("\\y9【菜单操作】", w), "getLineWidth", new Integer(0)));
		assertEquals(2, Emulator.number(lay("\\y9【菜单操作】", w - 1), "getLineCount"));
	}

	@Test
	public void imageTagsTakeTheirImageWidth() throws Exception {
		// imgWeapon is a 20 px icon tile, hp the item sprite whose box is 15 px wide
		String text = "a\\imgWeapon\\hpa";
		int w = width("aa") + 20 + 15;
		assertEquals(w, Emulator.number(lay(text, w), "getLineWidth", new Integer(0)));
		String[] lines = (String[]) Emulator.call(lay(text, w - 1), "getLines");
		assertEquals("a\\imgWeapon\\hp", lines[0]);
		lines = (String[]) Emulator.call(lay(text, w - 16), "getLines");
		assertEquals("a\\imgWeapon", lines[0]);
		assertEquals("\\hpa", lines[1]);
	}

	@Test(timeout = 20000)
	public void aGlyphOrLineLargerThanTheSpaceStillTakesALineOrPage() throws Exception {
		String[] lines = {"中", "a"};
		assertArrayEquals(lines, (String[]) Emulator.call(lay("中a", 1), "getLines"));
		assertArrayEquals(lines, (String[]) Emulator.call("TextStyle", "wrapPlainText", "中a", new Integer(1), font, new Integer(0)));
		Object[] pages = (Object[]) Emulator.call(layout, "splitToHeight", lay("a\nb", 100), new Integer(1));
		assertEquals(2, pages.length);
	}

	/** Draws the text with a new printer, finished, in the colour, onto a new white 100 x 60 image. */
	private static Image draw(String text, int color, int y, int anchor) throws Exception {
		Object printer = Emulator.make("TextPrinter");
		Emulator.call(printer, "setColor", new Integer(color));
		Emulator.call(printer, "setText", lay(text, 100));
		Emulator.call(printer, "finish");
		Image image = Image.createImage(100, 60);
		Emulator.call(printer, "draw", image.getGraphics(), new Integer(0), new Integer(y), new Integer(anchor));
		return image;
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[100 * 60];
		image.getRGB(rgb, 0, 100, 0, 0, 100, 60);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	private static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void printerDrawsGlyphsAndIconsNotCodesFromTheEdgeAsked() throws Exception {
		// the colour code draws nothing itself and colours what follows: \y9 is 1388445
		int[] coded = pixels(draw("\\y9Hi", 0, 10, Graphics.TOP | Graphics.LEFT));
		int[] plain = pixels(draw("Hi", 1388445, 10, Graphics.TOP | Graphics.LEFT));
		assertTrue("the code shows or does not colour", java.util.Arrays.equals(plain, coded));
		int height = font.getHeight();
		int inside = 0;
		for (int i = 0; i < plain.length; i++) {
			if (plain[i] != 0xFFFFFF) {
				assertEquals(1388445, plain[i]);
				assertTrue("row " + i / 100, i / 100 >= 10 && i / 100 < 10 + height);
				inside++;
			}
		}
		assertTrue(inside > 10);
		// anchored at the bottom the glyphs lie above y
		int[] bottom = pixels(draw("Hi", 0, 50, Graphics.BOTTOM | Graphics.LEFT));
		for (int i = 0; i < bottom.length; i++) {
			if (bottom[i] != 0xFFFFFF) {
				assertTrue("row " + i / 100, i / 100 >= 50 - height && i / 100 < 50);
				inside--;
			}
		}
		assertEquals(0, inside);
		// the icon tile and the item sprite draw their art side by side, standing on the line
		Object tokens = Emulator.read(layout, "parser");
		Image tile = (Image) Emulator.read(java.lang.reflect.Array.get(Emulator.read(tokens, "iconSheets"), 0), "image");
		Image item = (Image) Emulator.read(java.lang.reflect.Array.get(Emulator.read(tokens, "frames"), 0), "image");
		int[] icons = pixels(draw("\\imgSkill\\hp", 0, 10, Graphics.TOP | Graphics.LEFT));
		// the 20 px tile fills the 20 px high line, rows 10..29 (MicroEmulator draws bottom-anchored
		// regions a row low), the 16 px sprite follows it
		assertEquals(pixel(tile), icons[12 * 100 + 10]);
		assertEquals(pixel(tile), icons[28 * 100 + 10]);
		assertEquals(0xFFFFFF, icons[8 * 100 + 10]);
		assertEquals(0xFFFFFF, icons[32 * 100 + 10]);
		assertEquals(pixel(item), icons[25 * 100 + 28]);
	}
}
