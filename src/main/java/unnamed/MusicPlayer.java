/*
 * Keeps a single static MIDI Player. play closes any earlier player, loads the named resource,
 * prefetches it, sets the loop count and the stored volume, and then calls start. pause and resume
 * set a flag that start checks, so while paused a call to play loads the track but does not start
 * it. Volume is held to the range 0 to 100 and saved through RecordStoreUtil under "musicVol". It
 * is read back only the first time a player is created, and only if that record exists.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private static boolean paused;
    private static boolean volumeLoaded;
    private static Player player;
    private static byte volume;
    private static VolumeControl volumeControl;

    static {
        volume = 100;
    }

    public static final boolean isPlaying() {
        // 400 is Player.STARTED.
        if (player != null && player.getState() == 400) {
            return true;
        }
        return false;
    }

    private static final Player createPlayer(String path) {
        InputStream inputStream = null;
        Player load = null;
        try {
            // The path is resolved through the String class, so it needs to be an absolute
            // resource path within the application jar.
            inputStream = "".getClass().getResourceAsStream(path);
            load = Manager.createPlayer(inputStream, "audio/midi");
            load.realize();
            // The volume control is replaced each time a player is created, so setVolume always
            // acts on the newest player.
            volumeControl = (VolumeControl) ((Controllable) load).getControl("VolumeControl");
            // volumeLoaded is set only after a successful read, so the lookup is tried again on
            // every creation until the record exists.
            if (!volumeLoaded && RecordStoreUtil.recordExists("musicVol")) {
                volume = RecordStoreUtil.readByte("musicVol", volume, 1);
                volumeLoaded = true;
            }
        } catch (Throwable t) {
            // Any failure gives null. play then throws at prefetch, its outer catch swallows that,
            // and player stays null.
            return null;
        }
        return load;
    }

    public static final void stop() {
        if (player == null) {
            return;
        }
        try {
            // 300 is Player.PREFETCHED, the state a player returns to once stopped, so an already
            // stopped player is left alone.
            if (player.getState() != 300) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public static final void play(String str, int i) {
        try {
            if (player != null) {
                try {
                    // Only a started player is stopped and deallocated first; close is called in
                    // every case.
                    if (player.getState() == 400) {
                        player.stop();
                        player.deallocate();
                    }
                    player.close();
                    player = null;
                } catch (Throwable th) {
                }
            }
            player = createPlayer(str);
            player.prefetch();
            player.setLoopCount(i);
            volumeControl.setLevel(volume);
            start();
        } catch (Throwable th2) {
        }
    }

    /**
     * Out-of-range input is held at the ends, so 150 stores 100 and -5 stores 0. The value is
     * saved even when no player exists yet.
     */
    public static final void setVolume(int i) {
        if (i >= 100) {
            volume = (byte) 100;
        } else if (i <= 0) {
            volume = (byte) 0;
        } else {
            volume = (byte) i;
        }
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
        RecordStoreUtil.writeByte("musicVol", volume, 1);
    }

    public static final void pause() {
        paused = true;
        stop();
    }

    public static final void resume() {
        paused = false;
        start();
    }

    public static final void start() {
        if (player == null) {
            return;
        }
        try {
            // Does nothing while paused, or when the player is already started.
            if (!paused && player.getState() != 400) {
                player.start();
            }
        } catch (Exception e) {
        }
    }
}
