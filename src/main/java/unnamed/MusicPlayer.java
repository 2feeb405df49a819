package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Effects 0 select, 1 back, 2 hit on channel 2; music tracks 1 to 3 on channel 1. The music plays
 * only while loopTrack is on, and then starts over each time it ends.
 */
public final class MusicPlayer {
    public static boolean loopTrack;
    /** The track that plays, or that plays next when it was only recorded (from the pause menu). */
    public static int trackIndex = 1;

    /** The first player builds the synthesizer's sound bank: better at start than at the first select. */
    public static void init() {
        SoundManager.players[2] = load("/snd/effect0.mid");
    }

    public static void play(byte id) {
        play(id, false, 0);
    }

    public static void play(byte id, boolean music) {
        play(id, music, 0);
    }

    /** An effect by id, or with music set the track trackIndex, from fromMs on. */
    public static void play(byte id, boolean music, int fromMs) {
        if (music && !loopTrack) {
            return;
        }
        int channel = music ? 1 : 2;
        Player player = load(music ? "/snd/track" + trackIndex + ".mid" : "/snd/effect" + id + ".mid");
        SoundManager.stop(channel);
        SoundManager.players[channel] = player;
        try {
            player.setMediaTime(fromMs * 1000L);
        } catch (Exception e) {
        }
        SoundManager.play(channel);
    }

    public static void pause() {
        try {
            if (SoundManager.players[1] != null) {
                SoundManager.players[1].stop();
            }
        } catch (Exception e) {
        }
    }

    public static void resume() {
        if (loopTrack) {
            SoundManager.play(1);
        }
    }

    public static void stop() {
        SoundManager.stop(1);
    }

    /** Starts the music over once it has ended, with the track recorded by then. */
    public static void tick() {
        if (loopTrack && SoundManager.players[1] != null && SoundManager.players[1].getState() == Player.CLOSED) {
            play((byte) 0, true, 0);
        }
    }

    private static Player load(String name) {
        try {
            Player player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(name), "audio/midi");
            player.prefetch();
            return player;
        } catch (Exception e) {
            return null;
        }
    }
}
