package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A tile map layer that can paint itself through an optional ScrollBuffer.
 */
public class TileLayer extends TileMapBase
{

    /**
     * Null means paint draws the tiles directly through the base class; non-null routes painting
     * and invalidation through the buffer.
     */
    private ScrollBuffer buffer;

    public TileLayer(int tileWidth, int tileHeight)
    {
        super(tileWidth, tileHeight);
    }

    public void setTiles(TileSheet tileSheet, short[][] map)
    {
        this.sprites = tileSheet;
        super.cells = map;

        // The first array index is treated as the column count, so map is indexed [x][y]. An empty
        // outer array throws on the next line.
        int numTilesX = super.cells.length;
        int numTilesY = super.cells[0].length;

        setSize(numTilesX, numTilesY);
        // Example: 20 columns of 16-pixel tiles give a pixel width of 320.
        int pixelsX = numTilesX * tileWidth;
        int pixelsY = numTilesY * tileHeight;
        setPixelSize(pixelsX, pixelsY);
        setBounds(0, 0, pixelsX, pixelsY);
    }

    public void setScrollBuffer(ScrollBuffer buffer)
    {
        this.buffer = buffer;
    }

    /**
     * Has no effect when no buffer is set, since direct painting keeps no cached image.
     */
    public void reset()
    {
        if (buffer != null)
            buffer.invalidate();
    }

    public void paint(Graphics g)
    {
        if (buffer != null)
        {
            buffer.render(g, this);
        }
        else
        {
            super.paint(g);
        }
    }

    /**
     * Tests the tile at (<code>tileX</code>, <code>tileY</code>) against a set of flags.
     * <p>
     * Flag <code>1 &lt;&lt; n</code> (for n from 0 to 5) matches when the tile value is n.
     * The first flag set in <code>tile</code> that matches is returned.
     *
     * @param tileX the column index of the tile
     * @param tileY the row index of the tile
     * @param tile the flags to test
     * @return the matching flag, or 0 if none matches
     */

    public int tileBits(int tileX, int tileY, int tile)
    {
        // Flags are tested from bit 0 upward, so when several are set only the lowest matching one
        // is returned. Bits above 32 are ignored.
        int curTile = getCellType(tileX, tileY);

        if ((tile & 1) != 0)
        {
            if (curTile == 0x00)
            {
                return 1;
            }
        }

        if ((tile & 2) != 0)
        {
            if (curTile == 0x01)
            {
                return 2;
            }
        }

        if ((tile & 4) != 0)
        {
            if (curTile == 0x02)
            {
                return 4;
            }
        }

        if ((tile & 8) != 0)
        {
            if (curTile == 0x03)
            {
                return 8;
            }
        }

        if ((tile & 16) != 0)
        {
            if (curTile == 0x04)
            {
                return 16;
            }
        }

        if ((tile & 32) != 0)
        {
            if (curTile == 0x05)
            {
                return 32;
            }
        }

        return 0;
    }


}
