package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sending an SMS through JSR-120 from a command sms:<number>:<field> and from the app's own hook
 * prj://sendsms/<number>|<url>; the messages go to a message centre this test listens on (system
 * property sms.smsc).
 */
public class SmsTest {

	static ServerSocket smsc;

	@BeforeClass
	public static void start() throws Exception {
		smsc = new ServerSocket(0);
		smsc.setSoTimeout(10000);
		System.setProperty("sms.smsc", "localhost:" + smsc.getLocalPort());
		AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		smsc.close();
	}

	@Test
	public void sendsTheFieldThenLoadsTheNextPage() throws Exception {
		AppRunner.sceneCommand(AppRunner.open("sms.xml"), "Versturen");
		assertEquals("sms://0612345678\tHallo", received());
		AppRunner.waitForScene(MixScene.class, "smsdone.xml");
	}

	@Test
	public void theHookSendsTheFormBodyThenLoadsItsPage() throws Exception {
		AppRunner.sceneCommand(AppRunner.open("sms.xml"), "Via de app");
		assertEquals("sms://0612345678\tHallo", received());
		AppRunner.waitForScene(MixScene.class, "smsdone.xml");
	}

	@Test
	public void anEmptyRequiredTextShowsTheMessageAndATypedTextGoesOutAsTyped() throws Exception {
		MixScene scene = AppRunner.open("sms.xml");
		FormsTest.type("");
		AppRunner.sceneCommand(scene, "Versturen");
		assertEquals("Vul een tekst in", FormsTest.alertText());
		FormsTest.dismiss();
		FormsTest.type("Hallo Anna & co");
		AppRunner.sceneCommand(scene, "Versturen");
		assertEquals("sms://0612345678\tHallo Anna & co", received());
		AppRunner.waitForScene(MixScene.class, "smsdone.xml");
	}

	@Test
	public void aFailedSendIsReported() throws Exception {
		int closed = smsc.getLocalPort();
		System.setProperty("sms.smsc", "localhost:1"); // nobody listens there
		try {
			AppRunner.sceneCommand(AppRunner.open("sms.xml"), "Versturen");
			AppRunner.waitForText("SMS versturen mislukt");
			AppRunner.key(AppRunner.LEFT_SOFT); // OK: the alert holds up the program until dismissed
			AppRunner.waitForScene(MixScene.class, "smsdone.xml");

			AppRunner.sceneCommand(AppRunner.open("sms.xml"), "Via de app");
			AppRunner.waitForScene(MixScene.class, "/smserror.xml");
		} finally {
			System.setProperty("sms.smsc", "localhost:" + closed);
		}
	}

	private static String received() throws Exception {
		try (Socket s = smsc.accept()) {
			return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		}
	}
}
