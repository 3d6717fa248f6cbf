/*
 * Cuts one image into a uniform grid of tiles held by a FrameGrid and draws single tiles or a
 * horizontal row of them. The two factories size the grid either from a tile size or from a row
 * and column count, using integer division on the image size. Each draw looks up the tile's
 * rectangle in the grid and copies that region through GraphicsUtil.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A grid of image tiles loaded from a single source image. */
public class TileSheet {
    private Image image;
    private FrameGrid grid;

    private TileSheet() {
    }

    /** Creates a tile sheet with the specified tile dimensions. */
    public static TileSheet createBySize(Image image, int tileWidth, int tileHeight) {
        TileSheet sheet = new TileSheet();
        sheet.setImage(image);
        sheet.initBySize(tileWidth, tileHeight);
        return sheet;
    }

    /** Creates a tile sheet with the specified grid dimensions. */
    public static TileSheet createByCount(Image image, int rows, int cols) {
        TileSheet sheet = new TileSheet();
        sheet.setImage(image);
        sheet.initByCount(rows, cols);
        return sheet;
    }


    private void setImage(Image image) {
        this.image = image;
    }


    private void initBySize(int tileWidth, int tileHeight) {
        // Leftover pixels are dropped: a 100 px wide image with 32 px tiles gives 3 columns.
        int cols = image.getWidth() / tileWidth;
        int rows = image.getHeight() / tileHeight;
        grid = new FrameGrid(rows,  cols);
        grid.setCellSize(tileWidth, tileHeight);
    }


    private void initByCount(int rows, int cols) {
        // A 100 px wide image split into 3 columns gives 33 px tiles and leaves 1 px unused.
        int tileWidth = image.getWidth() / cols;
        int tileHeight = image.getHeight() / rows;
        grid = new FrameGrid(rows, cols);
        grid.setCellSize(tileWidth, tileHeight);
    }


    /** Returns the width of a single frame. */
    public int getTileWidth() {
        return grid.getCellWidth();
    }


    /** Returns the height of a single frame. */
    public int getTileHeight() {
        return grid.getCellHeight();
    }


    /** Draws a single tile frame at the specified position. */
    public void drawFrame(Graphics g, int frame, int transform, int x, int y,
            int anchor) {
        Rect cell = grid.getCellBoundsAt(frame);
        GraphicsUtil.drawImageRegion(g, image, cell.x, cell.y, cell.width,
                cell.height, transform, x, y, anchor);
    }


    public void drawFrameRow(Graphics g, int[] tileIndices, int x, int y,
            int gap, int anchor) {
        int size = tileIndices.length;
        int tileWidth = grid.getCellWidth();
        int tileHeight = grid.getCellHeight();
        // Gaps fall only between tiles: 3 tiles 8 px wide with a 2 px gap span 3 * 10 - 2 = 28 px.
        int totalWidth = (tileWidth + gap) * size - gap;
        int totalHeight = tileHeight;
        // The anchor is resolved once for the whole row so each tile can be drawn at TOP|LEFT; if
        // none of LEFT, HCENTER or RIGHT is set, x stays unchanged.
        if ((anchor & Graphics.LEFT) == 0) {
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= totalWidth >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= totalWidth;
            }
        }
        if ((anchor & Graphics.TOP) == 0) {
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= totalHeight >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= totalHeight;
            }
        }
        // Walks the array backward while moving right, so the last index is drawn leftmost; an
        // empty array draws nothing.
        for (int i = size - 1; i >= 0; i--) {
            drawFrame(g, tileIndices[i], 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += tileWidth + gap;
        }
    }

}
