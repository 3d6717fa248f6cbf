/*
 * Reads one stage record from a DataInputStream into public fields, in the order the fields are
 * declared, so the order of reads in load must match the data layout exactly. Shorts and ints are
 * read big-endian, as DataInputStream defines, and a stream that ends too early throws
 * EOFException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class StageData {
    public short id;
    public short levelType;
    public short[] tileIndices;
    public short startX;
    public short signalFrame;
    public short hitFrame;
    public short enemyCount;
    public short itemCount;
    public short npcCount;
    public short trapCount;
    public short scrollSpeed;
    public short timeLimit;
    public short patrolSpeed;
    public short musicId;
    public short countTicks;
    public short waitTicks;
    public short difficulty;
    public short spawnX;
    public short spawnY;
    public short flags;
    public int seed;
    public short layerCount;
    public short segmentCount;
    public short[] segmentLengths;
    public int[][] segmentData;
    public short[] segmentFlags;
    public short reserved0;
    public short reserved1;
    public short reserved2;
    public short[] segmentExtras;

    public void load(DataInputStream input) throws IOException {
        id = input.readShort();
        levelType = input.readShort();

        // Each tile index is stored one-based and kept zero-based, so a stored 1 becomes 0 and a
        // stored 0 becomes -1. The same shift applies to startX, signalFrame and hitFrame below.
        short tileIndexCount = input.readShort();
        tileIndices = new short[tileIndexCount];
        for (int i = 0; i < tileIndices.length; i++) {
            tileIndices[i] = (short) (input.readShort() - 1);
        }

        startX = (short) (input.readShort() - 1);
        signalFrame = (short) (input.readShort() - 1);
        hitFrame = (short) (input.readShort() - 1);

        enemyCount = input.readShort();
        itemCount = input.readShort();
        npcCount = input.readShort();
        trapCount = input.readShort();

        scrollSpeed = input.readShort();
        timeLimit = input.readShort();

        patrolSpeed = input.readShort();
        musicId = input.readShort();
        countTicks = input.readShort();
        waitTicks = input.readShort();

        difficulty = input.readShort();
        spawnX = input.readShort();
        spawnY = input.readShort();
        flags = input.readShort();

        // The seed is the only four-byte scalar; every other scalar field takes two bytes.
        seed = input.readInt();

        layerCount = input.readShort();
        segmentCount = input.readShort();

        // For each segment, the data holds a length, then that many ints, then a flag short. A
        // negative count or length throws NegativeArraySizeException.
        segmentLengths = new short[segmentCount];
        segmentData = new int[segmentCount][];
        segmentFlags = new short[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            segmentLengths[i] = input.readShort();
            segmentData[i] = new int[segmentLengths[i]];
            for (int j = 0; j < segmentLengths[i]; j++) {
                segmentData[i][j] = input.readInt();
            }
            segmentFlags[i] = input.readShort();
        }

        reserved0 = input.readShort();
        reserved1 = input.readShort();
        reserved2 = input.readShort();

        // One extra short per segment follows the three reserved shorts, so this array has the
        // same size as segmentCount.
        segmentExtras = new short[segmentCount];
        for (int i = 0; i < segmentExtras.length; i++) {
            segmentExtras[i] = input.readShort();
        }
    }
}
