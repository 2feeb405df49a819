package unnamed;

import javax.microedition.media.Player;

/**
 * The two audio resources all sound goes through: channel 1 the music, channel 2 the effects. Each
 * holds one MMAPI player at a time, which MusicPlayer puts there.
 */
public final class SoundManager {
    static Player[] players = new Player[3];

    /** Starts, or goes on with, what the channel holds. */
    public static void play(int channel) {
        try {
            if (players[channel] != null) {
                players[channel].start();
            }
        } catch (Exception e) {
            // a player that ended is closed; MusicPlayer.tick replaces the music's
        }
    }

    /** Releases the channel's player. */
    public static void stop(int channel) {
        if (players[channel] != null) {
            players[channel].close();
            players[channel] = null;
        }
    }
}
