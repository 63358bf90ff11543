package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * The audio recorder item records from the phone's microphone (the stand-in capture player), plays
 * the recording back and posts it with the form to the gateway stand-in.
 */
public class AudioTest {

	@Test
	public void recordingArrivesAtTheGatewayAsWavOfTheRecordedLength() throws Exception {
		MixScene scene = open();
		AppRunner.key(AppRunner.LEFT); // record button
		AppRunner.key(AppRunner.FIRE);
		// The time between the two FIRE presses is what gets recorded; the check below allows 1.4
		// to 2.2 s for delays of the key handling.
		Thread.sleep(1500);
		AppRunner.key(AppRunner.FIRE);
		AppRunner.sceneCommand(scene, "Versturen");
		AppRunner.waitForScene(MixScene.class, "/voice");
		// The last stored file that matches the voice-memo suffix is taken as this test's
		// recording.
		File[] stored = AppRunner.data.listFiles((dir, name) -> name.endsWith("-voice-memo.bin"));
		AudioInputStream wav = AudioSystem.getAudioInputStream(stored[stored.length - 1]);
		double seconds = wav.getFrameLength() / wav.getFormat().getFrameRate();
		assertTrue("recorded " + seconds + " s", seconds > 1.4 && seconds < 2.2);
	}

	@Test
	public void theStopTimeEndsARecordingAtItsLimit() throws Exception {
		MixScene scene = open();
		AudioRecordItem item = item(scene);
		java.lang.reflect.Field limit = AudioRecordItem.class.getDeclaredField("maxRecordTime");
		limit.setAccessible(true);
		// maxRecordTime is static, so the new limit reaches every recorder; 500000 is the 0.5 s
		// checked below. The finally puts back 30000000 so later tests in the same JVM are not cut
		// short.
		limit.setLong(null, 500000);
		try {
			AppRunner.key(AppRunner.LEFT);
			AppRunner.key(AppRunner.FIRE);
			// There is no second FIRE, so bytes appear only once the stop time ends the recording.
			AppRunner.waitFor(() -> item.getBytes().length > 0, "the recording ended by its stop time");
		} finally {
			limit.setLong(null, 30000000);
		}
		AudioInputStream wav = AudioSystem.getAudioInputStream(new ByteArrayInputStream(item.getBytes()));
		// 0.5 s at 8000 frames per second gives 4000 frames; 200 frames (25 ms) of leeway are
		// allowed.
		assertEquals(4000, wav.getFrameLength(), 200); // 0.5 s at 8 kHz
	}

	@Test
	public void playbackRunsForTheRecordingAndEndsByItself() throws Exception {
		MixScene scene = open();
		AudioRecordItem item = item(scene);
		AppRunner.key(AppRunner.RIGHT); // play button, nothing recorded yet
		AppRunner.key(AppRunner.FIRE);
		assertEquals("nothing to play", AudioRecordItem.READY, state(item));
		AppRunner.key(AppRunner.FIRE);
		AppRunner.key(AppRunner.LEFT);
		AppRunner.key(AppRunner.FIRE);
		Thread.sleep(1000);
		AppRunner.key(AppRunner.FIRE);
		AppRunner.key(AppRunner.FIRE); // play
		assertEquals(AudioRecordItem.PLAYING, state(item));
		AppRunner.waitFor(() -> state(item) == AudioRecordItem.READY, "the playback's end");
	}

	static MixScene open() throws Exception {
		return AppRunner.open("record.xml");
	}

	static AudioRecordItem item(MixScene scene) {
		// The recorder is the owner of the form's second item (index 1).
		return (AudioRecordItem) ((Choice) scene.items.elementAt(1)).owner;
	}

	static int state(AudioRecordItem item) throws ReflectiveOperationException {
		java.lang.reflect.Field state = AudioRecordItem.class.getDeclaredField("state");
		state.setAccessible(true);
		return state.getInt(item);
	}
}
