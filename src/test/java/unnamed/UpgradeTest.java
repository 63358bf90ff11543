package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.jallador.m2active.M2Active;

/**
 * The server flags a new version with x-m2active-newversion: true: the page's upgrade blocks show,
 * and its cmd://UPGRADE fetches the UpgradeUrl the server named in x-m2active-upgradeurl (the
 * descriptor's PlatformRequestUpgrade is false); the server then pushes the download link.
 */
public class UpgradeTest {

	@Test
	public void aFlaggedVersionOffersTheUpgradeAndFetchesItsUrl() throws Exception {
		M2Active app = AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
		assertTrue(!app.busy);
		AppRunner.select("Settings, upgrade, log");
		AppRunner.waitForScene(MixScene.class, "settings.xml");
		AppRunner.select("A new version is out");
		AppRunner.waitForScene(MixScene.class, "upgradeoffer.xml");
		assertTrue(app.busy);
		assertEquals("http://gateway/upgrade?from=upgradeoffer", AppConfig.getInstance().upgradeUrl);
		assertEquals("http://gateway/boot.xml?from=upgradeoffer", AppConfig.getInstance().bootUrl);
		assertEquals("upgradeoffered", ((Analytics.Recorded) Analytics.events.lastElement()).name); // x-m2active-write-mis

		AppRunner.select("Get the new version");
		AppRunner.waitForText("Je ontvangt een push-bericht waarmee je de nieuwe versie kunt downloaden.");
		String kept = new String(Files.readAllBytes(new File(AppRunner.data, "upgrade-0001.txt").toPath()), "UTF-8");
		assertTrue(kept, kept.startsWith("GET ") && kept.contains("/upgrade?from=upgradeoffer"));
	}
}
