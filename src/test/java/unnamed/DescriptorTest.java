package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.jallador.m2active.M2Active;

/**
 * A descriptor without one of its required properties stops the start with the fatal alert
 * naming it, before anything is loaded.
 */
public class DescriptorTest {

	@Test
	public void aMissingPropertyEndsInTheFatalAlert() throws Exception {
		// The descriptor is built without LogUrl.
		AppRunner.leaveOut = "LogUrl";
		M2Active app = AppRunner.start();
		AppRunner.waitForText("Key missing in jad: LogUrl");
		assertEquals(17, M2Active.getState(app)); // STATE_ALERT_FATAL: its OK quits
		assertNull(AppConfig.getInstance().contentUrl); // properties after the missing one stay unread
		assertNull(M2Active.getCurrentScene(app));
	}
}
