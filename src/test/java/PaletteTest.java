/*
 * Checks GameResources' palette tools on PNG bytes. readPayloadLength and extractPayload read the
 * PLTE chunk of the shipped 0.png, and hsvTransform recolours that chunk while keeping its CRC
 * valid. updatePayload writes the old palette back, and rgbToHsv and shiftHue convert single
 * pixels to HSV and back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PaletteTest extends PhoneTest {

    private static byte[] shippedPng() {
        GameResources.openPack("/global_gfx.dat");
        GameResources.openEntry("/0.png");
        byte[] png = new byte[GameResources.getRemaining()];
        GameResources.readBytes(png);
        GameResources.closePack();
        return png;
    }

    private static void assertChunkCrc(byte[] png) {
        CRC32 crc = new CRC32();
        // In PackWriter's PNGs the PLTE type starts at byte 37: 8 signature bytes, 25 for IHDR's
        // length, type, 13-byte payload and CRC, then 4 for PLTE's length. The CRC covers the 4
        // type bytes and the 6 palette bytes and is stored at bytes 47 to 50.
        crc.update(png, 37, 4 + 6);
        int stored = ((png[47] & 0xFF) << 24) | ((png[48] & 0xFF) << 16) | ((png[49] & 0xFF) << 8) | (png[50] & 0xFF);
        assertEquals((int) crc.getValue(), stored);
    }

    @Test
    public void hsvTransformRecoloursThePaletteAndKeepsMagenta() {
        byte[] png = shippedPng();
        assertEquals(6, GameResources.readPayloadLength(png));
        byte[] palette = GameResources.extractPayload(png);
        // Green turns blue
        GameResources.hsvTransform(png, 120, 0, 0);
        // A hue shift of 120 turns green into blue, while magenta at entry 0 stays unchanged.
        assertArrayEquals(new byte[] {-1, 0, -1, 0, 0, -1}, GameResources.extractPayload(png));
        assertChunkCrc(png);
        // Every pixel uses entry 1, so the decoded image is blue.
        assertEquals(0x0000FF, pixel(Image.createImage(png, 0, png.length), 0, 0));
        GameResources.updatePayload(png, palette);
        assertChunkCrc(png);
        assertEquals(0x00FF00, pixel(Image.createImage(png, 0, png.length), 0, 0));
    }

    @Test
    public void anyRangeRecoloursWithSaturationAndValueOffsets() {
        // Bytes 1 to 9 are recoloured as RGB triples and byte 0 lies outside the range. With hue
        // 240 and value -50, red becomes half-bright blue and green becomes half-bright red, while
        // the magenta triple in the middle is kept.
        byte[] data = {9, -1, 0, 0, -1, 0, -1, 0, -1, 0};
        GameResources.hsvTransform(data, 1, 9, 240, 0, -50);
        assertArrayEquals(new byte[] {9, 0, 0, 127, -1, 0, -1, 127, 0, 0}, data);
    }

    @Test
    public void hueRoundTripsAndWraps() {
        int[] pixel = {255, 0, 0};
        GameResources.rgbToHsv(pixel);
        // Hue is in degrees, saturation and value in percent, so pure red is 0, 100, 100.
        assertArrayEquals(new int[] {0, 100, 100}, pixel);
        GameResources.shiftHue(pixel, 120);
        assertArrayEquals(new int[] {0, 255, 0}, pixel);
        // Green below blue gives a negative hue
        pixel = new int[] {255, 0, 128};
        GameResources.rgbToHsv(pixel);
        assertEquals(-30, pixel[0]);
        GameResources.shiftHue(pixel, 0);
        // The hue stays at -30 without wrapping, and converting back gives blue 127 where the
        // input had 128.
        assertArrayEquals(new int[] {255, 0, 127}, pixel);
    }
}
