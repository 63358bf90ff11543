/*
 * Stand-in for JSR-135's Manager, in front of MicroEmulator's own (which this class shadows on the
 * class path, and which gives no player for a locator): capture://audio, the phone's microphone,
 * gets the stand-in CapturePlayer; a stream goes to MicroEmulator's own SampledAudioPlayer, and
 * where this machine has no sound line for it, to a CapturePlayer that plays it silently for its
 * length. Only the members this program calls.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // A null locator throws NullPointerException here, where JSR-135 specifies
        // IllegalArgumentException.
        if (!locator.equals("capture://audio")) {
            throw new MediaException("no player for " + locator);
        }
        return new CapturePlayer(null, "audio/x-wav");
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            data.write(buffer, 0, n);
        }
        SampledAudioPlayer player = new SampledAudioPlayer();
        try {
            if (player.open(new ByteArrayInputStream(data.toByteArray()), type)) {
                MIDletBridge.addMediaPlayer(player);
                return player;
            }
        } catch (IllegalArgumentException noSoundLine) {
        }
        return new CapturePlayer(data.toByteArray(), type);
    }
}
