package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Archive and sprite reading: ResourceLoader finds entries of a shipped archive by name, alone
 * or several at once out of index order; a .sprite read through Background gives its actions and
 * frames, and a TileView draws a frame where its cell puts it.
 */
public class ArchiveTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
	}

	private static Object load(Object loader, String name) throws Exception {
		return Emulator.call(loader, "loadResource", name);
	}

	private static int[] size(Object asset) throws Exception {
		Image image = (Image) Emulator.call(asset, "createImage");
		return new int[] {image.getWidth(), image.getHeight()};
	}

	@Test
	public void entriesComeOutByNameAloneOrSeveralAtOnce() throws Exception {
		Object loader = Emulator.make("ResourceLoader", "/r1", Boolean.TRUE);
		assertArrayEquals(new int[] {10, 10}, size(load(loader, "M.png")));
		assertNull(load(loader, "nothing.png"));
		// several names: read in index order, each lands in its own slot, the missing one stays null
		String[] names = {"openSound.png", "nothing.png", "button.png", "M.png", "gameLogo.png"};
		Object[] assets = (Object[]) Emulator.call(loader, "loadResources", new Object[] {names});
		assertEquals(names.length, assets.length);
		assertNull(assets[1]);
		int[][] sizes = {{120, 30}, null, {40, 120}, {10, 10}, {160, 60}};
		for (int i = 0; i < names.length; i++) {
			if (sizes[i] != null) {
				assertArrayEquals(names[i], sizes[i], size(assets[i]));
				assertArrayEquals(names[i], (byte[]) Emulator.call(load(loader, names[i]), "getData"),
						(byte[]) Emulator.call(assets[i], "getData"));
			}
		}
		// a name asked for twice fills both slots with its own data
		assets = (Object[]) Emulator.call(loader, "loadResources", new Object[] {new String[] {"M.png", "button.png", "M.png"}});
		assertArrayEquals((byte[]) Emulator.call(load(loader, "M.png"), "getData"), (byte[]) Emulator.call(assets[2], "getData"));
		assertArrayEquals(new int[] {40, 120}, size(assets[1]));
		// an archive that is not shipped gives nothing
		assertNull(load(Emulator.make("ResourceLoader", "/r3", Boolean.TRUE), "M.png"));
	}

	@Test
	public void spriteGivesActionsAndFramesAndTileViewDrawsThem() throws Exception {
		Object loader = Emulator.make("ResourceLoader", "/r9", Boolean.TRUE);
		Object sprite = Emulator.make("Background", load(loader, "t1.sprite"));
		Image art = (Image) Emulator.call(load(loader, "t1.png"), "createImage");
		// 20 actions of 4 steps over 32 frames; action a shows frames a .. a+3 (mod 32)
		assertEquals(20, Emulator.number(sprite, "getColumnCount"));
		assertEquals(4, Emulator.number(sprite, "getRowSize", new Integer(19)));
		assertEquals(5, Emulator.number(sprite, "getCellIndex", new Integer(3), new Integer(2)));
		assertEquals(22, Emulator.number(sprite, "getCellIndex", new Integer(19), new Integer(3)));
		// each 16x16 frame stands on its origin: cell box left -8, top -16, inclusive ends
		Object box = Emulator.call(sprite, "getCellRect", new Integer(5));
		int[] rect = {((Integer) Emulator.read(box, "x")).intValue(), ((Integer) Emulator.read(box, "y")).intValue(),
				((Integer) Emulator.read(box, "width")).intValue(), ((Integer) Emulator.read(box, "height")).intValue()};
		assertArrayEquals(new int[] {-8, -16, 15, 15}, rect);

		Object view = Emulator.make("TileView", art, sprite);
		Emulator.call(view, "setColumn", new Integer(3));
		Image screen = Image.createImage(40, 40);
		Emulator.call(view, "paintCurrent", screen.getGraphics(), new Integer(20), new Integer(30));
		int color = pixel(art, 0, 0);
		// the frame covers x 12..27, y 14..29 and nothing around it
		assertEquals(color, pixel(screen, 12, 14));
		assertEquals(color, pixel(screen, 27, 29));
		assertEquals(0xFFFFFF, pixel(screen, 11, 20));
		assertEquals(0xFFFFFF, pixel(screen, 28, 20));
		assertEquals(0xFFFFFF, pixel(screen, 20, 13));
		assertEquals(0xFFFFFF, pixel(screen, 20, 30));
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
