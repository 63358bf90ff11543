/*
 * Stand-in for the phone's microphone player (JSR-135 capture://audio with RecordControl,
 * StopTimeControl and VolumeControl), which MicroEmulator lacks. Recording takes the time between
 * start and stop (or the stop time) and commit writes a WAV of that length (8 kHz, 16-bit mono, a
 * quiet 440 Hz tone) to the record stream. Given a WAV instead, it plays it silently: it runs for
 * the WAV's length and reports end of media.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;

final class CapturePlayer implements Player, RecordControl, StopTimeControl, VolumeControl, Runnable {

    private static final int RATE = 8000;

    private final Vector listeners = new Vector();
    private final String type;
    private final long duration;
    private int state = UNREALIZED;
    private long mediaTime;
    private long startedAt;
    private long stopTime = Long.MAX_VALUE;
    private OutputStream recordStream;
    private boolean recording;
    private int level = 100;
    private boolean muted;

    /** A microphone when wav is null, else a player of that WAV. */
    CapturePlayer(byte[] wav, String type) {
        this.type = type;
        this.duration = wav == null ? TIME_UNKNOWN : wav.length < 44 ? 0
                : (wav.length - 44) * 1000000L / Math.max(1, (wav[28] & 0xff) | (wav[29] & 0xff) << 8 | (wav[30] & 0xff) << 16);
    }

    public synchronized void realize() {
        if (state == UNREALIZED) state = REALIZED;
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    /**
     * Unlike JSR-135, starting posts no STARTED event, and stop() posts no STOPPED.
     */
    public synchronized void start() {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            startedAt = System.currentTimeMillis();
            new Thread(this, "capture-player").start();
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    /**
     * Unlike JSR-135, closing posts no CLOSED event, and later calls are not refused.
     */
    public synchronized void close() {
        state = CLOSED;
    }

    /** Watches the clock while started: the stop time ends a recording, the length a playback. */
    public void run() {
        while (true) {
            String event = null;
            synchronized (this) {
                if (state != STARTED) return;
                long now = getMediaTime();
                if (now >= stopTime) {
                    stop();
                    mediaTime = stopTime;
                    event = "stoppedAtTime";
                } else if (duration != TIME_UNKNOWN && now >= duration) {
                    stop();
                    mediaTime = duration;
                    event = PlayerListener.END_OF_MEDIA;
                }
            }
            if (event != null) {
                fire(event, new Long(mediaTime));
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized long getMediaTime() {
        return state == STARTED ? mediaTime + (System.currentTimeMillis() - startedAt) * 1000 : mediaTime;
    }

    /**
     * The time is stored as given, where JSR-135 clamps it to the content and throws before
     * realization.
     */
    public long setMediaTime(long now) {
        return mediaTime = now;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    /**
     * The loop count is ignored, so media plays once where JSR-135 would repeat it.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    private void fire(String event, Object data) {
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((PlayerListener) copy.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public Control getControl(String controlType) {
        String name = controlType.substring(controlType.lastIndexOf('.') + 1);
        return (name.equals("RecordControl") || name.equals("StopTimeControl")) && duration == TIME_UNKNOWN
                || name.equals("VolumeControl") ? this : null;
    }

    public Control[] getControls() {
        return duration == TIME_UNKNOWN ? new Control[] { this } : new Control[0];
    }

    // RecordControl

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public void startRecord() {
        recording = true;
    }

    /** Ends the recording and writes it to the record stream as a WAV of the recorded length. */
    public void commit() throws IOException {
        if (!recording) return;
        recording = false;
        int frames = (int) (getMediaTime() * RATE / 1000000);
        byte[] wav = new byte[44 + frames * 2];
        System.arraycopy("RIFF    WAVEfmt ".getBytes(), 0, wav, 0, 16);
        System.arraycopy("data".getBytes(), 0, wav, 36, 4);
        int[][] fields = { { 4, 36 + frames * 2 }, { 16, 16 }, { 20, 1 }, { 22, 1 }, { 24, RATE }, { 28, RATE * 2 },
                { 32, 2 }, { 34, 16 }, { 40, frames * 2 } }; // PCM, mono, 8 kHz, 2 bytes a frame, 16 bits
        for (int f = 0; f < fields.length; f++) {
            for (int i = 0; i < 4; i++) wav[fields[f][0] + i] |= (byte) (fields[f][1] >> (8 * i));
        }
        for (int i = 0; i < frames; i++) {
            int sample = (int) (2000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            wav[44 + 2 * i] = (byte) sample;
            wav[45 + 2 * i] = (byte) (sample >> 8);
        }
        recordStream.write(wav);
        recordStream.flush();
        fire("recordStopped", new Long(getMediaTime()));
    }

    // StopTimeControl

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    // VolumeControl

    public void setMute(boolean mute) {
        // Unlike JSR-135, no VOLUME_CHANGED event is posted.
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int level) {
        return this.level = Math.max(0, Math.min(100, level));
    }

    public int getLevel() {
        return level;
    }
}
