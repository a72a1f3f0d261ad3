/*
 * Plays one MIDI resource at a time through MMAPI. play closes any previous player before it
 * creates a new one, and it does nothing until enable has been called. disable stops the current
 * player first, so no track keeps playing once sound is disabled.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI tracks through the phone's MMAPI. While disabled it stays silent.
 */
public final class MusicPlayer {

    private static boolean enabled;

    private static Player player;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        stop();
        enabled = false;
    }

    public static void play(String name, boolean loop) {
        if (!enabled) {
            return;
        }
        stop();
        try {
            // If createPlayer fails, player stays null; if start fails, the player stays set.
            // Either error is only printed.
            player = Manager.createPlayer(new Object().getClass().getResourceAsStream(name), "audio/midi");
            if (loop) {
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
