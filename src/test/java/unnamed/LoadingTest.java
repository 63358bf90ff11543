/*
 * Runs the cache, loading screen and error alerts through AppRunner's sample pages, each test
 * starting from the boot scene. The cache test follows one page through being stored, served again
 * as the same object, left out by the server, aliased, invalidated and cleared. The error test
 * opens each failing link and checks the alert text, and that OK loads the page the error points
 * to. A slow load shows the loading screen, which cancel leaves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

import com.jallador.m2active.M2Active;

/**
 * The cache and what acts on it, the loading screen and its cancel, and the error alerts, on the
 * gateway's sample pages.
 */
public class LoadingTest {

	@Before
	public void startAtTheBootScene() throws Exception {
		// Each test starts at the boot scene, so its selects find the boot menu's links.
		AppRunner.startAtTheBootScene();
	}

	@Test
	public void cacheKeepsWhatWasSeenUntilTheServerOrTheUserDropsIt() throws Exception {
		CacheManager cache = CacheManager.getInstance();
		AppRunner.select("Cache");
		Scene first = AppRunner.waitForScene(MixScene.class, "cache.xml");
		Object page = cache.get("cache.xml");
		AppRunner.select("This page again (from the cache)");
		// Reopening the same url gives a new scene object; the wait sees that change before
		// checking its url.
		AppRunner.waitFor(() -> M2Active.getCurrentScene(M2Active.getInstance()) != first, "the page again");
		AppRunner.waitForScene(MixScene.class, "cache.xml");
		// The same cached object is returned, so the page was not fetched again.
		assertSame(page, cache.get("cache.xml"));
		// The page's image is cached too, under its full url.
		AppRunner.waitFor(() -> cache.get("http://gateway/cache.png") != null, "the image kept too");
		AppRunner.select("A page the gateway keeps out of the cache");
		AppRunner.waitForScene(MixScene.class, "cache-nostore.xml");
		assertNull(cache.get("cache-nostore.xml"));
		AppRunner.open("cache-as.xml");
		// A page cached under another name returns the same object for both keys.
		assertSame(cache.get("cache-as.xml"), cache.get("cache-alias.xml"));
		AppRunner.open("cache-invalidate.xml");
		// cache-invalidate.xml drops the cached cache.xml.
		assertNull(cache.get("cache.xml"));
		AppRunner.open("cache.xml");
		AppRunner.open("cache-clear.xml");
		// cache-clear.xml empties the cache, so cache.xml is gone again.
		assertNull(cache.get("cache.xml"));
	}

	@Test
	public void errorsShowTheirAlertsAndOkLoadsTheErrorUrl() throws Exception {
		// Each case pairs the link's label with the alert text as AppRunner.texts reports it.
		String[][] cases = { { "A page that is not there (404)", "Probleem met de server. Onze excuses voor het ongemak.|" },
				{ "A broken page", "Probleem met de server. Onze excuses voor het ongemak.|" },
				{ "A page of an unknown type", "Deze content wordt niet ondersteund door jouw mobiel.|" } };
		for (String[] c : cases) {
			AppRunner.open("errors.xml");
			AppRunner.select(c[0]);
			waitForAlert();
			assertEquals(c[0], c[1], AppRunner.texts());
			AppRunner.key(AppRunner.LEFT_SOFT); // OK
			// OK on a server error loads the boot page by its full gateway url.
			AppRunner.waitForScene(MixScene.class, "http://gateway/boot.xml");
		}
		AppRunner.open("errors.xml");
		AppRunner.select("A message from the server");
		waitForAlert();
		assertEquals("Hallo van de server.|", AppRunner.texts());
		AppRunner.key(AppRunner.LEFT_SOFT);
		// OK on a server message loads message.xml.
		AppRunner.waitForScene(MixScene.class, "message.xml");
	}

	@Test
	public void slowLoadShowsTheLoadingScreenUntilCancelled() throws Exception {
		AppRunner.select("Loading, errors and quit");
		Scene errors = AppRunner.waitForScene(MixScene.class, "errors.xml");
		AppRunner.select("A slow page (Annuleren stops it)");
		AppRunner.waitFor(() -> AppRunner.current() instanceof LoadingScreen, "the loading screen");
		AppRunner.key(AppRunner.RIGHT_SOFT); // Annuleren
		// Cancelling returns to the errors screen, so its scene stays current.
		assertSame(errors.screen, AppRunner.current());
		// requests go one at a time: the next page's alert comes after the slow page's request ends
		AppRunner.select("A page that is not there (404)");
		// This alert comes only after the cancelled slow request ends, since requests run one at a
		// time.
		waitForAlert();
		assertSame(errors, M2Active.getCurrentScene(M2Active.getInstance()));
	}

	/**
	 * Polls until the current screen is an Alert.
	 */
	private static void waitForAlert() throws Exception {
		AppRunner.waitFor(() -> AppRunner.current() instanceof Alert, "an alert");
	}
}
