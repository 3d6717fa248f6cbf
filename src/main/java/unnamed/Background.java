/*
 * Parses a binary sprite resource into three tables of shorts and answers lookups into them by
 * index. load reads a header check, then a rectangle table, then per-cell records, then per-frame
 * records, in that fixed order, and truncates every stored int to short; the constructor runs it
 * once. Each cell and frame record keeps its own length and counts in its first slots. The
 * accessors recompute entry offsets from those counts, so they must match the layout load writes.
 * Read errors are passed to Util.printError and not rethrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Background
{
    /**
     * One record per frame: [0] record length, [1] entry count, [2] flag, [3] the value
     * getRotation returns, then the entries from slot 4.
     */
    private short[][] frames;
    private int frameCount;

    /**
     * One variable-length record per cell: [0] length, [1..3] the three section counts, [4..7]
     * four header values, then a section of quads, a second section of quads and a section of
     * pairs.
     */
    private short[][] cells;
    private int cellCount;

    /**
     * Each row holds four values in file order, returned by getTileX, getTileY, getTileWidth and
     * getTileHeight.
     */
    private short[][] rects;
    private int rectCount;

    public Background(CachedAsset resource)
    {
        load(resource);
    }

    void load(CachedAsset resource)
    {
        try
        {
            DataInputStream stream = null;
            try
            {
                byte[] buffer = resource.getData();
                stream = new DataInputStream(new ByteArrayInputStream(buffer));

                // The stream must begin with this fixed int and then the two bytes checked below;
                // any mismatch throws before any table field is assigned.
                if (stream.readInt() != 0x53505258)
                    throw new Exception("invalid SpriteX format\n");

                if (stream.readByte() != 0x21)
                    throw new Exception("version no matching\n");
                if (stream.readByte() != 1)
                    throw new Exception("byte sequence error\n");

                rectCount = stream.readInt();
                rects = new short[rectCount][4];

                for (int i = 0; i < rectCount; i++)
                {
                    rects[i][0] = (short) (stream.readInt());
                    rects[i][1] = (short) (stream.readInt());
                    rects[i][2] = (short) (stream.readInt());
                    rects[i][3] = (short) (stream.readInt());
                }

                cellCount = stream.readInt();
                cells = new short[cellCount][];
                for (int i = 0; i < cellCount; i++)
                {
                    // These locals shadow the frameCount field only inside this loop body.
                    int frameCount = stream.readInt();
                    int collisionCount = stream.readInt();
                    int pointCount = stream.readInt();

                    // The header takes 8 shorts, each quad four and each pair two: counts 2, 1 and
                    // 3 give 8 + 8 + 4 + 6 = 26 slots.
                    int entryCount = 8 + (frameCount << 2) + (collisionCount << 2) + (pointCount << 1);
                    cells[i] = new short[entryCount];

                    cells[i][0] = (short) entryCount;
                    cells[i][1] = (short) frameCount;
                    cells[i][2] = (short) collisionCount;
                    cells[i][3] = (short) pointCount;
                    cells[i][4] = (short) stream.readInt();
                    cells[i][5] = (short) stream.readInt();
                    cells[i][6] = (short) stream.readInt();
                    cells[i][7] = (short) stream.readInt();

                    // index walks the three sections in order, so the accessors find the second
                    // section after 4 * cells[i][1] slots and the pairs after both quad sections.
                    int index = 8;

                    for (int j = 0; j < frameCount; j++)
                    {
                        cells[i][0 + index] = (short) (stream.readInt());
                        cells[i][1 + index] = (short) (stream.readInt());
                        cells[i][2 + index] = (short) (stream.readInt());
                        cells[i][3 + index] = (short) (stream.readInt());
                        index += 4;
                    }
                    for (int j = 0; j < collisionCount; j++)
                    {
                        cells[i][0 + index] = (short) (stream.readInt());
                        cells[i][1 + index] = (short) (stream.readInt());
                        cells[i][2 + index] = (short) (stream.readInt());
                        cells[i][3 + index] = (short) (stream.readInt());
                        index += 4;
                    }
                    for (int j = 0; j < pointCount; j++)
                    {
                        cells[i][0 + index] = (short) (stream.readInt());
                        cells[i][1 + index] = (short) (stream.readInt());
                        index += 2;
                    }
                }

                // This assigns the field, since the loop local of the same name is out of scope
                // here.
                frameCount = stream.readInt();
                frames = new short[frameCount][];
                for (int i = 0; i < frameCount; i++)
                {
                    // Shadows the rectCount field inside this loop only.
                    int rectCount = stream.readInt();
                    byte grpFlag = stream.readByte();

                    int len;
                    // A flag of 1 stores two values per entry and any other value one: 3 entries
                    // give length 10 or 7.
                    if (grpFlag == 1)
                        len = 4 + (rectCount << 1);
                    else
                        len = 4 + rectCount;

                    frames[i] = new short[len];

                    frames[i][0] = (short) len;
                    frames[i][1] = (short) rectCount;
                    frames[i][2] = grpFlag;
                    frames[i][3] = (short) stream.readInt();

                    int index = 4;
                    if (grpFlag == 1)
                    {
                        for (int j = 0; j < rectCount; j++)
                        {
                            frames[i][index] = (short) stream.readInt();
                            frames[i][index + 1] = (short) stream.readInt();
                            index += 2;
                        }
                    }
                    else
                    {
                        for (int j = 0; j < rectCount; j++)
                        {
                            frames[i][index] = (short) stream.readInt();
                            index++;
                        }
                    }
                }
            }
            finally
            {
                // Runs on success and when a check throws, so the stream is closed before the
                // catch below reports the error.
                if (stream != null)
                {
                    stream.close();
                    stream = null;
                }
            }
        }
        catch (Exception e)
        {
            // The error is logged and swallowed, so tables not yet reached keep their previous
            // values (null on the first load).
            Util.printError(e);
        }
    }

    /**
     * Collects getRotation for every frame in order; the result has getColumnCount entries.
     */
    int[] getRotations()
    {
        int size = getColumnCount();
        int[] buffer = new int[size];
        for (int i = 0; i < size; i++)
        {
            buffer[i] = getRotation(i);
        }
        return buffer;
    }

    int getColumnCount()
    {
        return frameCount;
    }

    int getRowSize(int index)
    {
        return frames[index][1];
    }

    int getRotation(int index)
    {
        return frames[index][3];
    }

    boolean isFrameWide(int patIdx)
    {
        if (frames[patIdx][2] == 1)
            return true;
        return false;
    }

    /**
     * tick must be below getRowSize(index) and selects an entry past the 4-slot header; wide
     * frames store pairs and this returns the first of the pair, so tick 3 reads slot 10 when wide
     * and slot 7 otherwise.
     */
    public int getCellIndex(int index, int tick)
    {
        if (isFrameWide(index))
            return frames[index][4 + (tick << 1)];
        return frames[index][4 + tick];
    }

    int getTileX(int index)
    {
        return rects[index][0];
    }

    int getTileY(int index)
    {
        return rects[index][1];
    }

    int getTileWidth(int index)
    {
        return rects[index][2];
    }

    int getTileHeight(int index)
    {
        return rects[index][3];
    }

    /**
     * Returns the size of the cell's first quad section, the count the offset accessors below skip
     * over.
     */
    int getCellCount(int index)
    {
        return cells[index][1];
    }

    /**
     * index must be below getCellCount(col); this accessor and the next three read slots 0 to 3 of
     * the index-th quad, starting at slot 8.
     */
    int getCellTile(int col, int index)
    {
        return cells[col][8 + (index << 2)];
    }

    int getCellX(int col, int index)
    {
        return cells[col][8 + (index << 2) + 1];
    }

    int getCellY(int col, int index)
    {
        return cells[col][8 + (index << 2) + 2];
    }

    int getCellTransform(int col, int index)
    {
        return cells[col][8 + (index << 2) + 3];
    }

    /**
     * Skips the header and both quad sections: with 2 and 1 quads, index 1 reads slots 22 and 23.
     */
    public IntPoint getCellPoint(int row, int index)
    {
        int target = 8 + (getCellCount(row) << 2) + (getCollisionCount(row) << 2) + (index << 1);

        short x = cells[row][target];
        short y = cells[row][target + 1];
        return new IntPoint(x, y);
    }

    int getCollisionCount(int index)
    {
        return cells[index][2];
    }

    /**
     * The first argument selects the cell and the second the quad within the second section,
     * counted by getCollisionCount; getFrameBlockX and the rest take them in the same order under
     * swapped names.
     */
    public Rect getFrameRect(int row, int col)
    {
        int x = getFrameBlockX(row, col);
        int y = getFrameBlockY(row, col);
        int w = getFrameBlockW(row, col);
        int h = getFrameBlockH(row, col);
        return new Rect(x, y, w, h);
    }

    /**
     * The offset skips the header and the first section: with 2 quads there, row 0 reads slot 16.
     */
    int getFrameBlockX(int col, int row)
    {
        int target = 8 + (getCellCount(col) << 2) + (row << 2);
        return cells[col][target];
    }

    int getFrameBlockY(int col, int row)
    {
        int target = 8 + (getCellCount(col) << 2) + (row << 2) + 1;
        return cells[col][target];
    }

    int getFrameBlockW(int col, int row)
    {
        int target = 8 + (getCellCount(col) << 2) + (row << 2) + 2;
        return cells[col][target];
    }

    int getFrameBlockH(int col, int row)
    {
        int target = 8 + (getCellCount(col) << 2) + (row << 2) + 3;
        return cells[col][target];
    }

    /**
     * Header slots 4 to 7 are read back as top, bottom, left and right.
     */
    public int getOriginY(int cellIndex)
    {
        return cells[cellIndex][4];
    }

    public int getCellBottom(int cellIndex)
    {
        return cells[cellIndex][5];
    }

    public int getOriginX(int cellIndex)
    {
        return cells[cellIndex][6];
    }

    public int getCellRight(int cellIndex)
    {
        return cells[cellIndex][7];
    }
    
    /**
     * Width and height are differences of header slots: left -5, right 15, top -10 and bottom 20
     * give getCellRect (-5, -10, 20, 30).
     */
    public int getSpanWidth(int cellIndex)
    {
        return getCellRight(cellIndex) - getOriginX(cellIndex);
    }
    
    public int getSpanHeight(int cellIndex)
    {
        return getCellBottom(cellIndex) - getOriginY(cellIndex);
    }
    
    public Rect getCellRect(int cellIndex)
    {
        int left = getOriginX(cellIndex);
        int top = getOriginY(cellIndex);
        int width = getSpanWidth(cellIndex);
        int height = getSpanHeight(cellIndex);
        return new Rect(left,top,width,height);
    }
}
