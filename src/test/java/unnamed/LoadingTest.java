package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.jallador.m2active.M2Active;

/**
 * The cache and what acts on it, the loading screen and its cancel, the error alerts and the
 * network-failure fallback, and quitting (last: it ends the MIDlet), on the gateway's sample pages.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadingTest {

	@Before
	public void startAtTheBootScene() throws Exception {
		AppRunner.startAtTheBootScene();
	}

	@Test
	public void cacheKeepsWhatWasSeenUntilTheServerOrTheUserDropsIt() throws Exception {
		CacheManager cache = CacheManager.getInstance();
		AppRunner.select("Cache");
		AppRunner.waitForScene(MixScene.class, "cache.xml");
		Object page = cache.get("cache.xml");
		AppRunner.select("This page again (from the cache)");
		AppRunner.waitForScene(MixScene.class, "cache.xml");
		assertSame(page, cache.get("cache.xml"));
		assertTrue("the image is kept too", cache.get("http://gateway/cache.png") != null);
		AppRunner.select("A page the gateway keeps out of the cache");
		AppRunner.waitForScene(MixScene.class, "cache-nostore.xml");
		assertNull(cache.get("cache-nostore.xml"));
		AppRunner.open("cache-as.xml");
		assertSame(cache.get("cache-as.xml"), cache.get("cache-alias.xml"));
		AppRunner.open("cache-invalidate.xml");
		assertNull(cache.get("cache.xml"));
		AppRunner.open("cache.xml");
		AppRunner.open("cache-clear.xml");
		assertNull(cache.get("cache.xml"));
	}

	@Test
	public void errorsShowTheirAlertsAndOkLoadsTheErrorUrl() throws Exception {
		String[][] cases = { { "A page that is not there (404)", "Probleem met de server. Onze excuses voor het ongemak.|" },
				{ "A server error (500)", "Probleem met de server. Onze excuses voor het ongemak.|" },
				{ "A broken page", "Probleem met de server. Onze excuses voor het ongemak.|" },
				{ "A page of an unknown type", "Deze content wordt niet ondersteund door jouw mobiel.|" } };
		for (String[] c : cases) {
			AppRunner.open("errors.xml");
			AppRunner.select(c[0]);
			waitForAlert();
			assertEquals(c[0], c[1], AppRunner.texts());
			AppRunner.key(AppRunner.LEFT_SOFT); // OK
			AppRunner.waitForScene(MixScene.class, "http://gateway/boot.xml");
		}
		AppRunner.open("errors.xml");
		AppRunner.select("A message from the server");
		waitForAlert();
		assertEquals("Hallo van de server.|", AppRunner.texts());
		AppRunner.key(AppRunner.LEFT_SOFT);
		AppRunner.waitForScene(MixScene.class, "message.xml");
	}

	@Test
	public void networkFailureFallsBackToTheBundledNojavaScene() throws Exception {
		M2Active.getInstance().onLoadError(601, "boot.xml"); // the http service could not be opened
		waitForAlert();
		assertEquals(AppConfig.getInstance().netConfigMsg + "\n.|", AppRunner.texts());
		AppRunner.key(AppRunner.LEFT_SOFT); // FallbackUrl goes to the platform, which declines it
		AppRunner.waitForScene(MixScene.class, "/nojava.xml");
	}

	@Test
	public void slowLoadShowsTheLoadingScreenUntilCancelled() throws Exception {
		AppRunner.select("Loading, errors and quit");
		Scene errors = AppRunner.waitForScene(MixScene.class, "errors.xml");
		AppRunner.select("A slow page (Annuleren stops it)");
		assertTrue(AppRunner.current() instanceof LoadingScreen);
		AppRunner.key(AppRunner.RIGHT_SOFT); // Annuleren
		assertSame(errors.screen, AppRunner.current());
		Thread.sleep(5500); // the answer comes after all
		assertSame(errors, M2Active.getCurrentScene(M2Active.getInstance()));
		AppRunner.select("A page that is not there (404)"); // the http service answers again
		waitForAlert();
	}

	@Test
	public void zQuitConfirmationEndsTheMidlet() throws Exception {
		AppRunner.open("errors.xml");
		AppRunner.select("A new version is required (409)");
		for (int i = 0; i < 100 && !AppRunner.texts().startsWith("Er is een nieuwe versie"); i++) {
			Thread.sleep(50);
		}
		AppRunner.key(AppRunner.RIGHT_SOFT); // Nee
		assertEquals("Wil je het programma afsluiten?|", AppRunner.texts());
		AppRunner.key(AppRunner.LEFT_SOFT); // Ja
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(M2Active.getInstance()) != null; i++) {
			Thread.sleep(50);
		}
		assertNull(MIDletBridge.getMIDletContext(M2Active.getInstance()));
	}

	private static void waitForAlert() throws InterruptedException {
		for (int i = 0; i < 100 && !(AppRunner.current() instanceof Alert); i++) {
			Thread.sleep(50);
		}
		assertTrue(AppRunner.current() instanceof Alert);
	}
}
