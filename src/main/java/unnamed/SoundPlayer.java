/*
 * Loads a numbered sound resource fully into memory and wraps it in a MIDP media Player, choosing
 * the content type from the track number. start realizes and prefetches the player and applies
 * MainCanvas.musicVolume when a volume control exists. It returns false when there is no player.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    Player player;
    private byte[] data;

    public SoundPlayer(int track) {
        try {
            // Resources are named "/a" followed by the track number; for example, track 5 is /a5.
            InputStream is = GameCanvas.getResource("".getClass(), "/a" + track);
            data = Codec.readAll(is);
            is.close();
            // Tracks below 100 are MIDI, 100 to 199 are WAV, and 200 and above are AMR.
            player = Manager.createPlayer(new ByteArrayInputStream(data),
                (track < 100) ? "audio/midi"
                : (track < 200) ? "audio/x-wav"
                : "audio/amr");
        } catch (Throwable t) {
            // Any failure, checked or not, propagates out of the constructor unwrapped.
            throw sneakyThrow(t);
        }
    }

    public final boolean start() throws MediaException {
        if (player == null) return false;
        player.realize();
        // Prepares the player and sets its volume; playback itself is not started here.
        player.prefetch();
        VolumeControl vc;
        if ((vc = (VolumeControl) player.getControl("VolumeControl")) != null)
            vc.setLevel(MainCanvas.musicVolume);
        return true;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only exists so callers can write throw.
        throw (T) thrown;
    }
}
