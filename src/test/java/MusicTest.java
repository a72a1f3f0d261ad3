/*
 * Checks that GameResources' music calls drive MusicPlayer. With sound on, playMusic starts the
 * current track and stopMusic drops the player. With sound off, musicOff set or no track, no
 * player exists. The player field is read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends PhoneTest {

    private static Player player() throws Exception {
        return (Player) field(MusicPlayer.class, "player");
    }

    @Test
    public void playMusicStartsTheCurrentTrackWhileSoundIsOn() throws Exception {
        GameState.currentTrack = 0;
        GameResources.soundOn();
        GameResources.playMusic();
        assertEquals(Player.STARTED, player().getState());
        GameResources.stopMusic();
        assertNull(player());
        GameResources.playMusic();
        // soundOff must close the running player, and a later playMusic must stay silent.
        GameResources.soundOff();
        assertNull(player());
        GameResources.playMusic();
        assertNull(player());
    }

    @Test
    public void musicOffOrNoTrackKeepsItSilent() throws Exception {
        GameResources.soundOn();
        GameState.musicOff = true;
        GameState.currentTrack = 0;
        GameResources.playMusic();
        assertNull(player());
        GameState.musicOff = false;
        // -1 means no track, so nothing must play even with music allowed.
        GameState.currentTrack = -1;
        GameResources.playMusic();
        assertNull(player());
        // Sound is turned off again so that later tests start with music disabled.
        GameResources.soundOff();
    }
}
