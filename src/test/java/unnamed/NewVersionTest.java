package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

import com.jallador.m2active.M2Active;

/**
 * A 409 from the server: this version can no longer be used. "Nee" leads to the quit
 * confirmation, whose "Nee" brings the question back; "Ja" with PlatformRequestUpgrade true hands
 * the UpgradeUrl to the platform.
 */
public class NewVersionTest {

	@Test
	public void a409AsksForTheNewVersionUntilTheUserTakesIt() throws Exception {
		final Vector requests = new Vector();
		Message.addListener((level, title, text, thrown) -> requests.addElement(text));
		M2Active app = AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
		AppRunner.select("Settings, upgrade, log");
		AppRunner.waitForScene(MixScene.class, "settings.xml");
		AppRunner.select("This version is too old");
		AppRunner.waitForText("Er is een nieuwe versie beschikbaar");
		AppRunner.key(AppRunner.RIGHT_SOFT); // Nee
		AppRunner.waitForText("Wil je het programma afsluiten?");
		AppRunner.key(AppRunner.RIGHT_SOFT); // Nee
		AppRunner.waitForText("Er is een nieuwe versie beschikbaar");

		AppConfig.getInstance().platformRequestUpgrade = "true";
		AppRunner.key(AppRunner.LEFT_SOFT); // Ja
		AppRunner.waitForText("Het programma wordt afgesloten.");
		assertEquals("[MIDlet requests that the device handle the following URL: http://gateway/upgrade]",
				requests.toString());
	}
}
