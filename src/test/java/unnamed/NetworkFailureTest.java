package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A gateway that does not offer the http service: the program cannot load its pages, so its alert
 * offers the descriptor's FallbackUrl, which goes to the platform; that declines it and the
 * bundled nojava scene shows.
 */
public class NetworkFailureTest {

	@Test
	public void fallsBackToTheBundledNojavaScene() throws Exception {
		AppRunner.refused = "http";
		AppRunner.start();
		AppRunner.waitForText(AppConfig.getInstance().netConfigMsg);
		assertEquals(AppConfig.getInstance().netConfigMsg + "\n.|", AppRunner.texts());
		AppRunner.key(AppRunner.LEFT_SOFT); // OK: FallbackUrl goes to the platform
		AppRunner.waitForScene(MixScene.class, "/nojava.xml");
	}
}
