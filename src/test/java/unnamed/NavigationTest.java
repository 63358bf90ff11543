/*
 * Drives the running program from the boot scene through the gateway's sample pages and checks
 * where navigation leads by scene url, cache entries, screen texts and the program's history. A
 * @Before hook resets to the boot scene, so every test starts from the same entries. Each step
 * waits for its scene before the next key or selection. Comparing cached objects by identity tells
 * a cache hit from a fresh fetch. The history is read by reflection, since the tests check its
 * length, order and which loads it leaves out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.jallador.m2active.M2Active;

/**
 * Navigating between scenes (item urls, key maps, commands; bundled, ContentUrl, http://, nocache:
 * urls) and back through the history; menus, soft keys and named actions; timed and conditional
 * content. All on the gateway's sample pages reached from the boot scene.
 */
public class NavigationTest {

	@Before
	public void startAtTheBootScene() throws Exception {
		AppRunner.startAtTheBootScene();
	}

	@Test
	public void itemsKeysAndCommandsLoadScenesAndBackReturns() throws Exception {
		// After DOWN, this waits until the third boot item is current and its style object differs
		// from the second item's, so focus visibly changes the link's look.
		AppRunner.key(AppRunner.DOWN);
		FormItem[] boot = ((BaseScreen) AppRunner.current()).items.getItems();
		AppRunner.waitFor(() -> ((BaseScreen) AppRunner.current()).getCurrentItem() == boot[2]
				&& boot[2].style != boot[1].style, "the focused link to look unlike the one before");
		AppRunner.select("Navigation and history");
		AppRunner.waitForScene(MixScene.class, "nav.xml");
		AppRunner.select("Page A (ContentUrl + path)");
		AppRunner.waitForScene(MixScene.class, "nav-a.xml");
		// Kept so later assertSame/assertNotSame can tell whether nav-a.xml was served from the
		// cache or fetched again.
		Object cached = CacheManager.getInstance().get("nav-a.xml");
		AppRunner.key('1'); // key map
		AppRunner.waitForScene(MixScene.class, "http://gateway/nav-b.xml");
		AppRunner.key(AppRunner.RIGHT_SOFT); // the Terug command, cmd://BACK
		AppRunner.waitForScene(MixScene.class, "nav-a.xml");
		assertSame("a scene seen before comes from the cache", cached, CacheManager.getInstance().get("nav-a.xml"));
		AppRunner.key('0'); // key map cmd://BACK
		AppRunner.waitForScene(MixScene.class, "nav.xml");
		// The nocache: url fetches past the cache and replaces its entry, so the cache then holds
		// a different object than the one kept above.
		AppRunner.select("Page A past the cache (nocache:)");
		AppRunner.waitForScene(MixScene.class, "nav-a.xml");
		assertNotSame(cached, CacheManager.getInstance().get("nav-a.xml"));
		AppRunner.key(AppRunner.RIGHT_SOFT);
		AppRunner.waitForScene(MixScene.class, "nav.xml");
		AppRunner.select("Bundled page (/nojava.xml)");
		AppRunner.waitForScene(MixScene.class, "/nojava.xml");
		assertNull("a bundled scene is not cached", CacheManager.getInstance().get("/nojava.xml"));
		assertTrue(AppRunner.open("project.xml") instanceof ProjectScene);
	}

	@Test
	public void historyKeepsTwentyWithoutRepeatsOrSuppressedLoads() throws Exception {
		// Each round adds nav-a once, since the repeat is dropped, then nav-b: 24 entries, so the
		// 20-entry cap drops the oldest. The alternation ends with nav-b at index 19, nav-a at 18
		// and nav-b at 17.
		for (int i = 0; i < 12; i++) {
			AppRunner.open("nav-a.xml");
			AppRunner.open("nav-a.xml"); // a repeat is kept once
			AppRunner.open("http://gateway/nav-b.xml");
		}
		assertEquals(20, history().size());
		assertEquals("no repeats", "http://gateway/nav-b.xml", history().elementAt(17));
		// The page kept out of the history is skipped by back: from nav-b, RIGHT_SOFT lands on
		// nav.xml, and the history then ends with nav-b followed by nav.xml.
		AppRunner.open("nav.xml");
		AppRunner.select("Page kept out of the history");
		AppRunner.waitForScene(MixScene.class, "nav-nohistory.xml");
		AppRunner.select("To page B");
		AppRunner.waitForScene(MixScene.class, "nav-b.xml");
		AppRunner.key(AppRunner.RIGHT_SOFT);
		AppRunner.waitForScene(MixScene.class, "nav.xml");
		assertEquals("nav.xml", history().lastElement());
		assertEquals("http://gateway/nav-b.xml", history().elementAt(history().size() - 2));
	}

	@Test
	public void menusSoftKeysAndNamedActions() throws Exception {
		// Press and release go to the device separately, so the release reaches keys.xml, the page
		// the press opened, whose key map has a <fire> entry.
		DisplayAccess device = MIDletBridge.getMIDletAccess(M2Active.getInstance()).getDisplayAccess();
		((BaseScreen) AppRunner.current()).setCurrentIndex(5); // Commands, menus and keys
		device.keyPressed(AppRunner.FIRE);
		Scene keys = AppRunner.waitForScene(MixScene.class, "keys.xml");
		device.keyReleased(AppRunner.FIRE); // released on the page it opened, which maps <fire>
		BaseScreen screen = (BaseScreen) keys.screen;
		StringBuilder menu = new StringBuilder();
		// Labels are joined with '|'; the empty third label is the menu separator, so four
		// commands give "Page A|Page B||Actions|".
		for (int i = 0; i < screen.menuBar.commands.size(); i++) {
			menu.append(((Command) screen.menuBar.commands.get(i)).getLabel()).append('|');
		}
		assertEquals("by priority, the separator at 4", "Page A|Page B||Actions|", menu.toString());
		AppRunner.key(AppRunner.LEFT_SOFT);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // opens the Actions sub-menu
		AppRunner.key(AppRunner.FIRE); // Page down
		// The scroll offset goes negative as the page moves down. This bottom value is what PGDOWN
		// must reach again after PGUP returns to 0.
		int bottom = screen.items.scrollOffset;
		assertTrue(bottom < 0);
		AppRunner.key('9'); // cmd://PGUP
		assertEquals(0, screen.items.scrollOffset);
		AppRunner.key('7'); // cmd://PGDOWN
		assertEquals(bottom, screen.items.scrollOffset);
		// CLEARCACHE drops the cached keys.xml and shows an alert whose only text is the
		// confirmation. Its OK returns to the same screen object.
		AppRunner.key('#'); // a <command> with cmd://CLEARCACHE
		assertNull(CacheManager.getInstance().get("keys.xml"));
		assertEquals("Lokale cache gewist|", AppRunner.texts());
		AppRunner.key(AppRunner.LEFT_SOFT); // OK
		assertSame(screen, AppRunner.current());
		AppRunner.key('*'); // cmd://RELOAD
		// Polls for at most 100 × 50 ms, 5 seconds, until RELOAD replaces the current scene. The
		// new keys.xml is then a different object, and the cache holds it again.
		for (int i = 0; i < 100 && M2Active.getCurrentScene(M2Active.getInstance()) == keys; i++) {
			Thread.sleep(50);
		}
		assertNotSame(keys, AppRunner.waitForScene(MixScene.class, "keys.xml"));
		assertTrue(CacheManager.getInstance().get("keys.xml") != null);
		AppRunner.key(AppRunner.FIRE); // the key map's <fire>
		AppRunner.waitForScene(MixScene.class, "nav-b.xml");
	}

	@Test
	public void aSceneShownAgainStaysShown() throws Exception {
		BaseScreen boot = (BaseScreen) AppRunner.current();
		// Showing an already shown screen again must leave its items marked as shown.
		AppRunner.onEventThread(() -> SceneCanvas.show(Display.getDisplay(M2Active.getInstance()), boot));
		assertTrue(boot.items.shown);
	}

	@Test
	public void timedPagesMoveOnAndPostByThemselves() throws Exception {
		AppRunner.select("Timed pages");
		AppRunner.waitForScene(MixScene.class, "timed.xml");
		AppRunner.select("A page that moves on by itself");
		AppRunner.waitForScene(MixScene.class, "timed-next.xml");
		AppRunner.waitForScene(MixScene.class, "nav-a.xml");
		AppRunner.open("timed-post.xml");
		AppRunner.waitForScene(MixScene.class, "http://gateway/timed-post");
		String posted = "";
		// The gateway writes each post to a file in the data directory. Reading all of them
		// together finds the fields the timer sent without knowing the file name.
		for (File f : AppRunner.data.listFiles()) {
			posted += new String(Files.readAllBytes(f.toPath()), "UTF-8");
		}
		assertTrue(posted, posted.contains("field.timed-note=posted by the timer"));
		assertTrue(posted, posted.contains("field.source=timed-post"));
		// The timed post adds nothing to the history, so its last entry is still "empty".
		assertEquals("a post is kept out of the history", "empty", history().lastElement());
	}

	@Test
	public void conditionalBlocksAndTemplateVariables() throws Exception {
		AppRunner.select("Conditional content, variables");
		AppRunner.waitForScene(MixScene.class, "cond.xml");
		String texts = AppRunner.texts();
		// The first text must be "Version 1.0.0, N bytes received." with N of two or more digits
		// and no leading zero. The rest is compared exactly from the first '|' on.
		assertTrue(texts, texts.matches("Version 1\\.0\\.0, [1-9][0-9]+ bytes received\\.\\|.*"));
		assertEquals("Shown: the date window is open.|Your position is not known.|"
				+ "The phone can open web pages.|The phone can make calls.|Shown: no Bluetooth address is excluded.|"
				+ "A page with a new version flagged|", texts.substring(texts.indexOf('|') + 1));
		AppRunner.select("A page with a new version flagged");
		AppRunner.waitForScene(MixScene.class, "newversion.xml");
		assertTrue(AppRunner.texts().endsWith("|A new version is available: download it|"));
	}

	private static Vector history() throws ReflectiveOperationException {
		// The history is a private Vector of urls in M2Active, reached by reflection because it
		// has no accessor.
		java.lang.reflect.Field field = M2Active.class.getDeclaredField("history");
		field.setAccessible(true);
		return (Vector) field.get(M2Active.getInstance());
	}
}
