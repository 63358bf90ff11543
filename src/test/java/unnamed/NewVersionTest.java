package unnamed;

import org.junit.Test;

/**
 * A 409 from the server: this version can no longer be used. "Nee" leads to the quit
 * confirmation, whose "Nee" brings the question back; "Ja" with the descriptor's
 * PlatformRequestUpgrade false fetches the UpgradeUrl, and the server then pushes the download link.
 */
public class NewVersionTest {

	@Test
	public void a409AsksForTheNewVersionUntilTheUserTakesIt() throws Exception {
		AppRunner.start();
		// The boot page must be shown before its entries can be selected.
		AppRunner.waitForScene(MixScene.class, "boot.xml");
		AppRunner.select("Settings, upgrade, log");
		AppRunner.waitForScene(MixScene.class, "settings.xml");
		AppRunner.select("This version is too old");
		// Each answer waits for its question's text, so the soft key reaches the right alert.
		AppRunner.waitForText("Er is een nieuwe versie beschikbaar");
		AppRunner.key(AppRunner.RIGHT_SOFT); // Nee
		AppRunner.waitForText("Wil je het programma afsluiten?");
		AppRunner.key(AppRunner.RIGHT_SOFT); // Nee
		AppRunner.waitForText("Er is een nieuwe versie beschikbaar");
		AppRunner.key(AppRunner.LEFT_SOFT); // Ja
		AppRunner.waitForText("Je ontvangt een push-bericht waarmee je de nieuwe versie kunt downloaden.");
	}
}
