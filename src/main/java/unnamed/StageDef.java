package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy type record. behaviour is 1 melee, 2 follow or 3 hang and drop, size is the size, frame
 * the collision frame, links the sprite column of each animation state, and the frame numbers
 * below are the frames on which the enemy hits, fires and aims.
 */
public class StageDef {
    public short id;
    public short behaviour;
    public short size;
    public short frame;
    public short[] links;
    public short hitFrame;
    public short damage;
    public short actionFrame;
    public short rangeStart;
    public short rangeEnd;

    /**
     * Format: short id, behaviour, size, frame, short count, count shorts of links, then short hitFrame,
     * damage, actionFrame, rangeStart, rangeEnd.
     */
    public void load(DataInputStream stream) throws IOException {
        id = stream.readShort();
        behaviour = stream.readShort();
        size = stream.readShort();
        frame = stream.readShort();
        short count = stream.readShort();
        links = new short[count];
        for (int i = 0; i < count; i++) {
            links[i] = stream.readShort();
        }
        hitFrame = stream.readShort();
        damage = stream.readShort();
        actionFrame = stream.readShort();
        rangeStart = stream.readShort();
        rangeEnd = stream.readShort();
    }
}
