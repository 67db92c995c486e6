/*
 * Holds a single static MIDI player for background music, together with a paused flag and a volume
 * level. play tears down any current player, builds a new one that loops, applies the volume, and
 * starts it unless paused. pause and resume set or clear the flag and stop or restart playback.
 * The saved volume is read from the record store once, when the first player is created.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private static Player player;
    private static boolean paused;
    private static byte volume = 100;
    private static VolumeControl volumeControl;
    private static boolean volumeLoaded;

    private static final Player createPlayer(String path) {
        try {
            // Any Class reference serves here to read a resource bundled with the application.
            InputStream stream = "".getClass().getResourceAsStream(path);
            Player created;
            (created = Manager.createPlayer(stream, "audio/midi")).realize();
            volumeControl = (VolumeControl)created.getControl("VolumeControl");
            // volumeLoaded limits the record store read to the first player created.
            if (!volumeLoaded && RecordStoreHelper.hasRecords("musicVol")) {
                volume = RecordStoreHelper.readByteValue("musicVol", volume, 1);
                volumeLoaded = true;
            }

            return created;
        } catch (Throwable ignored) {
            // Any failure returns null. play then throws on prefetch and its catch swallows it,
            // leaving player null so pause and resume do nothing.
            return null;
        }
    }

    public static final void play(String path, int loops) {
        try {
            if (player != null) {
                try {
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                        player.deallocate();
                    }

                    player.close();
                    player = null;
                } catch (Throwable ignored) {
                }
            }

            (player = createPlayer(path)).prefetch();
            // A loop count of -1 makes the player repeat indefinitely.
            player.setLoopCount(-1);
            volumeControl.setLevel(volume);
            startPlayback();
        } catch (Throwable ignored) {
        }
    }

    public static final void pause() {
        // The flag is set even without a player, so a later play creates and prefetches a player
        // but startPlayback will not start it until resume.
        paused = true;
        if (player == null) {
            return;
        }

        try {
            if (player.getState() != Player.PREFETCHED) {
                player.stop();
            }
        } catch (Exception ignored) {
        }
    }

    public static final void resume() {
        paused = false;
        startPlayback();
    }

    private static void startPlayback() {
        if (player == null) {
            return;
        }

        try {
            if (!paused && player.getState() != Player.STARTED) {
                player.start();
            }
        } catch (Exception ignored) {
        }
    }
}
