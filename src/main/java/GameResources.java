/*
 * Loads and serves the game's packaged resources and shared helpers: a pack file is read into
 * memory and unscrambled, named entries are found by the hash of their path, and bytes are pulled
 * from the open entry through the read methods. loadResources runs the startup sequence, filling
 * GameState tables, the sine and cosine tables, the character map, the bitmap font, the localized
 * texts and the image list, and calls advanceProgress between steps so the loading bar repaints.
 * Calls must go openPack, then openEntry, then reads, because all of them share one static cursor
 * (entries, packData, currentEntry, readOffset, remaining), so only one pack and one entry are
 * open at a time. The same class also draws text, numbers and loading bars, keeps the 20-byte save
 * record in a RecordStore, sorts key/value arrays and recolors RGB triples through HSV, rewriting
 * the checksum after the recolored bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * All members are static, so every caller shares the same open pack, font, texts and loading
 * state.
 */
public final class GameResources {

    private static Random random;

    /**
     * One row per pack entry: [0] is the String.hashCode of the entry path, [1] its byte offset in
     * packData, [2] its length in bytes.
     */
    public static int[][] entries;

    public static byte[] packData;

    /**
     * 0 keeps the whole pack in packData; 1 keeps only the entry table and reads each entry from
     * its own resource stream.
     */
    private static int packMode;

    private static InputStream stream = null;

    /**
     * -1 means no entry is open, and readByte, readBytes and getRemaining then throw
     * NullPointerException.
     */
    private static int currentEntry = -1;

    private static int readOffset;

    private static int remaining;

    private static int entryCount;

    /**
     * 720 entries, one per half degree; see sin(int, int) for indexing.
     */
    public static int[] sinTable;

    public static int[] cosTable;

    private static Image[] glyphImages;

    /**
     * Rows are per glyph: [0] x offset, [1] y offset, [2] width (also the advance in proportional
     * mode), [3] height.
     */
    private static byte[][] glyphMetrics;

    /**
     * Maps a byte code from a text string to a glyph index; codes not listed in the pack's
     * character list map to glyph 0.
     */
    private static byte[] charMap;

    /**
     * Indexed as texts[file][string], where file is the position in TEXT_FILES; file 9 string 0 is
     * reused as a scratch buffer by drawNumber, numberWidth and charDraw.
     */
    private static byte[][][] texts;

    private static int glyphAdvance;

    private static int fontHeight;

    public static int loadingProgress;

    private static int barX;

    private static int barY;

    private static int barWidth;

    private static int barHeight;

    private static int segmentWidth;

    private static int segmentHeight;

    /**
     * 0 means not loading, -1 loading with nothing drawn, 1 a thin strip at the screen bottom, 2
     * the full-screen segmented bar.
     */
    private static int loadingMode;

    private static int[] colorBuffer = new int[3];

    private static int lastTick;

    /**
     * Character count last written into the scratch string, read back by charWidth.
     */
    private static int lastNumberLength;

    /**
     * The order here fixes the file index used everywhere else, for example 2 for global.txt and 9
     * for num_buff.txt.
     */
    private static final String[] TEXT_FILES = {
        "about.txt", "game_menu.txt", "global.txt", "help.txt", "main_menu.txt", "options.txt", "tournament.txt",
        "language.txt", "carname.txt", "num_buff.txt", "level_names.txt", "end_win.txt", "end_lose.txt", "demo_message.txt"
    };

    /**
     * Gap sequence for sortPairs, filled by buildGaps on each call.
     */
    public static int[] shellGaps = new int[40];

    public static void openPack(String filename) {
        openPack(filename, 0);
    }

    /**
     * Header is one key-length byte, a big-endian total size and a big-endian entry count, then 12
     * table bytes per entry, then the data region. Resets entryCount and currentEntry first so a
     * failed open leaves no entry selected.
     */
    private static void openPack(String filename, int mode) {
        int i = 0;
        entryCount = 0;
        packMode = mode;
        currentEntry = -1;
        int j = 0;
        byte[] keyBytes = null;
        try {
            // Absolute paths such as "/global_data.dat" are resolved from the root of the
            // application's resources.
            stream = new Object().getClass().getResourceAsStream(filename);
            int keyLen = stream.read();
            int dataSize = (stream.read() << 24) | (stream.read() << 16) | (stream.read() << 8) | stream.read();
            entryCount = (stream.read() << 24) | (stream.read() << 16) | (stream.read() << 8) | stream.read();
            entries = new int[entryCount][3];
            keyBytes = new byte[entryCount * 12];
            stream.read(keyBytes);
            if (packMode == 1) {
                stream.close();
                stream = null;
                System.gc();
                return;
            }
            System.gc();
            // Data region size plus keyLen trailing bytes; for example dataSize 1000, 10 entries
            // and keyLen 4 give 1000 - 120 - 8 + 4 = 876 bytes.
            packData = new byte[(dataSize - (entryCount * 12) - 8) + keyLen];
            stream.read(packData);
            stream.close();
            stream = null;
            System.gc();
            // The checksum is taken over the bytes exactly as read, before the subtraction loop
            // below changes them, and its low byte seeds the table unscrambling.
            int seed = crc32(packData, 0, packData.length);
            // Decrypt data portion with simple byte subtraction
            for (i = 0; i < packData.length - keyLen; i++) {
                // Only the low byte of dataSize matters here; the last keyLen bytes are left
                // unchanged.
                packData[i] -= dataSize;
            }
            // Decrypt entry table bytes
            for (i = 0; i < keyBytes.length; i++) {
                // Each table byte loses a value one lower than the byte before it: the first loses
                // seed, the second seed - 1, and so on.
                keyBytes[i] -= seed--;
            }
            // Parse entry table: each entry is 3 big-endian ints (hash, offset, size)
            for (i = 0; i < entryCount; i++) {
                entries[i][0] = ((keyBytes[j++] & 0xFF) << 24) | ((keyBytes[j++] & 0xFF) << 16) | ((keyBytes[j++] & 0xFF) << 8) | (keyBytes[j++] & 0xFF);
                entries[i][1] = ((keyBytes[j++] & 0xFF) << 24) | ((keyBytes[j++] & 0xFF) << 16) | ((keyBytes[j++] & 0xFF) << 8) | (keyBytes[j++] & 0xFF);
                entries[i][2] = ((keyBytes[j++] & 0xFF) << 24) | ((keyBytes[j++] & 0xFF) << 16) | ((keyBytes[j++] & 0xFF) << 8) | (keyBytes[j++] & 0xFF);
            }
            System.gc();
        } catch (Exception e) {
            // Every failure, including a missing resource whose null stream fails on read, comes
            // out as NullPointerException, which callers such as loadBuildConfig catch to mean the
            // pack is absent.
            throw new NullPointerException();
        }
    }

    /**
     * Linear search over the table; a hash match sets readOffset and remaining to the entry's
     * offset and size. Two paths with equal hashes both resolve to the first matching row.
     */
    public static void openEntry(String filename) {
        boolean found = false;
        int hash = filename.hashCode();
        currentEntry = -1;
        readOffset = 0;
        remaining = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i][0] == hash) {
                found = true;
                currentEntry = i;
                readOffset = entries[currentEntry][1];
                remaining = entries[currentEntry][2];
                break;
            }
        }
        // In streaming mode a hash miss is not an error: the named resource is opened directly,
        // though remaining then stays 0 and reads return nothing.
        if (packMode == 1) {
            found = true;
            try {
                if (stream != null) {
                    stream.close();
                }
                stream = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            stream = new Object().getClass().getResourceAsStream(filename);
        }
        if (!found) {
            throw new NullPointerException();
        }
    }

    /**
     * Returns 0-255, or 0 once the entry is used up, so a stored zero and the end look the same;
     * callers bound their loops with getRemaining or a length read from the data.
     */
    public static int readByte() {
        if (currentEntry == -1) {
            throw new NullPointerException();
        }
        switch (packMode) {
            case 0:
                if (remaining > 0) {
                    remaining--;
                    return packData[readOffset++] & 0xFF;
                }
                return 0;
            case 1:
                if (remaining > 0) {
                    remaining--;
                    readOffset++;
                    try {
                        return stream.read();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A read exception falls through to the final return 0.
                    break;
                } else {
                    return 0;
                }
        }
        return 0;
    }

    /**
     * The length is not checked against remaining here; the public overload limits it.
     */
    private static void readBytes(byte[] output, int start, int length) {
        if (currentEntry == -1) {
            throw new NullPointerException();
        }
        switch (packMode) {
            case 0:
                System.arraycopy(packData, readOffset, output, start, length);
                break;
            case 1:
                try {
                    stream.read(output, start, length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        readOffset += length;
        remaining -= length;
    }

    public static void readBytes(byte[] output) {
        // Example: with 3 bytes left and a 10-byte array, 3 bytes are copied and the other 7 keep
        // their old contents.
        readBytes(output, 0, min(output.length, remaining));
    }

    /**
     * After this, entries is null, so openEntry cannot be called again until openPack runs.
     */
    public static void closePack() {
        entries = null;
        packData = null;
        currentEntry = -1;
        readOffset = 0;
        remaining = 0;
        if (stream != null) {
            try {
                stream.close();
                stream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    public static int getRemaining() {
        if (currentEntry == -1) {
            throw new NullPointerException();
        }
        return remaining;
    }

    /**
     * Startup loader; reads four packs in sequence and raises loadingProgress in steps whose fixed
     * parts add up to 186, plus about 750 each for the font glyphs and the images.
     */
    public static void loadResources() {
        int j = 0;
        try {
            // Count the bundled /N.mid tracks until one is missing
            do {
                // A missing track gives a null stream whose close() throws, and that exception is
                // the only way out of the loop; the whole load below therefore runs inside the
                // catch block.
                new Object().getClass()
                    .getResourceAsStream(new StringBuffer().append("/").append(j).append(".mid").toString())
                    .close();
                GameState.midiCount++;
                j++;
            } while (true);
        } catch (Exception e) {
            loadBuildConfig();
            GameState.version = GameState.midlet.getAppProperty("MIDlet-Version");
            // Ten slots with the first eight set; the last two stay 0.
            GameState.presetOffsets = new int[10];
            GameState.presetOffsets[0] = -136;
            GameState.presetOffsets[1] = 0;
            GameState.presetOffsets[2] = 79;
            GameState.presetOffsets[3] = -72;
            GameState.presetOffsets[4] = 44;
            GameState.presetOffsets[5] = 136;
            GameState.presetOffsets[6] = -99;
            GameState.presetOffsets[7] = -180;
            random = new Random();
            sinTable = new int[720];
            cosTable = new int[720];
            charMap = new byte[256];
            glyphMetrics = new byte[4][256];
            texts = new byte[TEXT_FILES.length][][];
            openPack("/global_data.dat");
            openEntry("/map_colors.dat");
            // Three bytes per colour, so a trailing partial triple is ignored.
            GameState.mapColors = new int[getRemaining() / 3];
            // Packs each triple big-endian into one int: bytes 0x12, 0x34, 0x56 become 0x123456.
            for (int i = 0; i < GameState.mapColors.length; i++) {
                GameState.mapColors[i] |= readByte();
                GameState.mapColors[i] <<= 8;
                GameState.mapColors[i] |= readByte();
                GameState.mapColors[i] <<= 8;
                GameState.mapColors[i] |= readByte();
            }
            advanceProgress(20);
            loadConfigs();
            openEntry("/sin_table.dat");
            int k = 0;
            while (k < 720) {
                // Each value is a big-endian unsigned 16-bit number less 10000, so a stored 5000
                // becomes -5000 and a stored 20000 becomes 10000.
                sinTable[k] = (((readByte() << 8) | readByte()) - 10000);
                cosTable[k] = (((readByte() << 8) | readByte()) - 10000);
                k++;
            }
            advanceProgress(20);
            openEntry("/encode.txt");
            // First byte is the character count; each following byte is a code that receives the
            // next glyph index, 0, 1, 2 and so on.
            k = readByte();
            int n = 0;
            while (n < k) {
                charMap[readByte()] = (byte) n++;
            }
            // loadFont reads from the pack that is still open and closes it itself, so it must
            // come before closePack here.
            loadFont();
            closePack();
            // A zeroed 20-byte buffer, so when no record exists createDefaultSave writes its
            // defaults over zeros.
            GameState.saveData = new byte[20];
            loadSave();
            advanceProgress(50);
            GameState.saveData[7] = 0;
            // saveData[11] selects the language folder inside the text pack.
            loadTexts(GameState.saveData[11]);
            advanceProgress(50);
            openPack("/global_gfx.dat");
            GameState.images = new Image[getEntryCount()];
            for (k = 0; k < entryCount; k++) {
                byte[] pngData;
                if (k % 5 == 0) {
                    // Every fifth image adds 750 / entryCount, so the images together add roughly
                    // 150 across the run.
                    advanceProgress(750 / entryCount);
                }
                openEntry(new StringBuffer().append("/").append(k).append(".png").toString());
                readBytes(pngData = new byte[getRemaining()]);
                GameState.images[k] = Image.createImage(pngData, 0, pngData.length);
            }
            closePack();
            // Image 6 is the bar segment; with a 10 x 6 segment the bar frame is 72 x 9 pixels,
            // centred on the screen.
            segmentWidth = GameState.images[6].getWidth();
            segmentHeight = GameState.images[6].getHeight();
            barWidth = segmentWidth * 7 + 2;
            barHeight = segmentHeight + 3;
            barX = (GameState.screenWidth - barWidth) / 2;
            barY = (GameState.screenHeight - barHeight) / 2;
            advanceProgress(26);
            GameState.saveData[8] = 0;
            // Music is enabled only when the saved flag is 1 and at least one track was found;
            // otherwise the flag is cleared so the saved state matches.
            if (GameState.saveData[7] == 1 && GameState.midiCount > 0) {
                soundOn();
            } else {
                GameState.saveData[7] = 0;
                soundOff();
            }
            advanceProgress(10);
            countLanguages();
            advanceProgress(10);
        }
    }

    public static int getEntryCount() {
        return entryCount;
    }

    /**
     * Maps nextInt into 0..n-1: for nextInt -7 and n 5, -7 % 5 is -2, which becomes 3. n of 0
     * returns 0 instead of dividing by zero.
     */
    public static int random(int n) {
        if (n == 0) {
            return 0;
        }
        int rand = random.nextInt() % n;
        if (rand < 0) {
            rand += n;
        }
        return rand;
    }

    public static int sin(int angle) {
        return sin(angle, 0);
    }

    public static int cos(int angle) {
        return cos(angle, 0);
    }

    /**
     * angle is in degrees and is doubled to index the half-degree table; phase is added in
     * half-degree units. Example: angle -1 gives -2, and -2 % 720 is -2, which wraps to index 718.
     */
    public static int sin(int angle, int phase) {
        int angle2 = (angle * 2) + phase;
        int idx = angle2 % 720;
        if (idx < 0) {
            idx += 720;
        }
        return sinTable[idx];
    }

    public static int cos(int angle, int phase) {
        int angle2 = (angle * 2) + phase;
        int idx = angle2 % 720;
        if (idx < 0) {
            idx += 720;
        }
        return cosTable[idx];
    }

    /**
     * Builds the 256-entry lookup for the reflected CRC-32 polynomial 0xEDB88320.
     */
    private static final void buildCrcTable(int[] table) {
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((c & 1) != 0) {
                    c = (c >>> 1) ^ 0xEDB88320;
                } else {
                    c = c >>> 1;
                }
            }
            table[i] = c;
        }
    }

    /**
     * Standard CRC-32: starts from all ones, runs the table per byte and inverts the result. The &
     * 0xFF takes only the low byte, so the sign extension of negative bytes does not matter. The
     * table is rebuilt on every call.
     */
    public static final int crc32(byte[] data, int offset, int length) {
        int[] crcTable = new int[256];
        buildCrcTable(crcTable);
        int crc = 0xFFFFFFFF;
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            crc = (crcTable[(crc ^ data[i]) & 0xFF]) ^ (crc >>> 8);
        }
        return ~crc;
    }

    // Fills the Shell sort gap sequence and returns the index of the first gap to use
    private static int buildGaps(int[] gaps, int length) {
        // Alternates two formulas, giving 1, 5, 19, 41, 109 and so on.
        int evenPow = 1;
        int oddPow = 1;
        int pow = 1;
        int i = -1;
        do {
            i++;
            if (i % 2 == 1) {
                gaps[i] = (pow << 3) - (6 * oddPow) + 1;
            } else {
                gaps[i] = (9 * pow) - (9 * evenPow) + 1;
                oddPow = oddPow << 1;
                evenPow = evenPow << 1;
            }
            pow = pow << 1;
        } while (gaps[i] * 3 < length);
        // Returns the gap just below the one that stopped the loop, so length 100 sorts with gaps
        // 19, 5, 1. For length 0 or 1 it returns 0, giving a single gap of 1.
        return i > 0 ? i - 1 : 0;
    }

    /**
     * Shell sort of the first length keys in ascending order, moving each value with its key so
     * the pairs stay matched. Equal keys may change order.
     */
    public static void sortPairs(int[] keys, int[] values, int length) {
        int k = buildGaps(shellGaps, length);
        while (k >= 0) {
            int h = shellGaps[k--];
            for (int start = h; start < length; start++) {
                int key = keys[start];
                int value = values[start];
                int e = start - h;
                while (e >= 0 && keys[e] > key) {
                    keys[e + h] = keys[e];
                    values[e + h] = values[e];
                    e -= h;
                }
                keys[e + h] = key;
                values[e + h] = value;
            }
        }
    }

    /**
     * Reads record 1 of "game_rms" into saveData; if the store does not exist yet the open throws
     * and defaults are written instead.
     */
    private static void loadSave() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("game_rms", false);
            GameState.saveData = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception e) {
            createDefaultSave();
        }
    }

    /**
     * Updates record 1, or adds it when setRecord fails; in a new store the first added record
     * gets id 1, so later loads find it.
     */
    public static void writeSave() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("game_rms", true);
            try {
                rs.setRecord(1, GameState.saveData, 0, 20);
            } catch (Exception e) {
                rs.addRecord(GameState.saveData, 0, 20);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting money is 8000, and saveData[1] is set to -1.
     */
    private static void createDefaultSave() {
        setMoney(8000);
        GameState.saveData[1] = -1;
        GameState.saveData[12] = 3;
        GameState.saveData[13] = 1;
        GameState.saveData[14] = 1;
        GameState.saveData[15] = 1;
        GameState.saveData[16] = 1;
        GameState.saveData[9] = 1;
        GameState.saveData[10] = 1;
        writeSave();
    }

    /**
     * Money is stored big-endian in saveData[3..6].
     */
    public static int getMoney() {
        return ((GameState.saveData[3] & 0xFF) << 24) | ((GameState.saveData[4] & 0xFF) << 16) | ((GameState.saveData[5] & 0xFF) << 8) | (GameState.saveData[6] & 0xFF);
    }

    public static void setMoney(int value) {
        GameState.saveData[3] = (byte) (value >> 24);
        GameState.saveData[4] = (byte) (value >> 16);
        GameState.saveData[5] = (byte) (value >> 8);
        GameState.saveData[6] = (byte) value;
    }

    public static void addMoney(int amount) {
        setMoney(getMoney() + amount);
    }

    /**
     * Refuses without changing anything when the amount is above the balance: with 500 saved,
     * spending 600 returns false and spending 500 leaves 0.
     */
    public static boolean spendMoney(int amount) {
        if (amount > getMoney()) {
            return false;
        }
        setMoney(getMoney() - amount);
        return true;
    }

    private static void loadFont() {
        byte[] fontData = null;
        openEntry("/font.dat");
        // Data length is two bytes, high then low; then one byte each for the fixed advance and
        // the font height.
        fontData = new byte[(readByte() * 256) + readByte()];
        glyphAdvance = readByte();
        fontHeight = readByte();
        readBytes(fontData);
        closePack();
        // fontData[0] holds the glyph count; it is read as a signed byte.
        glyphImages = decodeGlyphs(fontData, glyphMetrics, fontData[0]);
    }

    /**
     * Layout: [0] glyph count, [2] bits per pixel, then a palette of 3 bytes per colour, then for
     * each glyph four metric bytes followed by its packed pixels. Fills charData and returns one
     * Image per glyph, built by the FrameDecoder from the palette.
     */
    private static Image[] decodeGlyphs(byte[] data, byte[][] charData, int charCount) {
        int pos;
        if (data == null) {
            return null;
        }
        Image[] images = new Image[charCount];
        int bpp = data[2];
        FrameDecoder decoder = new FrameDecoder(extractPalette(data), 1);
        // (1 << bpp) colours at 3 bytes each; 2 bits per pixel gives 12 palette bytes.
        int paletteSize = (1 << data[2]) * 3;
        pos = 3 + paletteSize;
        for (int i = 0; i < charCount; i++) {
            if (i % 5 == 0) {
                advanceProgress(750 / charCount);
            }
            charData[0][i] = data[pos + 0];
            charData[1][i] = data[pos + 1];
            charData[2][i] = data[pos + 2];
            charData[3][i] = data[pos + 3];
            pos += 4;
            byte[] unpacked = unpackPixels(data, charData[2][i], charData[3][i], pos, bpp);
            images[i] = decoder.createImage(unpacked, charData[2][i], charData[3][i]);
            // Skips this glyph's pixel bits plus one byte: a 5 x 7 glyph at 2 bits is 70 bits, 70
            // / 8 = 8, plus 1 gives 9 bytes.
            pos += (((charData[2][i] * charData[3][i]) * bpp) / 8) + 1;
        }
        System.gc();
        return images;
    }

    private static byte[] extractPalette(byte[] data) {
        int paletteSize = 1 << data[2];
        byte[] palette = new byte[paletteSize * 3];
        System.arraycopy(data, 3, palette, 0, paletteSize * 3);
        return palette;
    }

    // Unpacks bit-packed pixels into one byte each, with a zero byte ending every row
    private static byte[] unpackPixels(byte[] bits, int width, int height, int offset, int bitsPerPixel) {
        int pos = 0;
        // Each row is width + 1 bytes; for width 3 the output indices 3, 7, 11 and so on hold the
        // zero row ends.
        byte[] result = new byte[(width + 1) * height];
        for (int i = 0; i < (width + 1) * height; i++) {
            if ((i + 1) % (width + 1) == 0) {
                result[i] = 0;
            } else {
                for (int j = 0; j < bitsPerPixel; j++) {
                    result[i] = (byte) (result[i] << 1);
                    // Bits are taken most significant first, and the bit cursor runs on across
                    // rows without realigning to a byte.
                    result[i] |= (bits[offset + (pos / 8)] >> (7 - (pos % 8))) & 1;
                    pos++;
                }
            }
        }
        return result;
    }

    /**
     * Loads all TEXT_FILES for one language from "/<langIndex>/<name>" in the text pack. It
     * returns the last file index, which is 13.
     */
    public static int loadTexts(int langIndex) {
        boolean created = false;
        // When no loading screen is active it switches to mode -1 for the duration and back to 0
        // at the end; an active screen is left alone.
        if (!isLoading()) {
            setLoadingMode(-1);
            created = true;
        }
        openPack("/txt.dat");
        int fileIndex = 0;
        for (int r = 0; r < TEXT_FILES.length; r++) {
            fileIndex = r;
            openEntry(new StringBuffer().append("/").append(langIndex).append("/").append(TEXT_FILES[r]).toString());
            // Each text entry starts with two bytes that are skipped, then a string count, then
            // one length byte per string, then the string bytes.
            readByte();
            readByte();
            int count = readByte();
            texts[fileIndex] = new byte[count][];
            for (int i = 0; i < count; i++) {
                texts[fileIndex][i] = new byte[readByte()];
            }
            for (int i = 0; i < count; i++) {
                if (texts[fileIndex][i].length > 0) {
                    readBytes(texts[fileIndex][i]);
                    if (fileIndex == 0) {
                        // Replace a trailing "0.0.0" with the MIDlet version
                        int length = texts[fileIndex][i].length;
                        if (texts[fileIndex][i][length - 1] == 48 && texts[fileIndex][i][length - 2] == 46
                                && texts[fileIndex][i][length - 3] == 48 && texts[fileIndex][i][length - 4] == 46
                                && texts[fileIndex][i][length - 5] == 48) {
                            byte[] versionBytes = GameState.version.getBytes();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            try {
                                bos.write(texts[fileIndex][i], 0, texts[fileIndex][i].length - 5);
                                bos.write(versionBytes, 0, versionBytes.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            texts[fileIndex][i] = null;
                            texts[fileIndex][i] = bos.toByteArray();
                            try {
                                bos.close();
                            } catch (Exception e) {
                            }
                            System.gc();
                        }
                    }
                } else {
                    // Empty strings become a single zero byte, which still maps to a glyph when
                    // drawn.
                    texts[fileIndex][i] = new byte[1];
                }
            }
            // Without a "more" link, the main menu entries after it move up
            if (GameState.moreUrl == null && fileIndex == 4) {
                // Only entries 4 and 5 are shifted; entry 6 keeps its old value.
                texts[fileIndex][4] = texts[fileIndex][5];
                texts[fileIndex][5] = texts[fileIndex][6];
            }
        }
        closePack();
        if (created) {
            setLoadingMode(0);
        }
        return fileIndex;
    }

    public static void drawText(Graphics g, int fileIndex, int stringIndex, int x, int y, int alignment) {
        drawText(g, fileIndex, stringIndex, x, y, alignment, texts[fileIndex][stringIndex].length);
    }

    /**
     * Draws the first length bytes of a stored string. Bits 0-2 of alignment give horizontal
     * placement (2 right-aligns, 4 centres, anything else uses x as the left edge); bits 3-5 give
     * vertical placement (16 bottom, 32 middle, anything else top). For example 17 means left and
     * bottom, and 9 means left and top.
     */
    private static void drawText(Graphics g, int fileIndex, int stringIndex, int x, int y, int alignment, int length) {
        int glyph;
        int glyphX = 0;
        int glyphY = 0;
        switch (alignment & 7) {
            case 2:
                x -= textWidth(fileIndex, stringIndex, length);
                break;
            case 4:
                x -= textWidth(fileIndex, stringIndex, length) / 2;
                break;
        }
        switch (alignment & 56) {
            case 16:
                y -= fontHeight;
                break;
            case 32:
                y -= fontHeight / 2;
                break;
        }
        for (int i = 0; i < length; i++) {
            glyph = charMap[texts[fileIndex][stringIndex][i] & 255];
            glyphY = y + glyphMetrics[1][glyph];
            // fontMode 0 is fixed pitch: each glyph is shifted by its own x offset and the pen
            // moves by glyphAdvance. Any other mode is proportional: the glyph starts at the pen
            // and the pen moves by the glyph's width.
            if (GameState.fontMode == 0) {
                glyphX = x + glyphMetrics[0][glyph];
                x += glyphAdvance;
            } else {
                glyphX = x;
                x += glyphMetrics[2][glyph];
            }
            g.drawImage(glyphImages[glyph], glyphX, glyphY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static int textWidth(int fileIndex, int stringIndex) {
        return textWidth(fileIndex, stringIndex, texts[fileIndex][stringIndex].length);
    }

    /**
     * Uses the same advance rule as drawText, so the alignment offsets match what is drawn: in
     * fixed pitch, 4 characters at an advance of 6 give 24.
     */
    public static int textWidth(int fileIndex, int stringIndex, int length) {
        int glyph = 0;
        int width = 0;
        if (GameState.fontMode == 0) {
            width = glyphAdvance * length;
        } else {
            for (int i = 0; i < length; i++) {
                glyph = charMap[texts[fileIndex][stringIndex][i] & 255];
                width += glyphMetrics[2][glyph];
            }
        }
        return width;
    }

    public static int getFontHeight() {
        return fontHeight;
    }

    /**
     * Mode -1 counts as loading even though drawProgress draws nothing for it.
     */
    public static boolean isLoading() {
        if (loadingMode != 0) {
            return true;
        }
        return false;
    }

    /**
     * Only modes 1 and 2 draw. Mode 2 blanks the screen, draws the framed bar with string 31 of
     * global.txt below it, and clips the segment images to the progress width; the clip is left
     * set afterwards.
     */
    public static void drawProgress(Graphics g) {
        if (loadingMode <= 0) {
            return;
        }
        int width, length;
        int progress;
        if (loadingMode == 2) {
            progress = loadingProgress;
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // Segments shown; progress 500 gives 500 / 10 * 7 = 350, then 350 / 100 + 1 = 4
            // segments.
            length = min(7, (progress / 10 * 7) / 100 + 1);
            g.setColor(13201157);
            g.drawRect(barX, barY, barWidth, barHeight);
            g.setColor(6190206);
            g.fillRect(barX + 2, barY + 2, barWidth - 3, barHeight - 3);
            // Progress is on a 0-1000 scale across 7 segments: 500 with 10-pixel segments gives 35
            // pixels, and the width never goes past 69.
            width = min(progress * (7 * segmentWidth) / 1000, (7 * segmentWidth) - 1);
            drawText(g, 2, 31, barX, barY + barHeight, 8 | 1);
            g.setClip(barX + 2, barY + 2, width, segmentHeight);
            for (int i = 0; i < 7; i++) {
                if (i < length) {
                    g.drawImage(GameState.images[6], (barX + 2) + (segmentWidth * i), barY + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (loadingMode == 1) {
            // Mode 1 draws a 3-pixel strip, 70% of the screen wide and centred, near the bottom.
            // Progress is capped at 1500 and length / 15 gives a percentage: 750 fills 50%, which
            // is 61 of 123 pixels on a 176-pixel screen.
            width = (GameState.screenWidth * 70) / 100;
            int left = (GameState.screenWidth - width) / 2;
            int top = GameState.screenHeight - (GameState.screenHeight * 2) / 100 - 3;
            progress = loadingProgress;
            length = min(progress, 1500);
            int fillWidth = ((length / 15) * width) / 100;
            g.setColor(15832846);
            g.fillRect(left, top, fillWidth, 3);
        }
    }

    public static void advanceProgress(int n) {
        if (loadingMode == 0) {
            return;
        }
        loadingProgress += n;
        // Repaints and waits for the paint to finish, so the bar updates while the loading code
        // blocks the thread.
        GameState.canvas.repaint();
        GameState.canvas.serviceRepaints();
    }

    /**
     * Restarts progress at 0 and resets GameState's frame timing, so the time spent loading does
     * not count as frame time.
     */
    public static void setLoadingMode(int n) {
        loadingMode = n;
        loadingProgress = 0;
        GameState.pausedTime = 0L;
        GameState.lastTime = System.currentTimeMillis();
        GameState.frameTime = GameState.lastTime;
    }

    public static int getTextCount(int fileIndex) {
        return texts[fileIndex].length;
    }

    /**
     * Type 1 draws image 1 with image 3 placed half its width to the right and pushed further
     * right by shake; other types draw image 0 with image 2 placed to the left and pushed further
     * left.
     */
    public static void drawSelector(Graphics g, int x, int y, int typeIdx) {
        byte t = 0;
        byte r = 2;
        if (typeIdx == 1) {
            t = 1;
        }
        byte shake = 0;
        // Shake follows a ten-frame cycle of 0, 1, 2, 3, 4, 5, 4, 3, 2, 1.
        if (GameState.frameCount % 10 < 5) {
            shake = (byte) (GameState.frameCount % 5);
        } else {
            shake = (byte) (5 - (GameState.frameCount % 5));
        }
        g.drawImage(GameState.images[t], x, y + 1, Graphics.LEFT | Graphics.VCENTER);
        if (typeIdx == 1) {
            x += shake;
            r = 3;
            x += GameState.images[t].getWidth() / 2;
        } else {
            x -= GameState.images[t].getWidth() / 2;
            x -= shake;
        }
        g.drawImage(GameState.images[r], x, y + 1, Graphics.LEFT | Graphics.VCENTER);
    }

    /**
     * Side 0 anchors at the bottom-right corner, any other side at the bottom-left; idx picks an
     * image or a string from global.txt, and idx values outside 0-10 draw nothing.
     */
    public static void drawMenuIcon(Graphics g, int idx, int side) {
        int x = 2;
        int y = GameState.screenHeight - 1;
        int imageAnchor = Graphics.BOTTOM | Graphics.LEFT;
        // Values use drawText's own alignment bits: 17 is left and bottom, 18 is right and bottom.
        int textAnchor = 17;
        if (side == 0) {
            x = GameState.screenWidth - 3;
            imageAnchor = Graphics.BOTTOM | Graphics.RIGHT;
            textAnchor = 18;
        }
        switch (idx) {
            case 0:
                g.drawImage(GameState.images[4], x, y, imageAnchor);
                break;
            case 1:
                g.drawImage(GameState.images[5], x, y, imageAnchor);
                break;
            case 2:
                drawText(g, 2, 3, x, y, textAnchor);
                break;
            case 3:
                drawText(g, 2, 1, x, y, textAnchor);
                break;
            case 4:
                drawText(g, 2, 2, x, y, textAnchor);
                break;
            case 5:
                drawText(g, 2, 13, x, y, textAnchor);
                break;
            case 6:
                drawText(g, 2, 16, x, y, textAnchor);
                break;
            case 7:
                drawText(g, 2, 18, x, y, textAnchor);
                break;
            case 8:
                drawText(g, 2, 19, x, y, textAnchor);
                break;
            case 9:
                drawText(g, 2, 20, x, y, textAnchor);
                break;
            case 10:
                g.drawImage(GameState.sprites[26], x, y, imageAnchor);
                break;
        }
    }

    /**
     * Reads nine decimal values from each of "/0.cfg" to "/5.cfg" into configValues[file][value].
     * The digits are added into the freshly allocated zeros, so "<250>" gives 250.
     */
    private static void loadConfigs() {
        GameState.configValues = new int[6][9];
        byte[] fileData = null;
        int start = 0;
        int end = 0;
        for (int r = 0; r < 6; r++) {
            openEntry(new StringBuffer().append("/").append(r).append(".cfg").toString());
            readBytes(fileData = new byte[getRemaining()]);
            int pos = 0;
            int valueIndex = 0;
            // Each value is written as decimal digits between '<' and '>'
            while (valueIndex < 9) {
                // 60 and 62 are the ASCII codes for '<' and '>'; the digits between them are
                // converted by subtracting '0' (48).
                if (fileData[pos] == 60) {
                    start = pos + 1;
                }
                if (fileData[pos] == 62) {
                    end = pos;
                    for (int i = start; i < end; i++) {
                        GameState.configValues[r][valueIndex] *= 10;
                        GameState.configValues[r][valueIndex] += fileData[i] - 48;
                    }
                    valueIndex++;
                }
                pos++;
            }
            System.gc();
        }
    }

    /**
     * Writes the decimal digits into the scratch string from the right and draws that many
     * characters. Zero or a negative number counts as one digit, so 0 prints "0"; 305 gives c = 3
     * and writes '5', '0', '3' into slots 2, 1, 0.
     */
    public static void drawNumber(Graphics g, int num, int x, int y, int anchor) {
        int d = 1;
        int a = num;
        int c = 0;
        while (a > 0) {
            a /= 10;
            c++;
        }
        if (c < 1) {
            c = 1;
        }
        a = c - 1;
        while (a >= 0) {
            texts[9][0][a] = (byte) ((num / d) % 10 + 48);
            a--;
            d *= 10;
        }
        lastNumberLength = c;
        drawText(g, 9, 0, x, y, anchor, c);
    }

    /**
     * Builds the same digits as drawNumber so proportional widths match, but does not update
     * lastNumberLength.
     */
    public static int numberWidth(int num) {
        int d = 1;
        int a = num;
        int c = 0;
        while (a > 0) {
            a /= 10;
            c++;
        }
        if (c < 1) {
            c = 1;
        }
        a = c - 1;
        while (a >= 0) {
            texts[9][0][a] = (byte) ((num / d) % 10 + 48);
            a--;
            d *= 10;
        }
        return textWidth(9, 0, c);
    }

    public static long maxLong(long a, long b) {
        return a > b ? a : b;
    }

    public static int maxInt(int a, int b) {
        return a > b ? a : b;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * a wins only when it is strictly largest; on a tie the comparison of b and c still returns
     * the shared maximum, so (5, 5, 1) gives 5.
     */
    private static int max3(int a, int b, int c) {
        if (a > b && a > c) {
            return a;
        }
        return b > c ? b : c;
    }

    private static int min3(int a, int b, int c) {
        if (a < b && a < c) {
            return a;
        }
        return b < c ? b : c;
    }

    public static int abs(int a) {
        if (a < 0) {
            return -a;
        }
        return a;
    }

    /**
     * Converts an RGB triple in place to hue 0-359 and saturation and value 0-100. Pure black
     * returns early, and its 0, 0, 0 already means hue 0, saturation 0, value 0.
     */
    public static void rgbToHsv(int[] hsv) {
        int r = hsv[0];
        int g = hsv[1];
        int b = hsv[2];
        int min = min3(r, g, b);
        int max = max3(r, g, b);
        int diff = max - min;
        int h = 0;
        if (max == 0) {
            return;
        }
        int v = (max * 100) / 255;
        int s = (diff * 100) / max;
        // Channels are scaled by 60 before dividing by diff, so the hue keeps whole-degree
        // precision: 255, 128, 0 gives (7680 - 0) / 255 = 30.
        r = r * 60;
        g = g * 60;
        b = b * 60;
        max = max * 60;
        if (diff != 0) {
            // These checks do not exclude one another; when two channels tie for the maximum, the
            // later check decides the hue. A red maximum with blue above green gives a negative
            // hue, which adjustHsv wraps.
            if (r == max) {
                h = (g - b) / diff;
            }
            if (g == max) {
                h = 120 + (b - r) / diff;
            }
            if (b == max) {
                h = 240 + (r - g) / diff;
            }
        }
        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;
    }

    public static void shiftHue(int[] pixel, int h) {
        adjustHsv(pixel, h, 0, 0);
    }

    // Applies the offsets to an HSV triple and converts it back to RGB in place
    private static void adjustHsv(int[] pixel, int h, int s, int v) {
        int r = 0;
        int g = 0;
        int b = 0;
        // The hue wraps by adding 360 once and then taking % 360, while saturation and value are
        // clamped to 0-100.
        h = pixel[0] + h;
        if (h < 0) {
            h += 360;
        }
        h = h % 360;
        s = pixel[1] + s;
        if (s < 0) {
            s = 0;
        }
        if (s > 100) {
            s = 100;
        }
        v = pixel[2] + v;
        if (v < 0) {
            v = 0;
        }
        if (v > 100) {
            v = 100;
        }
        // Example: hue 30, saturation 100, value 100 gives max 255, min 0, k = 425, sector 0, so
        // green = 30 * 425 / 100 = 127, red 255, blue 0.
        int max = (v * 255) / 100;
        int min = (max * (100 - s)) / 100;
        int k = ((max - min) * 100) / 60;
        int sector = h / 60;
        switch (sector) {
            case 0:
                g = (h * k) / 100 + min;
                r = max;
                b = min;
                break;
            case 1:
                r = -(h - 120) * k / 100 + min;
                g = max;
                b = min;
                break;
            case 2:
                g = max;
                b = (h - 120) * k / 100 + min;
                r = min;
                break;
            case 3:
                b = max;
                r = min;
                g = -(h - 240) * k / 100 + min;
                break;
            case 4:
                r = (h - 240) * k / 100 + min;
                g = min;
                b = max;
                break;
            case 5:
                g = min;
                b = -(h - 360) * k / 100 + min;
                r = max;
                break;
        }
        pixel[0] = r;
        pixel[1] = g;
        pixel[2] = b;
    }

    /**
     * Reads a big-endian length from bytes 33-36; the payload starts at 41 and four checksum bytes
     * follow it, as in a PNG chunk layout.
     */
    public static int readPayloadLength(byte[] data) {
        return ((data[33] & 0xFF) << 24) | ((data[34] & 0xFF) << 16) | ((data[35] & 0xFF) << 8) | (data[36] & 0xFF);
    }

    public static byte[] extractPayload(byte[] data) {
        int length = readPayloadLength(data);
        byte[] payload = new byte[length];
        System.arraycopy(data, 41, payload, 0, length);
        return payload;
    }

    /**
     * Recolors each RGB triple in data[offset .. offset + dataSize) in place; a trailing partial
     * triple is left alone.
     */
    public static void hsvTransform(byte[] data, int offset, int dataSize, int h, int s, int v) {
        for (int i = 0; i < dataSize / 3; i++) {
            colorBuffer[0] = data[(i * 3) + offset] & 255;
            colorBuffer[1] = data[(i * 3) + 1 + offset] & 255;
            colorBuffer[2] = data[(i * 3) + 2 + offset] & 255;
            // Magenta is the transparent color and stays unchanged
            if (colorBuffer[0] != 255 || colorBuffer[1] != 0 || colorBuffer[2] != 255) {
                rgbToHsv(colorBuffer);
                adjustHsv(colorBuffer, h, s, v);
                data[(i * 3) + offset] = (byte) colorBuffer[0];
                data[(i * 3) + 1 + offset] = (byte) colorBuffer[1];
                data[(i * 3) + 2 + offset] = (byte) colorBuffer[2];
            }
        }
    }

    /**
     * Same recolor applied to the payload at offset 41, followed by a new checksum.
     */
    public static void hsvTransform(byte[] data, int h, int s, int v) {
        int dataSize = readPayloadLength(data);
        for (int i = 0; i < dataSize / 3; i++) {
            colorBuffer[0] = data[(i * 3) + 37 + 4] & 255;
            colorBuffer[1] = data[(i * 3) + 37 + 5] & 255;
            colorBuffer[2] = data[(i * 3) + 37 + 6] & 255;
            if (colorBuffer[0] != 255 || colorBuffer[1] != 0 || colorBuffer[2] != 255) {
                rgbToHsv(colorBuffer);
                adjustHsv(colorBuffer, h, s, v);
                data[(i * 3) + 37 + 4] = (byte) colorBuffer[0];
                data[(i * 3) + 37 + 5] = (byte) colorBuffer[1];
                data[(i * 3) + 37 + 6] = (byte) colorBuffer[2];
            }
        }
        // The CRC covers the four bytes at 37-40 and the payload, and is stored big-endian
        // straight after the payload, so the chunk stays consistent after recoloring.
        int crc32 = crc32(data, 37, dataSize + 4);
        data[41 + dataSize] = (byte) (crc32 >> 24);
        data[42 + dataSize] = (byte) (crc32 >> 16);
        data[43 + dataSize] = (byte) (crc32 >> 8);
        data[44 + dataSize] = (byte) crc32;
    }

    /**
     * Overwrites the payload at 41 and recomputes the trailing CRC the same way; the new payload
     * must fit in the space the data already has.
     */
    public static void updatePayload(byte[] data, byte[] payload) {
        System.arraycopy(payload, 0, data, 41, payload.length);
        int crc32 = crc32(data, 37, payload.length + 4);
        data[41 + payload.length] = (byte) (crc32 >> 24);
        data[42 + payload.length] = (byte) (crc32 >> 16);
        data[43 + payload.length] = (byte) (crc32 >> 8);
        data[44 + payload.length] = (byte) crc32;
    }

    /**
     * Money is raised to 8000 if lower but never reduced; bytes 0, 1, 2 and 12-16 are reset, and
     * the rest, including the language, is kept.
     */
    public static void resetSave() {
        if (getMoney() < 8000) {
            setMoney(8000);
        }
        GameState.saveData[12] = 3;
        GameState.saveData[2] = 0;
        GameState.saveData[1] = -1;
        GameState.saveData[0] = 0;
        GameState.saveData[13] = 1;
        GameState.saveData[14] = 1;
        GameState.saveData[15] = 1;
        GameState.saveData[16] = 1;
        writeSave();
    }

    public static void stopMusic() {
        MusicPlayer.stop();
    }

    /**
     * Does nothing while music is switched off or no track is chosen; otherwise plays
     * "/<track>.mid".
     */
    public static void playMusic() {
        if (GameState.musicOff) {
            return;
        }
        if (GameState.currentTrack == -1) {
            return;
        }
        MusicPlayer.play(new StringBuffer().append("/").append(GameState.currentTrack).append(".mid").toString(), true);
    }

    public static void soundOff() {
        MusicPlayer.disable();
    }

    public static void soundOn() {
        MusicPlayer.enable();
    }

    public static void clearFlags() {
        GameState.upPressed = false;
        GameState.downPressed = false;
        GameState.leftPressed = false;
        GameState.rightPressed = false;
        GameState.firePressed = false;
        GameState.softLeftPressed = false;
        GameState.softRightPressed = false;
        GameState.anyKeyPressed = false;
    }

    /**
     * Moves lastTick forward only when at least 4 frames have passed since it was last moved.
     */
    public static void pauseTimer() {
        if (GameState.frameCount - lastTick < 4) {
            return;
        }
        lastTick = GameState.frameCount;
    }

    /**
     * Probes "/0/main_menu.txt", "/1/main_menu.txt" and so on until openEntry throws, then builds
     * the main menu from the count.
     */
    private static void countLanguages() {
        int languageCount = 0;
        openPack("/txt.dat");
        int i = 0;
        try {
            // Count the language folders that have a main menu text
            while (true) {
                openEntry(new StringBuffer().append("/").append(i).append("/main_menu.txt").toString());
                languageCount++;
                i++;
            }
        } catch (Exception e) {
            closePack();
            if (languageCount < 2) {
                GameState.hasLanguages = false;
            } else {
                GameState.hasLanguages = true;
            }
            // Starts at 5 possible items and drops one for no music, one always for item 1 (which
            // is never enabled), and one for a single language, so the count matches the enabled
            // flags below. Example: tracks present and 3 languages give the items 0, 2, 3, 4.
            int itemCount = 5;
            if (GameState.midiCount == 0) {
                itemCount--;
            }
            itemCount--;
            if (languageCount < 2) {
                itemCount--;
            }
            GameState.mainMenuItems = new int[itemCount];
            boolean[] enableds = new boolean[5];
            enableds[0] = GameState.midiCount != 0;
            enableds[1] = false;
            enableds[2] = true;
            enableds[3] = true;
            enableds[4] = GameState.hasLanguages;
            int r = 0;
            int t = 0;
            while (t < 5) {
                if (enableds[t]) {
                    GameState.mainMenuItems[r++] = t;
                }
                t++;
            }
        }
    }

    /**
     * Looks up the glyph image for a byte code through charMap.
     */
    public static Image getImage(int value) {
        return glyphImages[charMap[value] & 255];
    }

    /**
     * Draws one character code through the scratch string; charWidth measures it afterwards
     * because lastNumberLength is set to 1.
     */
    public static void charDraw(Graphics g, int code, int x, int y, int alignment) {
        lastNumberLength = 1;
        texts[9][0][0] = (byte) code;
        drawText(g, 9, 0, x, y, alignment, 1);
    }

    /**
     * Measures whichever scratch content was written last, a number from drawNumber or a character
     * from charDraw.
     */
    public static int charWidth() {
        return textWidth(9, 0, lastNumberLength);
    }

    /**
     * A missing build pack shuts the MIDlet down. Each optional entry has its own try block, so a
     * missing "/more.cfg" or "/demo.cfg" only leaves that feature off.
     */
    private static void loadBuildConfig() {
        try {
            openPack("/build.cfg");
        } catch (Exception e) {
            GameState.midlet.destroyApp(true);
        }
        try {
            openEntry("/more.cfg");
            byte[] bytes;
            readBytes(bytes = new byte[getRemaining()]);
            GameState.moreUrl = new String(bytes);
            System.out.println(new StringBuffer().append("URL = ").append(GameState.moreUrl).toString());
        } catch (Exception e) {
            System.out.println("more off");
        }
        try {
            openEntry("/demo.cfg");
            byte[] bytes;
            readBytes(bytes = new byte[getRemaining()]);
            String myStr = new String(bytes);
            // The demo time is taken from the digits between '<' and '>' after the TIME tag;
            // demoMode is set only after the parse and property reads succeed.
            String timeValue = readTag(myStr, "TIME");
            GameState.demoTime = parseInt(timeValue);
            GameState.shortNumber = ((MIDlet) GameState.midlet).getAppProperty("Short-Number");
            GameState.paymentCode = ((MIDlet) GameState.midlet).getAppProperty("Code");
            GameState.paymentText = ((MIDlet) GameState.midlet).getAppProperty("Payment-Text");
            GameState.demoMode = true;
        } catch (Exception e) {
            System.out.println("demo off");
        }
    }

    // Returns the text between '<' and '>' that follows the tag
    private static String readTag(String s, String tag) {
        int index1 = s.indexOf(tag);
        // Example: for "TIME<300>" and the tag "TIME" the result is "300".
        int index2 = s.indexOf("<", index1) + 1;
        int index3 = s.indexOf(">", index2);
        return s.substring(index2, index3);
    }

    /**
     * Reads unsigned decimal digits only, with no sign or spaces: "300" gives 300.
     */
    private static int parseInt(String s) {
        int num = 0;
        byte[] charList = s.getBytes();
        int startIndex = 0;
        while (startIndex < s.length()) {
            num = num * 10;
            num += (charList[startIndex] & 0xFF) - 48;
            startIndex++;
        }
        return num;
    }
}
