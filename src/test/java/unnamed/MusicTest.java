/*
 * Emulator test of the music choices from the first run. Choosing row 1 at the music question
 * starts track 1 in a loop, and a new player takes over when it ends. Each menu choice swaps the
 * effect player. Choosing row 0 from options turns the loop off and leaves the track's player
 * stopped in PREFETCHED.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    @Test
    public void aTrackPlaysInALoopOffStopsItAndSelectSounds() {
        Phone.start();
        Phone.waitForState(10, 8000);
        Phone.key(Phone.FIRE);
        Phone.waitForState(11, 1000);
        // The music question opens on row 0, no music; row 1 starts track 1 looping in channel 1.
        assertEquals(0, MenuController.selectedIndex);
        Phone.choose(1);
        Phone.waitForState(2, 1000);
        assertTrue(MusicPlayer.loopTrack);
        assertEquals(1, MusicPlayer.trackIndex);
        Player track = SoundManager.players[1];
        assertEquals(Player.STARTED, track.getState());
        // track 1 lasts 4 s: then it starts over
        Phone.waitFor("the track again", 8000, () -> SoundManager.players[1] != track && SoundManager.players[1].getState() == Player.STARTED);

        // The effect channel's player before a menu choice: the choice puts a different one there.
        Player effect = SoundManager.players[2];
        Phone.choose(1);
        Phone.waitForState(3, 1000);
        assertNotSame("select sounds", effect, SoundManager.players[2]);
        Phone.choose(0);
        Phone.waitForState(11, 1000);
        // Back at the music question from options, row 1 is preselected because that track is in
        // force; row 0 then turns the loop off and leaves its player no longer started.
        assertEquals("the track in force is marked", 1, MenuController.selectedIndex);
        Phone.choose(0);
        Phone.waitForState(3, 1000);
        assertFalse(MusicPlayer.loopTrack);
        assertEquals(Player.PREFETCHED, SoundManager.players[1].getState());
    }
}
