/*
 * Builds the shipped and test resource files. These are an empty build.cfg pack, a global data
 * pack (map colours, configs, a sine and cosine table, a character code table and a font), a text
 * pack per language set, a graphics pack of one-colour PNGs, and a silent MIDI file. pack lays
 * each pack out as a header, a table keyed by name hash and a data block. The data bytes are
 * shifted by the data size and the table bytes by a falling seed taken from a CRC. Tests call pack
 * and texts directly to build replacement resources.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the resource packs in the format that GameResources.openPack reads, with placeholder
 * content. Run from the project's root: java src/test/java/PackWriter.java src/main/resources
 */
public final class PackWriter {

    /**
     * The order fixes each file's index: about.txt is 0, global.txt 2, main_menu.txt 4 and
     * num_buff.txt 9, which texts treats specially.
     */
    private static final String[] TEXT_FILES = {
        "about.txt", "game_menu.txt", "global.txt", "help.txt", "main_menu.txt", "options.txt", "tournament.txt",
        "language.txt", "carname.txt", "num_buff.txt", "level_names.txt", "end_win.txt", "end_lose.txt", "demo_message.txt"
    };

    // Width, height and colour of the placeholder images 0 to 6
    private static final int[][] IMAGES = {
        {8, 8, 0x00FF00}, {8, 8, 0x00FFFF}, {4, 7, 0xFFFF00}, {4, 7, 0xFF8000},
        {10, 10, 0x0000FF}, {10, 10, 0xFF0000}, {8, 6, 0xFFFFFF}
    };

    /**
     * Expects the output directory as the only argument; every file is written there under a fixed
     * name.
     */
    public static void main(String[] args) throws IOException {
        String dir = args[0];
        write(dir + "/build.cfg", new LinkedHashMap<String, byte[]>());
        write(dir + "/global_data.dat", globalData());
        write(dir + "/txt.dat", texts(2));
        Map<String, byte[]> gfx = new LinkedHashMap<String, byte[]>();
        for (int k = 0; k < IMAGES.length; k++) {
            gfx.put("/" + k + ".png", png(IMAGES[k][0], IMAGES[k][1], IMAGES[k][2]));
        }
        write(dir + "/global_gfx.dat", gfx);
        // 0.mid is written as a plain file, not packed.
        FileOutputStream out = new FileOutputStream(dir + "/0.mid");
        out.write(midi());
        out.close();
    }

    public static void write(String path, Map<String, byte[]> entries) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        out.write(pack(entries));
        out.close();
    }

    /**
     * Key length 0, data size, entry count, the table of (name hash, offset, size) and the data
     * block, each shifted as openPack undoes it.
     */
    public static byte[] pack(Map<String, byte[]> entries) throws IOException {
        // Each offset is the data block's size before the entry is appended, so offsets count from
        // the start of the block.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream tableOut = new DataOutputStream(table);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            // Entries are identified by String.hashCode of their name, not by the name itself.
            tableOut.writeInt(entry.getKey().hashCode());
            tableOut.writeInt(data.size());
            tableOut.writeInt(entry.getValue().length);
            data.write(entry.getValue());
        }
        byte[] block = data.toByteArray();
        byte[] keys = table.toByteArray();
        // dataSize counts the block, the table and 8 bytes for the two header ints, but not the
        // leading byte; one entry of 3 bytes gives 3 + 12 + 8 = 23.
        int dataSize = block.length + keys.length + 8;
        for (int i = 0; i < block.length; i++) {
            // Each data byte is raised by dataSize and wraps modulo 256: a size of 23 adds 23, and
            // a size of 300 adds 44.
            block[i] += dataSize;
        }
        CRC32 crc = new CRC32();
        crc.update(block);
        // The seed is the CRC of the already shifted block, so the table's shift depends on the
        // block's final bytes.
        int seed = (int) crc.getValue();
        for (int i = 0; i < keys.length; i++) {
            // Table byte i gets seed minus i added, keeping only the low 8 bits.
            keys[i] += seed--;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        // A key length of 0, so no key bytes follow.
        dataOut.writeByte(0);
        dataOut.writeInt(dataSize);
        dataOut.writeInt(entries.size());
        dataOut.write(keys);
        dataOut.write(block);
        return out.toByteArray();
    }

    private static Map<String, byte[]> globalData() throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        // Three RGB triples: dark green, blue and mid grey.
        entries.put("/map_colors.dat", new byte[] {0, (byte) 128, 0, 0, 0, (byte) 255, (byte) 128, (byte) 128, (byte) 128});
        for (int r = 0; r < 6; r++) {
            StringBuffer cfg = new StringBuffer();
            for (int i = 0; i < 9; i++) {
                // Config r holds the nine bracketed numbers r×10 to r×10+8; for example, /2.cfg is
                // <20><21>…<28>.
                cfg.append('<').append(r * 10 + i).append('>');
            }
            entries.put("/" + r + ".cfg", cfg.toString().getBytes("ISO-8859-1"));
        }
        ByteArrayOutputStream sin = new ByteArrayOutputStream();
        DataOutputStream sinOut = new DataOutputStream(sin);
        for (int k = 0; k < 720; k++) {
            // 720 half-degree steps cover 0 to 359.5 degrees. Each value is scaled by 1024 and has
            // 10000 added so it stays positive: sin 270° gives -1024, which is stored as 8976.
            sinOut.writeShort((int) Math.round(Math.sin(Math.toRadians(k / 2.0)) * 1024) + 10000);
            sinOut.writeShort((int) Math.round(Math.cos(Math.toRadians(k / 2.0)) * 1024) + 10000);
        }
        entries.put("/sin_table.dat", sin.toByteArray());
        ByteArrayOutputStream encode = new ByteArrayOutputStream();
        // The count byte 95 comes before the 95 printable ASCII codes 32 to 126.
        encode.write(95);
        for (int c = 32; c < 127; c++) {
            encode.write(c);
        }
        entries.put("/encode.txt", encode.toByteArray());
        entries.put("/font.dat", font());
        return entries;
    }

    /**
     * Glyphs for the codes 32 to 126 at 1 bit per pixel: a filled 5x7 box each, and an empty 3x7
     * space. Palette entry 0 is the see-through background.
     */
    private static byte[] font() {
        ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
        glyphs.write(95);
        glyphs.write(0);
        glyphs.write(1);
        // Two palette colours, black and white; as the javadoc says, entry 0 is the see-through
        // background.
        glyphs.write(new byte[] {0, 0, 0, (byte) 255, (byte) 255, (byte) 255}, 0, 6);
        for (int c = 32; c < 127; c++) {
            int width = c == 32 ? 3 : 5;
            // Each glyph record is two zero bytes followed by its width and height.
            glyphs.write(new byte[] {0, 0, (byte) width, 7}, 0, 4);
            // Bits are packed with the high bit first, plus one byte to spare: a 5x7 glyph has 35
            // bits and takes 35/8+1 = 5 bytes, while the space has 21 bits and takes 3 bytes.
            byte[] bits = new byte[width * 7 / 8 + 1];
            for (int pos = 0; c != 32 && pos < width * 7; pos++) {
                // Position 9, for example, sets bit 0x40 of byte 1.
                bits[pos / 8] |= 0x80 >> (pos % 8);
            }
            glyphs.write(bits, 0, bits.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The glyph data's length is written as two big-endian bytes: 9 header bytes, 94 boxes of
        // 9 bytes and a 7-byte space give 862.
        out.write(glyphs.size() >> 8);
        out.write(glyphs.size());
        out.write(6);
        out.write(8);
        out.write(glyphs.toByteArray(), 0, glyphs.size());
        return out.toByteArray();
    }

    /**
     * Each language folder with every text file. A string reads as its file's name and index,
     * upper case in language 0 and lower case in the others.
     */
    static Map<String, byte[]> texts(int languages) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (int lang = 0; lang < languages; lang++) {
            for (int f = 0; f < TEXT_FILES.length; f++) {
                String name = TEXT_FILES[f].substring(0, TEXT_FILES[f].length() - 4);
                name = lang == 0 ? name.toUpperCase() : name.toLowerCase();
                // global.txt gets 32 strings, main_menu.txt 7 and every other file 1.
                int count = f == 2 ? 32 : f == 4 ? 7 : 1;
                String[] strings = new String[count];
                for (int i = 0; i < count; i++) {
                    strings[i] = name + " " + i;
                }
                if (f == 0) {
                    // about.txt's first string reads, for example, ABOUT 0.0.0.
                    strings[0] = name + " 0.0.0";
                }
                if (f == 9) {
                    strings[0] = "00000000000";
                }
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                // Two zero bytes and a count byte, then one length byte per string, then the
                // string bytes in the same order.
                file.write(0);
                file.write(0);
                file.write(count);
                for (int i = 0; i < count; i++) {
                    file.write(strings[i].length());
                }
                for (int i = 0; i < count; i++) {
                    file.write(strings[i].getBytes("ISO-8859-1"));
                }
                // Entry names take the form /language/file, such as /1/help.txt.
                entries.put("/" + lang + "/" + TEXT_FILES[f], file.toByteArray());
            }
        }
        return entries;
    }

    /**
     * A blank palette PNG in one colour. PLTE comes right after IHDR and holds magenta and that
     * colour.
     */
    private static byte[] png(int width, int height, int color) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream pngOut = new DataOutputStream(out);
        pngOut.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(width);
        headerOut.writeInt(height);
        // Bit depth 8 and colour type 3 (palette), then compression, filter and interlace methods
        // of 0.
        headerOut.write(new byte[] {8, 3, 0, 0, 0});
        chunk(pngOut, "IHDR", header.toByteArray());
        // Magenta is entry 0 and the given colour entry 1; no tRNS chunk is written.
        chunk(pngOut, "PLTE", new byte[] {(byte) 255, 0, (byte) 255, (byte) (color >> 16), (byte) (color >> 8), (byte) color});
        byte[] rows = new byte[(width + 1) * height];
        for (int i = 0; i < rows.length; i++) {
            // Each row starts with filter byte 0 and then has width pixels of index 1, so a 4-wide
            // row is 0 1 1 1 1.
            rows[i] = (byte) (i % (width + 1) == 0 ? 0 : 1);
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // DeflaterOutputStream writes a zlib stream, which is the form IDAT data takes.
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        deflater.write(rows);
        deflater.close();
        chunk(pngOut, "IDAT", pixels.toByteArray());
        chunk(pngOut, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] payload) throws IOException {
        byte[] typeBytes = type.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        // The CRC covers the type and the payload but not the length, as PNG defines it.
        crc.update(payload);
        out.writeInt(payload.length);
        out.write(typeBytes);
        out.write(payload);
        out.writeInt((int) crc.getValue());
    }

    // Format 0, one track of one beat's silence
    private static byte[] midi() {
        // The header has length 6, format 0, one track and 96 ticks per beat; the track holds a
        // delta of 96 and then the end-of-track meta event.
        return new byte[] {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 96, (byte) 0xFF, 0x2F, 0
        };
    }
}
