/*
 * Holds the game's global state as public static fields with no methods. It keeps the MIDlet and
 * canvas, data filled in during resource loading, the screen size, build and menu settings, sound
 * settings, key flags raised by the canvas, and frame and time counters, so every class reads and
 * writes the same values.
 */
import javax.microedition.lcdui.Image;

/**
 * The game's shared state, read and written by GameResources and the canvas.
 */
public final class GameState {

    public static GameMIDlet midlet;

    public static GameCanvas canvas;

    public static String version;

    public static int midiCount;

    public static int[] presetOffsets;

    public static int[] mapColors;

    public static int[][] configValues;

    public static byte[] saveData;

    public static Image[] images;

    public static Image[] sprites;

    public static int screenWidth;

    public static int screenHeight;

    public static int fontMode;

    public static String moreUrl;

    public static boolean demoMode;

    public static int demoTime;

    public static String shortNumber;

    public static String paymentCode;

    public static String paymentText;

    public static boolean hasLanguages;

    /**
     * With a single language, loading sets this to {0, 2, 3}, as BuildVariantTest checks.
     */
    public static int[] mainMenuItems;

    public static boolean musicOff;

    // -1 is "no track"
    public static int currentTrack = -1;

    public static boolean upPressed;

    public static boolean downPressed;

    public static boolean leftPressed;

    public static boolean rightPressed;

    public static boolean firePressed;

    public static boolean softLeftPressed;

    public static boolean softRightPressed;

    /**
     * Raised by every key press, including keys that map to no game action.
     */
    public static boolean anyKeyPressed;

    /**
     * GameCanvas.run adds one per loop, and pauseTimer compares against it.
     */
    public static int frameCount;

    public static long pausedTime;

    public static long lastTime;

    public static long frameTime;
}
