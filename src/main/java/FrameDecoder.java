import javax.microedition.lcdui.Image;

/**
 * Turns rows of palette indexes into images. The first transparentCount palette entries are
 * see-through, as in a PNG tRNS chunk.
 */
public final class FrameDecoder {

    private final int[] colors;

    public FrameDecoder(byte[] palette, int transparentCount) {
        colors = new int[palette.length / 3];
        for (int i = 0; i < colors.length; i++) {
            int alpha = i < transparentCount ? 0 : 0xFF000000;
            colors[i] = alpha | ((palette[i * 3] & 0xFF) << 16) | ((palette[i * 3 + 1] & 0xFF) << 8) | (palette[i * 3 + 2] & 0xFF);
        }
    }

    // Each row of width indexes is followed by one zero byte, which is skipped
    public Image createImage(byte[] pixels, int width, int height) {
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rgb[y * width + x] = colors[pixels[y * (width + 1) + x] & 0xFF];
            }
        }
        return Image.createRGBImage(rgb, width, height, true);
    }
}
