/*
 * Holds a grid of tile references with per-column widths and per-row heights, converts between
 * pixel offsets and tile positions, and paints with wrap-around past the right and bottom edges.
 * setPattern, initRow and initGrid all end in initTiles, which stores the images and tiles and
 * derives the pixel layout. setImageWidth and setImageHeight must be called before initTiles for
 * their fallback sizes to take part. Tile index n is drawn with images[n - 1], so an index of 0 or
 * below draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends GridBase
{
    private int[] columnOffsets;
    private short defaultTileWidth;
    private short defaultTileHeight;
    private Image[] images;
    private int[] rowOffsets;
    private TileRef[][] tiles;

    /**
     * Fallback width for columns whose row-0 tile has index 0 or below; it is cut to a short and
     * only read by a later initTiles.
     */
    public void setImageWidth(final int pixelWidth) {
        defaultTileWidth = (short) pixelWidth;
    }

    public void setImageHeight(final int pixelHeight) {
        defaultTileHeight = (short) pixelHeight;
    }

    /**
     * One sheet and one row of indices make a one-row map: the row is wrapped as a 1 by n grid,
     * which toCells turns into n columns of one tile each.
     */
    public void setPattern(final Image sheet, final short[] indices) {
        final Image[] sheets = new Image[1];
        sheets[0] = sheet;
        initRow(sheets, indices);
    }

    public void initRow(final Image[] sheets, final short[] indices) {
        final short[][] grid = new short[1][];
        grid[0] = indices;
        initGrid(sheets, grid);
    }

    public void initGrid(final Image[] sheets, final short[][] indices) {
        initTiles(sheets, toCells(indices));
    }

    public void initTiles(final Image[] sheets, final TileRef[][] tilesRef) {
        this.images = sheets;
        this.tiles = tilesRef;
        // The outer array is columns and the inner array rows, as getCell(col, row) reads them; an
        // empty tiles array fails on tiles[0].
        setSize(this.tiles.length, this.tiles[0].length);
        final int[] widths = new int[columnCount];
        final int[] heights = new int[rowCount];
        for (int i = 0; i < widths.length; ++i) {
            // A column's width comes only from its tile in row 0, and a row's height only from its
            // tile in column 0; the other tiles do not affect the layout.
            final int tileGfxIndex = this.tiles[i][0].getIndex() - 1;
            widths[i] = ((tileGfxIndex >= 0) ? this.images[tileGfxIndex].getWidth() : defaultTileWidth);
        }
        for (int i = 0; i < heights.length; ++i) {
            final int tileGfxIndex2 = this.tiles[0][i].getIndex() - 1;
            heights[i] = ((tileGfxIndex2 >= 0) ? this.images[tileGfxIndex2].getHeight() : defaultTileHeight);
        }
        // Offsets are running sums with one extra entry for the far edge. Example: widths 16, 16
        // and 32 give 0, 16, 32 and 64, and 64 becomes the pixel width.
        this.columnOffsets = new int[columnCount + 1];
        this.rowOffsets = new int[rowCount + 1];
        this.columnOffsets[0] = 0;
        for (int i = 1; i < this.columnOffsets.length; ++i) {
            this.columnOffsets[i] = this.columnOffsets[i - 1] + widths[i - 1];
        }
        this.rowOffsets[0] = 0;
        for (int i = 1; i < this.rowOffsets.length; ++i) {
            this.rowOffsets[i] = this.rowOffsets[i - 1] + heights[i - 1];
        }
        setPixelSize(this.columnOffsets[this.columnOffsets.length - 1], this.rowOffsets[this.rowOffsets.length - 1]);
        setBounds(0, 0, this.pixelWidth, this.pixelHeight);
    }

    // Splits the painted area into parts where it wraps past the map's right or bottom edge.
    protected void paintClipped(final Graphics g, int x1, int y1, int x2, int y2, int x, int y) {
        // x1 and y1 are the map position to start from, x2 and y2 the size, and x and y the screen
        // position. Example: pixelWidth 100, x1 80 and x2 50 give right 130, so 20 pixels come
        // from offset 80 and the other 30 from offset 0, drawn at x + 20.
        boolean wrapX = false;
        boolean wrapY = false;
        final int left = x1;
        final int top = y1;
        final int right = x1 + x2;
        final int bottom = y1 + y2;
        if (right > this.pixelWidth) {
            wrapX = true;
        }
        if (bottom > this.pixelHeight) {
            wrapY = true;
        }
        if (!wrapX) {
            if (!wrapY) {
                super.paintClipped(g, left, top, x2, y2, x, y);
            }
            else {
                final int firstHeight = this.pixelHeight - top;
                final int secondHeight = y2 - firstHeight;
                final int overflowY = bottom - this.pixelHeight;
                super.paintClipped(g, left, top, x2, firstHeight, x, y);
                super.paintClipped(g, left, 0, x2, secondHeight, x, y + firstHeight);
            }
        }
        else if (!wrapY) {
            final int firstWidth = this.pixelWidth - left;
            final int secondWidth = x2 - firstWidth;
            final int overflowX = right - this.pixelWidth;
            super.paintClipped(g, left, top, firstWidth, y2, x, y);
            super.paintClipped(g, 0, top, secondWidth, y2, x + firstWidth, y);
        }
        else {
            final int firstWidth = this.pixelWidth - left;
            final int secondWidth = x2 - firstWidth;
            final int firstHeight = this.pixelHeight - top;
            final int secondHeight = y2 - firstHeight;
            final int overflowX = right - this.pixelWidth;
            final int overflowY = bottom - this.pixelHeight;
            super.paintClipped(g, left, top, firstWidth, firstHeight, x, y);
            super.paintClipped(g, 0, top, secondWidth, firstHeight, x + firstWidth, y);
            super.paintClipped(g, left, 0, firstWidth, secondHeight, x, y + firstHeight);
            super.paintClipped(g, 0, 0, secondWidth, secondHeight, x + firstWidth, y + firstHeight);
        }
    }

    protected void drawTile(final Graphics g, final int col, final int row, final int x, final int y) {
        final int tileIndex1 = getTileIndex(col, row);
        final int tileIndex2 = tileIndex1 - 1;
        if (tileIndex2 >= 0) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the tile's top-left
            // corner.
            g.drawImage(this.images[tileIndex2], x, y, 20);
        }
    }

    /**
     * Positions outside the grid give 0, the same value an empty tile has, so drawTile needs no
     * separate bounds check.
     */
    public int getTileIndex(final int col, final int row) {
        if (this.isInBounds(col, row)) {
            return getCell(col, row).getIndex();
        }
        return 0;
    }

    private TileRef getCell(final int col, final int row) {
        return this.tiles[col][row];
    }

    private boolean isInBounds(final int col, final int row) {
        return col >= 0 && col < columnCount && row >= 0 && row < rowCount;
    }

    /**
     * index may run from 0 to columnCount; columnCount gives the right edge.
     */
    public int tileToX(final int index) {
        return this.columnOffsets[index];
    }

    public int tileToY(final int index) {
        return this.rowOffsets[index];
    }

    /**
     * Linear search; with offsets 0, 16, 32 and 64, xToTile(40) returns 2, and any offset below 0
     * or at 64 or above returns -1.
     */
    public int xToTile(final int offset) {
        for (int i = 0; i < this.columnOffsets.length - 1; ++i) {
            if (offset >= this.columnOffsets[i] && offset < this.columnOffsets[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    public int yToTile(final int offset) {
        for (int i = 0; i < this.rowOffsets.length - 1; ++i) {
            if (offset >= this.rowOffsets[i] && offset < this.rowOffsets[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    // Wraps each index in a tile reference and transposes the grid.
    public static TileRef[][] toCells(final short[][] idGrid) {
        final int w = idGrid.length;
        final int h = idGrid[0].length;
        // idGrid is read as [row][column] and the result as [column][row]; every row must be at
        // least as long as idGrid[0].
        final TileRef[][] cellGrid = new TileRef[h][w];
        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                final TileRef tile = new TileRef();
                tile.setIndex(idGrid[i][j]);
                cellGrid[j][i] = tile;
            }
        }
        return cellGrid;
    }
}
