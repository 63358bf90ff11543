package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules the map jobs rest on: the tile maths of TilePosition, the points the poi channel gets
 * for a view and for a search, and the map's edges.
 */
public class MapRulesTest {

	static {
		File home = new File(System.getProperty("java.io.tmpdir"), "map-rules-home-" + System.nanoTime());
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("location.position", "52.3700,4.8900");
	}

	static final Level Z16 = new Level(16, 33650, 33663, 21531, 21543, 64, 64);
	static final Level Z19 = new Level(19, 269200, 269320, 172250, 172350, 64, 64);

	@Test
	public void gpsPositionBecomesTheZoom18TileAndConvertsBetweenLevels() throws Exception {
		LocationService.getInstance().start();
		AppRunner.waitFor(() -> LocationService.getInstance().isAvailable(), "a GPS fix");
		assertEquals("(18,134632,86150)->(51,43)", TilePosition.currentTile().toString());

		TilePosition start = new TilePosition(134632, 86146, 20, 10, 18, 2);
		// two levels out: tiles and offsets divide by 4, the tile remainder becomes offset
		assertEquals(33658, start.tileXAt(Z16));
		assertEquals(5, start.offsetXAt(Z16));
		assertEquals(21536, start.tileYAt(Z16));
		assertEquals(34, start.offsetYAt(Z16));
		// one level in: everything doubles
		assertEquals(269264, start.tileXAt(Z19));
		assertEquals(40, start.offsetXAt(Z19));
		// pixels apart at zoom 16: one tile and 3 px across, 10 px down
		assertEquals(64 + 3 + 10, start.distanceTo(new TilePosition(33659, 21536, 8, 44, 16, 2), Z16));
	}

	@Test
	public void poiChannelGetsThePointsAroundAViewOrMatchingASearchThenItsStatus() throws Exception {
		AppRunner.start();
		Points points = new Points();
		PoiChannel channel = PoiChannel.getInstance();
		channel.addListener(points);
		AppRunner.waitFor(() -> channel.sendBounds(new TilePosition(33658, 21536, 43, 48, 16, 2)), "the poi channel");
		assertEquals("[dam, market, station] done", points.await());
		Poi dam = points.get("dam");
		assertEquals("http://gateway/poi.xml", dam.getDescription());
		assertNotNull(dam.getIcon());
		assertEquals("(18,134634,86146)->(44,63)", dam.getTilePosition().toString());

		assertTrue(channel.sendBounds(new TilePosition(33700, 21536, 0, 0, 16, 2)));
		assertEquals("[] none", points.await());
		channel.sendString("MUSEUM");
		assertEquals("[museum] done", points.await());
		channel.sendString("theatre");
		assertEquals("[park] done", points.await());
	}

	@Test
	public void panningStopsAtTheEdgeOfTheLevel() throws Exception {
		AppRunner.start();
		Vector levels = new Vector();
		levels.addElement(Z16);
		MapView map = new MapView(176, 200, levels, 2, false, false);
		map.moveToTile(new TilePosition(33662, 21536, 50, 10, 16, 2), 16);
		assertTrue(map.pan(10, 0));
		assertFalse(map.pan(30, 0)); // into the last column
		assertFalse(map.pan(60, 0)); // past it: held at its outer edge
		assertEquals(33663, map.tileX);
		assertEquals(64, map.subOffsetX);
		assertTrue(map.pan(-10, 0));
		assertEquals(54, map.subOffsetX);
	}

	/** Collects what the channel tells until its status message. */
	static class Points implements MapListener {
		final Vector pois = new Vector();
		String status;

		public synchronized void onPoi(Poi poi) {
			pois.addElement(poi);
		}

		public synchronized void onMessage(String message) {
			status = message;
		}

		/** The keys of the points told since the last call, and the status that followed them. */
		String await() throws Exception {
			AppRunner.waitFor(() -> status != null, "the status message");
			synchronized (this) {
				TreeSet<String> keys = new TreeSet<String>();
				for (int i = 0; i < pois.size(); i++) {
					keys.add(((Poi) pois.elementAt(i)).key);
				}
				String result = keys + " " + status;
				last = new Vector(pois);
				pois.removeAllElements();
				status = null;
				return result;
			}
		}

		Vector last;

		Poi get(String key) {
			for (int i = 0; i < last.size(); i++) {
				if (key.equals(((Poi) last.elementAt(i)).key)) {
					return (Poi) last.elementAt(i);
				}
			}
			return null;
		}
	}
}
