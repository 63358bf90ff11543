package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The map jobs from the boot scene against the gateway stand-in's map and poi services: the
 * mapscene, the route list with a picked place, the map item in a page with its GPS question, and
 * the position and cell going with each request.
 */
public class MapTest {

	static {
		// The settings (RMS) of this run only, not those of other runs on this machine.
		File home = new File(System.getProperty("java.io.tmpdir"), "map-test-home-" + System.nanoTime());
		// A fresh directory per run, named by nanoTime, so no settings are left over from earlier
		// runs.
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		// The fixed position the GPS reports; the headers later expect it as 52.37 and 4.89.
		System.setProperty("location.position", "52.3700,4.8900");
		// The cell values come back joined as 204/08/4711; the network id keeps its leading zero
		// as a string.
		System.setProperty("com.nokia.mid.countrycode", "204");
		System.setProperty("com.nokia.mid.networkid", "08");
		System.setProperty("com.nokia.mid.cellid", "4711");
	}

	@Test
	public void mapSceneShowsTilesAndPointsZoomsAndOpensAPoint() throws Exception {
		MapView map = openMap("Map with points of interest", "map.xml").mapView;
		// Tiles and points load in the background, so both are waited for.
		AppRunner.waitFor(() -> tile(16, 33658, 21536) && key(map, "dam"), "centre tile and the Dam from the poi service");
		AppRunner.key('#');
		// One level in doubles the tile and adds the half: 33658 * 2 + 1 = 67317, 21536 * 2 + 1 =
		// 43073.
		AppRunner.waitFor(() -> map.currentLevelId == 17 && tile(17, 67317, 43073), "level 17 and its tiles");
		AppRunner.key('1'); // the key of the scene's own point "Start"
		AppRunner.waitFor(() -> map.selectedPoi != null && "home".equals(map.selectedPoi.key), "Start selected");
		AppRunner.key(AppRunner.FIRE);
		AppRunner.waitForScene(MixScene.class, "poi.xml");
	}

	@Test
	public void aMapItemWithoutCoordsOfItsOwnIsShown() throws Exception {
		MixScene page = AppRunner.open("mapitem-here.xml"); // it relies on the current location
		assertEquals(16, mapOf(mapItem(page)).currentLevelId);
	}

	@Test
	public void panningStopsAtTheEdgeOfTheLevel() throws Exception {
		MapView map = openMap("Map with points of interest", "map.xml").mapView;
		for (int i = 0; i < 30; i++) {
			// Thirty presses are more than enough to reach the last column from the centre.
			AppRunner.key(AppRunner.RIGHT); // past the last column of level 16, 33663
		}
		assertEquals(33663, map.tileX);
		assertEquals(64, map.subOffsetX); // held at its outer edge
		AppRunner.key(AppRunner.LEFT);
		// Moving back shows the map was held at the edge, not stuck.
		assertTrue(map.subOffsetX < 64);
	}

	@Test
	public void routeListStepsThroughItsPointsAndFirePostsThePlace() throws Exception {
		MapView map = openMap("Route and picking a place", "route.xml").mapView;
		assertTrue(map.listMode);
		AppRunner.key('8');
		AppRunner.key('8');
		AppRunner.waitFor(() -> map.selectedIndex == 2, "the third step");
		// The selection moves before the centring animation ends, so the map must also have
		// settled before FIRE.
		AppRunner.waitFor(() -> map.selectedPoi != null && "r3".equals(map.selectedPoi.key) && settled(map),
				"third step centred");
		AppRunner.key(AppRunner.FIRE);
		AppRunner.waitForScene(MixScene.class, "/post");
		Properties post = lastPost("/post");
		assertEquals("17", post.getProperty("field.zoom"));
		// field.x is the tile column of the area shown, read after the map settled.
		assertEquals("" + map.currentArea().getTileX(), post.getProperty("field.x"));
	}

	@Test
	public void mapItemAsksOnceForGpsThenItsMenuMovesItAndTheFormPostsItsPosition() throws Exception {
		AppRunner.start();
		// The GPS is stopped so that opening the map meets the question afresh.
		LocationService.getInstance().stop();
		setting("allowgps", 1); // ask
		MixScene page = select("Map in a page, GPS", "mapitem.xml");
		MapItem item = mapItem(page);
		AppRunner.key(AppRunner.FIRE); // the focused map opens full screen and asks
		AppRunner.waitFor(() -> item.isDialogActive(), "the map opened");
		AppRunner.key(AppRunner.LEFT_SOFT); // "Ja"
		// Answering "Ja" stores index 0 as true, the layout that setting() writes.
		AppRunner.waitFor(() -> "true".equals(new SettingsStore("allowgps").getAll().get("0")), "allowgps 0 kept");
		AppRunner.key(AppRunner.LEFT_SOFT); // the menu
		AppRunner.key(AppRunner.FIRE); // "To Start": poi:home
		MapView map = mapOf(item);
		AppRunner.waitFor(() -> map.selectedPoi != null && "home".equals(map.selectedPoi.key), "Start selected");
		AppRunner.key(AppRunner.RIGHT_SOFT); // close
		AppRunner.waitFor(() -> !item.isDialogActive() && settled(map), "map closed on Start");
		// These numbers equal TilePosition(134632, 86146, 20, 10, 18, 2) taken to level 16, as in
		// MapRulesTest.
		assertEquals("x=33658&y=21536&tilex=5&tiley=34&zoom=16", item.toQueryString());
		assertEquals(item.toQueryString(), post(page).getProperty("field.map"));
	}

	@Test
	public void fireOnTheGpsQuestionShowsTheMap() throws Exception {
		AppRunner.start();
		LocationService.getInstance().stop();
		setting("allowgps", 1); // ask
		// gpsPrompt is static and lives on across tests in this JVM, so it is set through
		// reflection and restored in the finally block.
		java.lang.reflect.Field prompt = MapItem.class.getDeclaredField("gpsPrompt");
		prompt.setAccessible(true);
		Object asked = prompt.get(null);
		prompt.set(null, true);
		try {
			MapItem item = mapItem(select("Map in a page, GPS", "mapitem.xml"));
			AppRunner.key(AppRunner.FIRE);
			AppRunner.waitFor(() -> item.isDialogActive(), "the map opened");
			AppRunner.key(AppRunner.FIRE); // "Nooit"
			AppRunner.waitFor(() -> "true".equals(new SettingsStore("allowgps").getAll().get("2")), "allowgps 2 kept");
			Image screen = Image.createImage(AppRunner.current().getWidth(), AppRunner.current().getHeight());
			AppRunner.onEventThread(() -> {
				while (item.isVisible()) {
					// the opening animation runs to its end, as the screen's ticks take it
				}
				item.paint(screen.getGraphics());
			});
			int[] pixels = new int[screen.getWidth() * screen.getHeight()];
			screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
			int painted = 0;
			for (int i = 0; i < pixels.length; i++) {
				// Alpha is masked off and only non-white pixels are counted; more than half shows
				// the map covered the blank image.
				if ((pixels[i] & 0xffffff) != 0xffffff) {
					painted++;
				}
			}
			assertTrue("the map painted: " + painted, painted > pixels.length / 2);
			AppRunner.key(AppRunner.RIGHT_SOFT); // leaves the answer's state
			AppRunner.key(AppRunner.RIGHT_SOFT); // closes the map
			AppRunner.waitFor(() -> !item.isDialogActive(), "the map closed");
		} finally {
			prompt.set(null, asked);
		}
	}

	@Test
	public void gpsPositionCentresTheMapAndGoesWithRequestsWithTheCell() throws Exception {
		AppRunner.start();
		LocationService.getInstance().stop();
		setting("allowgps", 2); // "Nooit": opening the map leaves the GPS off
		// The cell headers checked at the end go with this choice.
		setting("allowcellid", 0);
		MixScene never = select("Map in a page, GPS", "mapitem.xml");
		AppRunner.key(AppRunner.FIRE);
		AppRunner.waitFor(() -> mapItem(never).isDialogActive(), "the map opened");
		AppRunner.key(AppRunner.RIGHT_SOFT);
		// With the GPS left off, the post carries no latitude header.
		assertNull(post(never).getProperty("header.x-m2active-latitude"));
		assertFalse(LocationService.getInstance().isEnabled());

		setting("allowgps", 0); // "Ja": opening the map starts the GPS
		MixScene page = select("Map in a page, GPS", "mapitem.xml");
		MapItem item = mapItem(page);
		AppRunner.key(AppRunner.FIRE);
		// The fix must be there before '0', or there is no position to move to.
		AppRunner.waitFor(() -> LocationService.getInstance().isAvailable(), "a GPS fix");
		AppRunner.key('0');
		MapView map = mapOf(item);
		// location.position is fixed for the run, so the target tile does not move while waiting.
		TilePosition gps = TilePosition.currentTile();
		AppRunner.waitFor(() -> map.tileX == gps.tileXAt(map.currentLevel) && map.tileY == gps.tileYAt(map.currentLevel),
				"the map moved to the GPS position");
		AppRunner.key(AppRunner.RIGHT_SOFT);
		Properties post = post(page);
		assertEquals("52.37", post.getProperty("header.x-m2active-latitude"));
		assertEquals("4.89", post.getProperty("header.x-m2active-longitude"));
		// The three cell headers are joined for one comparison.
		assertEquals("204/08/4711", post.getProperty("header.x-m2active-mccid") + "/"
				+ post.getProperty("header.x-m2active-mncid") + "/" + post.getProperty("header.x-m2active-cellid"));
	}

	@Test
	public void aMapOfOneLevelWithoutThePointServiceZoomsAndSearches() throws Exception {
		MapView map = ((MapHandler) AppRunner.open("http://gateway/moveto.xml")).mapView;
		Image screen = Image.createImage(240, 320);
		AppRunner.onEventThread(() -> {
			map.zoomIn(); // '#' on its only level: the zoom preview with the scale bar
			map.paint(screen.getGraphics());
			map.setSearch("Dam");
		});
		// A map of one level cannot zoom past it; the preview leaves the level at 16.
		assertEquals(16, map.zoomLevel);
	}

	@Test
	public void gpsSwitchedOnAfterAStartWithoutItStartsTheNextTime() throws Exception {
		AppRunner.start();
		LocationSource gps = LocationService.getInstance();
		AppRunner.onEventThread(() -> gps.stop());
		// Without this property there is no provider, so start() must leave the GPS disabled.
		System.clearProperty("location.position"); // the GPS is off: no provider
		try {
			AppRunner.onEventThread(() -> gps.start());
			assertFalse(gps.isEnabled());
		} finally {
			// Restored even on failure, so later starts get a fix again.
			System.setProperty("location.position", "52.3700,4.8900"); // and switched on
		}
		AppRunner.onEventThread(() -> gps.start());
		AppRunner.waitFor(() -> gps.isAvailable(), "a GPS fix");
	}

	static MapHandler openMap(String text, String url) throws Exception {
		select(text, url);
		return (MapHandler) AppRunner.waitForScene(MapHandler.class, url);
	}

	/** From the boot scene, FIRE on its entry with this text. */
	static MixScene select(String text, String url) throws Exception {
		AppRunner.open("http://gateway/boot.xml");
		AppRunner.select(text);
		Scene scene = AppRunner.waitForScene(Scene.class, url);
		// Loading is not enough: keys go to the screen shown, so the scene's own screen must be
		// current.
		AppRunner.waitFor(() -> scene.screen == AppRunner.current(), url + " shown");
		// Map scenes give null; openMap ignores the result and waits for the MapHandler itself.
		return scene instanceof MixScene ? (MixScene) scene : null;
	}

	/** Stores the choice as the settings page does: this index true, the others false. */
	static void setting(String name, int index) throws Exception {
		SettingsStore store = new SettingsStore(name);
		// All three indices are written, so no earlier true choice stays behind.
		for (int i = 0; i <= 2; i++) {
			store.putAndSave("" + i, i == index ? "true" : "false");
		}
	}

	/** The drawn centre has reached the target. */
	static boolean settled(MapView map) {
		return map.centerX == map.tileX && map.offsetX == map.subOffsetX && map.centerY == map.tileY
				&& map.offsetY == map.subOffsetY;
	}

	static MapItem mapItem(MixScene page) {
		for (int i = 0; i < page.items.size(); i++) {
			// Page items are Choices; the MapItem is the owner of one of them.
			if (((Choice) page.items.elementAt(i)).owner instanceof MapItem) {
				return (MapItem) ((Choice) page.items.elementAt(i)).owner;
			}
		}
		throw new AssertionError("no map item");
	}

	static MapView mapOf(MapItem item) throws Exception {
		java.lang.reflect.Field f = MapItem.class.getDeclaredField("mapView");
		f.setAccessible(true);
		return (MapView) f.get(item);
	}

	static boolean tile(int level, int x, int y) {
		// The loader adds to the tile cache from another thread, so the lookup holds its lock. A
		// new Tile with the same level and coordinates is the lookup key.
		synchronized (MapView.tileCache) {
			return MapView.tileCache.contains(new Tile(level, x, y, null));
		}
	}

	static boolean key(MapView map, String key) {
		// Point results arrive from the poi service in the background, so they are read under the
		// list's lock.
		synchronized (map.poiResults) {
			for (int i = 0; i < map.poiResults.size(); i++) {
				if (key.equals(((Poi) map.poiResults.elementAt(i)).key)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Sends the page's form and returns what the gateway kept of it. */
	static Properties post(MixScene page) throws Exception {
		int before = posts().length;
		Properties old = lastPost("/post/map");
		AppRunner.sceneCommand(page, "Send");
		// A new file alone could be a log upload, so the newest /post/map must also differ from
		// the one before. A null old value is handled by Objects.equals.
		AppRunner.waitFor(() -> posts().length > before && !java.util.Objects.equals(lastPost("/post/map"), old), "the post");
		return lastPost("/post/map");
	}

	static File[] posts() {
		return AppRunner.data.listFiles((dir, name) -> name.startsWith("post-") && name.endsWith(".properties"));
	}

	/** What the gateway kept of the newest post to this path (a log upload may come between). */
	static Properties lastPost(String path) throws Exception {
		File[] posts = posts();
		// Sorted by name and read from the end, so the last matching file by name wins.
		Arrays.sort(posts);
		for (int i = posts.length - 1; i >= 0; i--) {
			Properties post = new Properties();
			try (FileInputStream in = new FileInputStream(posts[i])) {
				post.load(in);
			}
			if (path.equals(post.getProperty("path"))) {
				return post;
			}
		}
		// Null when nothing was posted to this path yet, as on the first send.
		return null;
	}
}
