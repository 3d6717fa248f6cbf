package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Cached resource entry holding raw file data.
 */
public class CachedAsset {

    /** Raw file data. */
    private byte[] data;

    /** Memory size in bytes. */
    private int memSize;

    /** Reference count. */
    private short refCount;

    /**
     * type is accepted but not stored. The reference count starts at zero.
     */
    CachedAsset(byte[] data, byte type, int memSize) {
        this.data = data;
        this.memSize = memSize;
        this.refCount = 0;
    }

    /**
     * Decode errors are only logged, and null is returned, so callers must check the result.
     */
    public Image createImage() {

        Image img = null;
        DataInputStream input;

        try {
            // Wrap the raw data as an input stream for image decoding
            input = new DataInputStream(new ByteArrayInputStream(data));
            img = Image.createImage(input);
            input.close();
            input = null;
        } catch (Exception e) {
            Util.printError(e);
        }

        return img;
    }

    /**
     * The data is always played as MIDI. On failure it returns null after logging.
     */
    public Player createPlayer() {

        Player player = null;
        DataInputStream input;

        try {
            // Wrap raw MIDI data as an input stream for player creation
            input = new DataInputStream(new ByteArrayInputStream(data));
            player = Manager.createPlayer(input, "audio/midi");
            input.close();
            input = null;
        } catch (Exception e) {
            Util.printError(e);
        }

        return player;
    }

    public byte[] getData() {
        return this.data;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        sb.append("refCount=");
        sb.append(this.refCount);
        sb.append(", ");
        sb.append("buffer=");
        // Appending the array prints its identity, not its contents.
        sb.append(this.data);
        sb.append(", ");
        sb.append("memSize=");
        sb.append(this.memSize);
        sb.append(']');
        return sb.toString();
    }

}
