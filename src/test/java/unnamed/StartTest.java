package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The program starts as the README's start runs it: the splash scene moves on by itself to the
 * boot scene, which the gateway stand-in serves.
 */
public class StartTest {

	@Test
	public void reachesTheBootSceneFromTheGateway() throws Exception {
		AppRunner.start();
		Scene boot = AppRunner.waitForScene(MixScene.class, "boot.xml");
		assertSame(boot.screen, AppRunner.current());
	}
}
