/*
 * Checks loading of language texts and the fixed-pitch and glyph-width font code in GameResources.
 * Texts are addressed by group and index, as in text(2, 31). The drawing tests read pixels of a
 * blank screen image. backToLanguage0 restores font mode 0 and language 0 after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class TextTest extends PhoneTest {

    /**
     * fontMode and the loaded texts are static, and other tests expect language 0 with fixed
     * pitch, so both are restored here.
     */
    @After
    public void backToLanguage0() {
        GameState.fontMode = 0;
        GameResources.loadTexts(0);
    }

    @Test
    public void loadTextsSwitchesTheLanguageAndEndsLoading() throws Exception {
        GameResources.loadTexts(1);
        assertFalse(GameResources.isLoading());
        assertEquals("global 31", text(2, 31));
        assertEquals("about 1.0.0", text(0, 0));
        // Without a "more" link the main menu entries after it move up
        assertEquals("main_menu 5", text(4, 4));
        assertEquals("main_menu 6", text(4, 5));
    }

    @Test
    public void loadTextsDuringLoadingLeavesTheModeAsItIs() {
        GameResources.setLoadingMode(1);
        // Unlike the test above, loading already switched on by mode 1 stays on after loadTexts;
        // the mode is cleared so later tests do not start in loading mode.
        GameResources.loadTexts(1);
        assertTrue(GameResources.isLoading());
        GameResources.setLoadingMode(0);
    }

    @Test
    public void drawTextInksTheGlyphBoxesAtFixedPitch() {
        Image image = screen();
        Graphics g = image.getGraphics();
        // "GLOBAL 31", right-aligned at x 60 and lifted by the font height
        GameResources.drawText(g, 2, 31, 60, 8, 2 | 16);
        // Nine characters at a 6-pixel pitch give 54, so right-aligning at 60 puts the first
        // column at 6 (column 5 stays background), and lifting y 8 by the font height 8 gives top
        // row 0.
        assertEquals(54, GameResources.textWidth(2, 31));
        assertEquals(BACKGROUND, pixel(image, 5, 0));
        assertEquals(WHITE, pixel(image, 6, 0));
        assertEquals(WHITE, pixel(image, 10, 6));
        assertEquals(BACKGROUND, pixel(image, 11, 3));
        assertEquals(BACKGROUND, pixel(image, 6, 7));
        // "GLOBAL" covers 6 * 6 = 36 columns from x 6, so 6 + 36 + 2 falls inside the space.
        assertEquals(BACKGROUND, pixel(image, 6 + 36 + 2, 3));
        GameResources.drawNumber(g, 305, 0, 10, 0);
        // Three digits of 6 give 18; from x 0 the last inked column is 16 and column 17 is the
        // empty pitch column; 0 still counts as one digit, giving 6.
        assertEquals(18, GameResources.numberWidth(305));
        assertEquals(WHITE, pixel(image, 16, 10));
        assertEquals(BACKGROUND, pixel(image, 17, 10));
        assertEquals(6, GameResources.numberWidth(0));
        GameResources.charDraw(g, 'A', 30, 10, 0);
        assertEquals(6, GameResources.charWidth());
        // With 'A' drawn at x 30, y 10, column 34 on row 16 is inked.
        assertEquals(WHITE, pixel(image, 34, 16));
        assertEquals(8, GameResources.getFontHeight());
        // Group 2 holds 32 texts, so index 31 used above is the last one.
        assertEquals(32, GameResources.getTextCount(2));
    }

    @Test
    public void otherFontModesAdvanceByGlyphWidth() {
        GameState.fontMode = 1;
        // Mode 1 adds each glyph's own width: 8 glyphs of 5 plus a 3-wide space give 43, and 305
        // gives 3 * 5 = 15.
        assertEquals(8 * 5 + 3, GameResources.textWidth(2, 31));
        assertEquals(15, GameResources.numberWidth(305));
        assertEquals(3, GameResources.getImage(' ').getWidth());
        Image image = screen();
        GameResources.drawText(image.getGraphics(), 2, 31, 0, 0, 0);
        // Left-aligned at 0, x 5 starts the second glyph; "GLOBAL" ends at 30, the space covers 30
        // to 32, and '3' begins inked at 33.
        assertEquals(WHITE, pixel(image, 5, 0));
        assertEquals(BACKGROUND, pixel(image, 31, 0));
        assertEquals(WHITE, pixel(image, 33, 0));
    }
}
