/*
 * Loads game resources either as separate class-path files or from one archive file with an index.
 * In archive mode each load opens the archive, reads the index only the first time, and skips
 * forward to the wanted entries by their stored offsets. It rebuilds WAV, MIDI and PNG data by
 * writing back the headers the archive leaves out, then closes the stream in a finally block.
 * Entries are found by binary search on the String.hashCode of the name, so entryHashes must be
 * sorted ascending. Failures are printed and yield null instead of an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {
    private static final byte[] PNG_SIGNATURE = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
    private static final byte[] IHDR_PREFIX = new byte[] { 0, 0, 0, 13, 73, 72, 68, 82 };
    private static final byte[] IEND_CHUNK = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
    private static final byte[] IHDR_TYPE = "IHDR".getBytes();
    private static final byte[] PLTE_TYPE = "PLTE".getBytes();
    private static final byte[] TRNS_TYPE = "tRNS".getBytes();
    private static final byte[] IDAT_TYPE = "IDAT".getBytes();
    private static final byte[] RIFF_TAG = new byte[] { 82, 73, 70, 70 };
    private static final byte[] WAVE_TAG = new byte[] { 87, 65, 86, 69 };
    private static final byte[] FMT_TAG  = new byte[] { 102, 109, 116, 32 };
    private static final byte[] MTHD_TAG = new byte[] { 77, 84, 104, 100 };
    private static final byte[] MIDI_HEADER_SIZE = new byte[] { 0, 0, 0, 6 };
    
    private int entryCount;
    private int[] entryHashes;
    private int[] entrySizes;
    private int[] entryParams;
    private int[] entryOffsets;
    private byte[] entryTypes;
    
    private boolean indexLoaded;
    private DataInputStream input;
    private boolean archived;
    private String resourcePath;
    private static boolean forceArchive;

    /**
     * forceArchive overrides the argument. Example: basePath "/data" in archive mode gives
     * resourcePath "/data.xdf"; a null or empty basePath gives ".xdf" or "".
     */
    public ResourceLoader(String basePath, boolean archived) {
        if (isForceArchive()) {
            archived = true;
        }
        StringBuffer sb = new StringBuffer();
        if (basePath != null && basePath.length() != 0) {
            sb.append(basePath);
        }
        if (archived) {
            sb.append(".xdf");
        }
        resourcePath = sb.toString();
        this.archived = archived;
    }

    /**
     * The archive is closed in finally even when openArchive or the read throws. Any exception is
     * printed and null is returned, as it also is for a name missing from the index.
     */
    public CachedAsset loadResource(String resource) {
        CachedAsset result = null;
        try {
            if (isArchived()) {
                try {
                    if (openArchive()) {
                        result = loadFromArchive(resource);
                    }
                } finally {
                    closeArchive();
                }
            } else {
                result = loadDirect(resolvePath(resource));
            }
        } catch (Exception ex) {
            Util.printError(ex);
        }
        return result;
    }

    /**
     * Any failure yields null rather than a partial array. In archive mode, names not in the index
     * leave null slots in the returned array.
     */
    public CachedAsset[] loadResources(String[] resources) {
        CachedAsset[] result = null;
        try {
            if (isArchived()) {
                try {
                    if (openArchive()) {
                        result = loadFromArchiveAll(resources);
                    }
                } finally {
                    closeArchive();
                }
            } else {
                int len = resources.length;
                String[] resolved = new String[len];
                for (int i = 0; i < len; i++) {
                    resolved[i] = resolvePath(resources[i]);
                }
                result = loadDirectAll(resolved);
            }
        } catch (Exception ex) {
            Util.printError(ex);
        }
        return result;
    }

    private boolean isArchived() {
        return archived;
    }

    private boolean openArchive() throws IOException {
        // Each call opens a fresh stream, so reading starts at the beginning of the resource.
        input = new DataInputStream(new Object().getClass().getResourceAsStream(resourcePath));
        // On the first open the stream ends just after the index, which is taken as entry 0's
        // start. Later opens skip entryOffsets[0] bytes to reach the same point, because
        // skipEntries measures from there.
        if (!isIndexLoaded()) {
            // A bad header leaves indexLoaded false, so the next load tries to read the index
            // again.
            indexLoaded = readIndex();
            return indexLoaded;
        }
        input.skipBytes(entryOffsets[0]);
        return true;
    }

    private void closeArchive() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
    }

    /**
     * Expected header: a UTF string "XDF", an int 256, the entry count and one further int that is
     * read and dropped. Each entry then has a hash, a size, an offset and a type byte. entryParams
     * is not read here and stays 0 for every entry.
     */
    private boolean readIndex() throws IOException {
        String type = input.readUTF();
        if (!type.equals("XDF")) {
            return false;
        }
        int format = input.readInt();
        if (format != 256) {
            return false;
        }
        entryCount = input.readInt();
        input.readInt();
        entryHashes = new int[entryCount];
        entrySizes = new int[entryCount];
        entryParams = new int[entryCount];
        entryOffsets = new int[entryCount];
        entryTypes = new byte[entryCount];
        int i = 0;
        while (i < entryCount) {
            entryHashes[i] = input.readInt();
            entrySizes[i] = input.readInt();
            entryOffsets[i] = input.readInt();
            entryTypes[i] = input.readByte();
            i++;
        }
        return true;
    }

    private boolean isIndexLoaded() {
        return indexLoaded;
    }

    private CachedAsset loadFromArchive(String name) throws IOException {
        CachedAsset result = null;
        // A result of -1 from findEntry is treated as not found. Otherwise the stream is skipped
        // from entry 0, relying on openArchive leaving it there.
        int entry = findEntry(hashName(name));
        if (entry != -1) {
            skipEntries(0, entry);
            byte[] data = readEntry(entry);
            result = new CachedAsset(data, entryTypes[entry], entryParams[entry]);
        }
        return result;
    }

    private CachedAsset[] loadFromArchiveAll(String[] names) throws IOException {
        int count = names.length;
        CachedAsset[] result = new CachedAsset[count];
        // Each row holds the caller's position and the found entry index, so sorting on column 1
        // lets the stream move forward only.
        int[][] pairs = new int[count][2];
        int i = 0;
        while (i < count) {
            int hash = hashName(names[i]);
            pairs[i][1] = findEntry(hash);
            pairs[i][0] = i;
            i++;
        }
        // Unfound names (-1) sort first and are passed over. Example: found indices 5, 2, -1 give
        // -1, 2, 5; skip 0 to 2, read 2, skip 3 to 5, read 5. A name asked for again gets the
        // asset just read for it.
        Util.sortRowsByColumn(pairs, 1, true);
        i = 0;
        while (i < count) {
            if (i > 0 && pairs[i][1] != -1 && pairs[i][1] == pairs[i - 1][1]) {
                result[pairs[i][0]] = result[pairs[i - 1][0]];
            } else if (pairs[i][1] != -1) {
                // After entry k is read the stream sits at k + 1, so the skip starts there. The
                // first row, or a row after unfound names, starts from 0.
                int prevIndex = i == 0 ? 0 : pairs[i - 1][1] + 1;
                int curIndex = pairs[i][1];
                skipEntries(prevIndex, curIndex);
                byte[] data = readEntry(curIndex);
                CachedAsset asset = new CachedAsset(data, entryTypes[curIndex], entryParams[curIndex]);
                result[pairs[i][0]] = asset;
            }
            i++;
        }
        return result;
    }

    public static int hashName(String name) {
        return name.hashCode();
    }

    private int findEntry(int hash) {
        return Util.binarySearch(entryHashes, hash);
    }

    /**
     * Negative indices clamp to 0, and a backward or zero range skips nothing.
     */
    private void skipEntries(int from, int to) throws IOException {
        if (from < 0) {
            from = 0;
        }
        if (to < 0) {
            to = 0;
        }
        if (to > from) {
            int skip = entryOffsets[to] - entryOffsets[from];
            input.skipBytes(skip);
        }
    }

    /**
     * entrySizes holds the size of the rebuilt file with its headers included, so the builders
     * fill dest exactly. Type codes 1, 2 and 3 match detectType's .wav, .mid and .png; any other
     * type is copied as stored.
     */
    private byte[] readEntry(int index) throws IOException {
        byte[] result = null;
        if (index >= 0) {
            int size = entrySizes[index];
            byte type = entryTypes[index];
            result = new byte[size];
            switch (type) {
                case 1:
                    buildWav(input, result);
                    break;
                case 2:
                    buildMidi(input, result);
                    break;
                case 3:
                    buildPng(input, result);
                    break;
                default:
                    readRaw(input, result);
            }
        }
        return result;
    }

    /**
     * Stored form: a short IDAT chunk count, then a flag byte whose bit 0 marks a PLTE chunk and
     * bit 1 a tRNS chunk, then the IHDR bytes, then each further chunk as a length followed by its
     * bytes. The IHDR length is always 13 and is not stored. Each chunk is rebuilt as length, type
     * name, then length + 4 bytes from the stream, the extra 4 being the chunk CRC. Example: the
     * IHDR length goes at 8 and its type at 12, and its 17 bytes fill 16 to 32, so the next chunk
     * starts at 33.
     */
    private void buildPng(DataInputStream in, byte[] dest) throws IOException {
        int pos = 0;
        int chunkCount = in.readShort();
        byte flags = in.readByte();
        int flag0 = flags & 255;
        boolean hasPLTE = (flag0 & 1) != 0;
        boolean hasTRNS = (flag0 & 2) != 0;
        int n = 0;
        int off = pos;
        byte[] sub = PNG_SIGNATURE;
        writeBytes(dest, off, sub);
        off += sub.length;
        n = 13;
        writeInt(dest, off, n);
        off += 4;
        writeBytes(dest, off, IHDR_TYPE);
        in.readFully(dest, off += 4, (n += 4));
        off += n;
        if (hasPLTE) {
            n = in.readInt();
            writeInt(dest, off, n);
            writeBytes(dest, off += 4, PLTE_TYPE);
            in.readFully(dest, off += 4, (n += 4));
            off += n;
        }
        if (hasTRNS) {
            n = in.readInt();
            writeInt(dest, off, n);
            writeBytes(dest, off += 4, TRNS_TYPE);
            in.readFully(dest, off += 4, (n += 4));
            off += n;
        }
        int i = 0;
        while (i < chunkCount) {
            n = in.readInt();
            writeInt(dest, off, n);
            writeBytes(dest, off += 4, IDAT_TYPE);
            in.readFully(dest, off += 4, (n += 4));
            off += n;
            ++i;
        }
        // dest must have room left for the whole closing chunk after the last IDAT.
        writeBytes(dest, off, IEND_CHUNK);
    }

    /**
     * Example: a 44-byte dest gets size 36 at offset 4, and the stream supplies 28 bytes from
     * offset 16 on.
     */
    private void buildWav(DataInputStream in, byte[] dest) throws IOException {
        int size = dest.length;
        writeBytes(dest, 0, RIFF_TAG);
        writeInt(dest, 4, size -= 8);
        writeBytes(dest, 8, WAVE_TAG);
        writeBytes(dest, 12, FMT_TAG);
        in.readFully(dest, 16, size -= 8);
    }

    private void buildMidi(DataInputStream in, byte[] dest) throws IOException {
        // Only the first 8 bytes are rebuilt; the stream supplies the rest.
        int size = dest.length;
        writeBytes(dest, 0, MTHD_TAG);
        writeBytes(dest, 4, MIDI_HEADER_SIZE);
        in.readFully(dest, 8, size -= 8);
    }

    private void readRaw(DataInputStream in, byte[] dest) throws IOException {
        in.readFully(dest);
    }

    private void writeInt(byte[] dest, int offset, int value) {
        // Big-endian order: 13 becomes 0, 0, 0, 13.
        dest[offset] = (byte)(value >>> 24 & 255);
        dest[offset + 1] = (byte)(value >>> 16 & 255);
        dest[offset + 2] = (byte)(value >>> 8 & 255);
        dest[offset + 3] = (byte)(value & 255);
    }

    private void writeBytes(byte[] dest, int offset, byte[] src) {
        System.arraycopy(src, 0, dest, offset, src.length);
    }

    public static CachedAsset loadDirect(String path) throws IOException {
        // The resource is read to its end, whatever available() reports. Direct loads always carry
        // params 0.
        DataInputStream stream = new DataInputStream(new Object().getClass().getResourceAsStream(path));
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            data = bytes.toByteArray();
        } finally {
            stream.close();
        }
        return new CachedAsset(data, ResourceLoader.detectType(path), 0);
    }

    private CachedAsset[] loadDirectAll(String[] paths) throws IOException {
        // Stops at the first failing path. The exception reaches loadResources, which then returns
        // null.
        int count = paths.length;
        CachedAsset[] result = new CachedAsset[count];
        int i = 0;
        while (i < count) {
            result[i] = ResourceLoader.loadDirect(paths[i]);
            ++i;
        }
        return result;
    }

    private String resolvePath(String relative) {
        // Adds a separator unless the name already starts with '/': resourcePath "/res" and
        // "a.png" give "/res/a.png". An empty name throws on charAt(0).
        StringBuffer sb = new StringBuffer(resourcePath);
        char first = relative.charAt(0);
        if (first != '/') {
            sb.append('/');
        }
        sb.append(relative);
        return sb.toString();
    }

    public static byte detectType(String path) {
        int type;
        // Matching is case-sensitive, so ".PNG" yields 0. Both JPEG suffixes map to 4.
        if (path.endsWith(".wav")) {
            type = 1;
        } else if (path.endsWith(".mid")) {
            type = 2;
        } else if (path.endsWith(".png")) {
            type = 3;
        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            type = 4;
        } else if (path.endsWith(".gif")) {
            type = 5;
        } else if (path.endsWith(".bmp")) {
            type = 6;
        } else if (path.endsWith(".xdf")) {
            type = 80;
        } else if (path.endsWith(".lst")) {
            type = 81;
        } else {
            type = 0;
        }
        return (byte)type;
    }

    public static void setForceArchive(boolean flag) {
        // Affects only loaders constructed afterward, because the constructor reads it once.
        forceArchive = flag;
    }

    public static boolean isForceArchive() {
        return forceArchive;
    }
}
