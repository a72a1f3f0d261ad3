/*
 * Checks GameResources' numeric helpers against known values. crc32 is compared with
 * java.util.zip.CRC32. sortPairs must sort a prefix of the keys while carrying the values along.
 * sin and cos, given in 1024ths, must handle any whole-degree angle, and random, min, max and abs
 * must keep their ranges.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Test;

public class MathTest extends PhoneTest {

    @Test
    public void crc32IsTheStandardOne() {
        byte[] data = new byte[300];
        new Random(7).nextBytes(data);
        CRC32 crc = new CRC32();
        crc.update(data, 5, 290);
        assertEquals((int) crc.getValue(), GameResources.crc32(data, 5, 290));
        // 0xCBF43926 is the standard CRC-32 check value for the ASCII digits 1 to 9.
        assertEquals(0xCBF43926, GameResources.crc32("123456789".getBytes(), 0, 9));
    }

    @Test
    public void sortPairsSortsKeysAndCarriesValues() {
        int[] keys = new int[120];
        int[] values = new int[120];
        Random random = new Random(3);
        for (int i = 0; i < keys.length; i++) {
            keys[i] = random.nextInt(1000) - 500;
            values[i] = keys[i] * 3;
        }
        // Index 110 lies past the 100 sorted entries, so its -1000 must stay in place, showing
        // that only the prefix is sorted.
        keys[110] = -1000;
        GameResources.sortPairs(keys, values, 100);
        for (int i = 0; i < 100; i++) {
            assertTrue(i == 0 || keys[i - 1] <= keys[i]);
            // Each value was three times its key, so a match shows that the values moved with
            // their keys.
            assertEquals(keys[i] * 3, values[i]);
        }
        assertEquals(-1000, keys[110]);
    }

    @Test
    public void sinAndCosWrapAnyAngle() {
        assertEquals(1024, GameResources.sin(90));
        // sin(-30) is -0.5, or -512 in 1024ths; cos(-420) equals cos(60), which is 512.
        assertEquals(-512, GameResources.sin(-30));
        assertEquals(512, GameResources.cos(-420));
        assertEquals(-1024, GameResources.cos(180));
        // 9 equals round(1024 × sin 0.5°), the second sine value that PackWriter writes into the
        // table.
        assertEquals(9, GameResources.sin(0, 1));
        assertEquals(GameResources.cos(10, -1), GameResources.cos(9, 1));
    }

    @Test
    public void smallHelpersKeepTheirRanges() {
        for (int i = 0; i < 500; i++) {
            int n = GameResources.random(7);
            assertTrue(n >= 0 && n < 7);
        }
        // random(0) is expected to return 0 rather than fail.
        assertEquals(0, GameResources.random(0));
        assertArrayEquals(new long[] {-3, 5, 5, 3}, new long[] {GameResources.min(-3, 4), GameResources.maxInt(5, -9),
            GameResources.maxLong(5L, 4L), GameResources.abs(-3)});
    }
}
