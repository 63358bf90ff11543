package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A gateway that does not offer the http service: the program cannot load its pages, so its alert
 * offers the descriptor's FallbackUrl, which goes to the platform; that declines it and the
 * bundled nojava scene shows. Its retry reaches the gateway again once it offers the service.
 */
public class NetworkFailureTest {

	@Test
	public void fallsBackToTheBundledNojavaScene() throws Exception {
		// Refused before start, so the very first request fails.
		AppRunner.refused = "http";
		AppRunner.start();
		AppRunner.waitForText(AppConfig.getInstance().netConfigMsg);
		assertEquals(AppConfig.getInstance().netConfigMsg + "\n.|", AppRunner.texts());
		AppRunner.key(AppRunner.LEFT_SOFT); // OK: FallbackUrl goes to the platform
		Scene nojava = AppRunner.waitForScene(MixScene.class, "/nojava.xml");
		// A service that reads and hangs up makes the retry fail again, so the same alert returns.
		gateway.Gateway.register("http", channel -> channel.in().read()); // hangs up on each request
		AppRunner.select("Opnieuw proberen");
		AppRunner.waitForText(AppConfig.getInstance().netConfigMsg);
		AppRunner.key(AppRunner.LEFT_SOFT);
		// A new scene object shows nojava was loaded again, not the old one still shown.
		AppRunner.waitFor(() -> AppRunner.waitForScene(MixScene.class, "/nojava.xml") != nojava, "nojava loaded again");
		// The content service again, so the next retry reaches the boot page.
		gateway.Gateway.register("http", new gateway.HttpService(new java.io.File("stubs/content"), AppRunner.data));
		AppRunner.select("Opnieuw proberen"); // the network is back
		AppRunner.waitForScene(MixScene.class, "/boot.xml");
	}
}
