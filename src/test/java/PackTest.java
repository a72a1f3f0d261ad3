/*
 * Checks GameResources' pack reader on the packs that PackWriter ships. Opening a pack gives its
 * entry count, opening an entry positions reads at that entry's data, and reads past the end
 * return zeros. A missing pack or a missing entry throws NullPointerException.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PackTest extends PhoneTest {

    @Test
    public void readsAnEntryOfAShippedPack() {
        GameResources.openPack("/global_data.dat");
        // Ten entries: map colours, six .cfg files, the sine table, the code table and the font.
        assertEquals(10, GameResources.getEntryCount());
        GameResources.openEntry("/encode.txt");
        // encode.txt is the count byte 95 followed by the 95 codes 32 to 126, 96 bytes in all.
        assertEquals(96, GameResources.getRemaining());
        assertEquals(95, GameResources.readByte());
        byte[] codes = new byte[3];
        GameResources.readBytes(codes);
        assertEquals(' ', codes[0]);
        assertEquals('"', codes[2]);
        assertEquals(92, GameResources.getRemaining());
        GameResources.closePack();
    }

    @Test
    public void anEntryEndsInZeros() {
        GameResources.openPack("/global_data.dat");
        GameResources.openEntry("/map_colors.dat");
        byte[] colors = new byte[12];
        GameResources.readBytes(colors);
        assertEquals(0, GameResources.getRemaining());
        // map_colors.dat holds 9 bytes, so bytes 9 to 11 of the 12 read come back as zeros and the
        // remaining count stops at 0.
        assertEquals((byte) 128, colors[8]);
        assertEquals(0, colors[9]);
        assertEquals(0, GameResources.readByte());
        GameResources.closePack();
    }

    @Test(expected = NullPointerException.class)
    public void aMissingPackThrows() {
        GameResources.openPack("/missing.dat");
    }

    @Test(expected = NullPointerException.class)
    public void aMissingEntryThrows() {
        GameResources.openPack("/global_data.dat");
        GameResources.openEntry("/missing.dat");
    }
}
