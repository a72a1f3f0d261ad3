/*
 * Checks how GameResources paints the loading indicator, the selector arrows and the softkey menu
 * icons by reading single pixels from a blank image returned by screen(). Each test sets the
 * static state it needs (loading mode, progress, frameCount, sprites), draws, then tests pixels at
 * coordinates derived from GameState.screenWidth and screenHeight. loadingOff resets the loading
 * mode after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class ScreenTest extends PhoneTest {

    private static final int GREEN = 0x00FF00;

    private static final int YELLOW = 0xFFFF00;

    private static final int BLUE = 0x0000FF;

    private static final int RED = 0xFF0000;

    /**
     * The loading mode is set through static GameResources calls, so it is put back to 0 here;
     * otherwise a test such as progressStaysWhileNothingLoads would start in loading mode.
     */
    @After
    public void loadingOff() {
        GameResources.setLoadingMode(0);
    }

    @Test
    public void modeOneDrawsAStripThatFillsWithProgress() {
        GameResources.setLoadingMode(1);
        // With progress 750 in mode 1 the strip is expected to be half filled, so the last lit
        // column is left + fill - 1 and the next one is still background.
        GameResources.advanceProgress(750);
        assertTrue(GameResources.isLoading());
        assertEquals(750, GameResources.loadingProgress);
        Image image = screen();
        GameResources.drawProgress(image.getGraphics());
        // Worked example for a 240-pixel-wide screen: width 168, left 36, fill 84, so column 119
        // is orange and column 120 is background.
        int width = GameState.screenWidth * 70 / 100;
        int left = (GameState.screenWidth - width) / 2;
        int top = GameState.screenHeight - GameState.screenHeight * 2 / 100 - 3;
        int fill = 50 * width / 100;
        assertEquals(0xF1970E, pixel(image, left + fill - 1, top + 2));
        assertEquals(BACKGROUND, pixel(image, left + fill, top + 2));
        // Row top + 3 at the strip's left edge is expected to be background, which marks the
        // strip's lower limit.
        assertEquals(BACKGROUND, pixel(image, left, top + 3));
    }

    @Test
    public void modeTwoLightsSegmentsUpToTheProgress() {
        GameResources.setLoadingMode(2);
        GameResources.loadingProgress = 500;
        Image image = screen();
        GameResources.drawProgress(image.getGraphics());
        // The bar is 7 * 8 + 2 = 58 pixels wide and 6 + 3 = 9 high, centred on screen; barX + 2
        // skips the left margin before the segments.
        int barX = (GameState.screenWidth - (7 * 8 + 2)) / 2;
        int barY = (GameState.screenHeight - (6 + 3)) / 2;
        // At progress 500 the lit segments end at offset 27 and offset 28 shows the unlit segment
        // colour.
        assertEquals(WHITE, pixel(image, barX + 2 + 27, barY + 3));
        assertEquals(0x5E747E, pixel(image, barX + 2 + 28, barY + 3));
        // Text 31 of global.txt under the bar
        assertEquals(WHITE, pixel(image, barX, barY + 9));
    }

    @Test
    public void progressStaysWhileNothingLoads() {
        GameResources.advanceProgress(100);
        assertEquals(0, GameResources.loadingProgress);
    }

    @Test
    public void selectorArrowsShakeWithTheFrameCount() {
        Image image = screen();
        Graphics g = image.getGraphics();
        GameState.frameCount = 1;
        // Mode 0 puts green at the anchor and yellow arrows to its left reaching x 35; these edges
        // are expected for frame count 1 only.
        GameResources.drawSelector(g, 40, 20, 0);
        assertEquals(GREEN, pixel(image, 40, 21));
        assertEquals(YELLOW, pixel(image, 35, 21));
        assertEquals(BACKGROUND, pixel(image, 34, 21));
        GameState.frameCount = 8;
        // Mode 1 with frame count 8 puts cyan at the anchor and an orange arrow ending at 40 + 9,
        // one column short of 40 + 10.
        GameResources.drawSelector(g, 40, 40, 1);
        assertEquals(0x00FFFF, pixel(image, 40, 41));
        assertEquals(0xFF8000, pixel(image, 40 + 4 + 2 + 3, 41));
        assertEquals(BACKGROUND, pixel(image, 40 + 4 + 2 + 4, 41));
    }

    @Test
    public void menuIconsAndLabelsSitInTheBottomCorners() {
        int right = GameState.screenWidth - 3;
        int bottom = GameState.screenHeight - 1;
        Image image = screen();
        Graphics g = image.getGraphics();
        // The last argument picks the corner: 1 puts the icon at the bottom left (x 2) and 0 at
        // the bottom right (ending at screenWidth - 3).
        GameResources.drawMenuIcon(g, 0, 1);
        GameResources.drawMenuIcon(g, 1, 0);
        assertEquals(BLUE, pixel(image, 2, bottom - 1));
        assertEquals(BACKGROUND, pixel(image, 2, bottom));
        assertEquals(RED, pixel(image, right - 1, bottom - 1));
        assertEquals(BACKGROUND, pixel(image, right, bottom - 1));
        image = screen();
        g = image.getGraphics();
        // Icons 2 and 3 are text labels, whose top row sits 8 pixels above the bottom row.
        GameResources.drawMenuIcon(g, 2, 1);
        GameResources.drawMenuIcon(g, 3, 0);
        assertEquals(WHITE, pixel(image, 2, bottom - 8));
        assertEquals(BACKGROUND, pixel(image, 2, bottom - 9));
        // Fixed pitch leaves the last column of the text empty
        assertEquals(WHITE, pixel(image, right - 2, bottom - 8));
        assertEquals(BACKGROUND, pixel(image, right - 1, bottom - 8));
        // After slot 26 of a new 27-entry sprite table is set to images[4], icon 10 is expected to
        // show the same blue at the bottom left as icon 0.
        GameState.sprites = new Image[27];
        GameState.sprites[26] = GameState.images[4];
        GameResources.drawMenuIcon(g, 10, 1);
        assertEquals(BLUE, pixel(image, 2, bottom - 1));
    }
}
