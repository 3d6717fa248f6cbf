/*
 * Holds a tile map layer in which each cell is a packed short. Bits 8 to 15 hold a frame number,
 * where 0 means empty and any other value is one more than the sheet frame. Bits 4 to 7 hold a
 * transform code, and the low four bits hold a cell type. drawTile and getCellType decode these
 * fields and do nothing, or return 0, for coordinates outside the grid. loadMap reads a map asset
 * made of several layers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TileMapBase extends TileGrid {

	protected short[][] cells;
	protected TileSheet sprites;

	public TileMapBase(int tileWidth, int tileHeight) {
		setTileSize(tileWidth, tileHeight);
	}

	public void clear() {
		sprites = null;
		cells = null;
	}

	protected void drawTile(Graphics g, int col, int row, int screenX,
			int screenY) {
		if (!isInside(col, row)) {
			return;
		}
		short raw = cells[col][row];
		int frameIndex = decodeFrame(raw);
		if (frameIndex == 0) {
			return;
		}
		// The stored number is one more than the sheet frame, because 0 is kept for an empty cell.
		frameIndex--;
		int transform = decodeRotation(raw);
		sprites.drawFrame(g, frameIndex, transform, screenX, screenY,
				Graphics.TOP | Graphics.LEFT);
	}

	public int getCellType(int col, int row) {
		if (isInside(col, row)) {
			return decodeIndex(cells[col][row]);
		}
		return 0;
	}

	private boolean isInside(int col, int row) {
		if (col<0 || col >= columnCount || row<0 || row >= rowCount) {
			return false;
		}
		return true;
	}

	/**
	 * A low nibble of 0 stays 0; any other value is lowered by 7, so 8 gives 1 and 3 gives -4.
	 */
	public static int decodeIndex(int packed) {
		int raw = packed & 15;
		if(raw!=0){
			raw -= 7;
		}
		return raw;
	}

	public static int decodeFrame(int packed) {
		return ((packed >>> 8) & 255);
	}

	/**
	 * Maps codes 0 to 5 to the transform values passed to drawFrame; codes 6 to 15 fall back to 0.
	 */
	public static int decodeRotation(int packed) {
		int transformCode = (packed >>> 4) & 15;
		int mapped;
		switch (transformCode) {
			case 0:
				mapped = 0;
				break;
			case 1:
				mapped = 2;
				break;
			case 2:
				mapped = 1;
				break;
			case 3:
				mapped = 6;
				break;
			case 4:
				mapped = 3;
				break;
			case 5:
				mapped = 5;
				break;
			default:
				mapped = 0;
				break;
		}
		return mapped;
	}

	/**
	 * Reads three int headers (width, height, layer count), then each layer's shorts column by
	 * column, and stores them as [layer][row][col]. The result is null if reading fails before the
	 * array is made; a later failure returns the array with unread cells left at 0.
	 */
	public static short[][][] loadMap(CachedAsset asset) {
		short[][][] result = null;
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(asset.getData()));
			int w = input.readInt();
			int h = input.readInt();
			int layers = input.readInt();
			result = new short[layers][h][w];
			for (int layer = 0; layer < layers; layer++) {
				for (int col = 0; col < w; col++) {
					for (int row = 0; row < h; row++) {
						result[layer][row][col] = input.readShort();
					}
				}
			}
			input.close();
			input = null;
		} catch (IOException e) {
			Util.printError(e);
		}
		return result;
	}
}
