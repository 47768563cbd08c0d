import java.io.IOException;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays the music of the game.
 */
public final class SoundPlayer {

    // Track asked for last, or -1 for none.
    static int track = -1;

    // Clip of the music being played, or null.
    private static Clip clip;

    // Stops what plays, then loops /m<track>.wav; where the machine has no audio line it plays nothing.
    public static void play(int track) {
        // Closes the old clip first, so only one track ever loops.
        if (clip != null) {
            clip.close();
            clip = null;
        }
        // Recorded even when no audio line can play it.
        SoundPlayer.track = track;
        try {
            Clip next = AudioSystem.getClip();
            next.open(AudioSystem.getAudioInputStream(SoundPlayer.class.getResource("/m" + track + ".wav")));
            next.loop(Clip.LOOP_CONTINUOUSLY);
            clip = next;
        } catch (LineUnavailableException | IllegalArgumentException e) {
            // No audio line: the music is not played.
        } catch (UnsupportedAudioFileException | IOException e) {
            // A file that cannot be decoded or read stops the game instead of going silent.
            throw new IllegalStateException(e);
        }
    }
}
