/*
 * Holds an id and a list of values with integer weights read from a stream, and picks an index at
 * random according to the weights.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class WeightedTable {
    public int id;
    public short count;
    public int[] values;
    public short[] weights;

    /**
     * Reads the id, then the count, then that many pairs of an int value and a short weight.
     */
    public void load(DataInputStream dis) throws IOException {
        id = dis.readInt();
        count = dis.readShort();
        values = new int[count];
        weights = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = dis.readInt();
            weights[i] = dis.readShort();
        }
    }


    /**
     * Returns the first index whose running weight total reaches r; weights 30, 50, 20 with r = 45
     * give index 1. Returns -1 when count is 0 or r exceeds the total.
     */
    public int pickIndex() {
        int result = -1;
        if (count > 0) {
            int r = Util.randomRange(1, 101);
            int index = 0;
            int acc = 0;
            while (index < count) {
                acc += weights[index];
                if (r <= acc) {
                    return index;
                }
                index++;
            }
            return result;
        }
        return result;
    }


    public boolean isValidIndex(int i) {
        if ((i < 0) || (i >= count)) {
            return false;
        }
        return true;
    }


    public int getValue(int i) {
        return values[i];
    }


}
