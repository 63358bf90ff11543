package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tile maths of TilePosition that the map jobs rest on, and the map's parts below its view:
 * the scene's banner, tiles, points and their tooltips.
 */
public class MapRulesTest {

	@BeforeClass
	public static void startDevice() {
		HeadlessDevice.start();
	}

	/**
	 * Z16's last column is 33663, past which MapTest pans.
	 */
	static final Level Z16 = new Level(16, 33650, 33663, 21531, 21543, 64, 64);
	static final Level Z19 = new Level(19, 269200, 269320, 172250, 172350, 64, 64);

	@Test
	public void tilePositionsConvertBetweenLevels() throws Exception {
		TilePosition start = new TilePosition(134632, 86146, 20, 10, 18, 2);
		// two levels out: tiles and offsets divide by 4, the tile remainder becomes offset
		assertEquals(33658, start.tileXAt(Z16));
		assertEquals(5, start.offsetXAt(Z16));
		assertEquals(21536, start.tileYAt(Z16));
		// 86146 over 4 leaves 2 tiles over, 2 * 64 / 4 = 32 px, plus 10 / 4 = 2 gives 34.
		assertEquals(34, start.offsetYAt(Z16));
		// one level in: everything doubles
		assertEquals(269264, start.tileXAt(Z19));
		assertEquals(40, start.offsetXAt(Z19));
		// pixels apart at zoom 16: one tile and 3 px across, 10 px down
		assertEquals(64 + 3 + 10, start.distanceTo(new TilePosition(33659, 21536, 8, 44, 16, 2), Z16));
	}

	/**
	 * The timeout fails a parse that never returns, instead of hanging the run.
	 */
	@Test(timeout = 10000)
	public void aMapSceneReadsAPointWithoutIconsAndABannerClosedRightAfterItsScene() throws Exception {
		MapHandler map = (MapHandler) new SceneLoader().parseScene("<mapscene><pois><poi><id>dam</id><text>Dam</text>"
				+ "<coords><zoom>16</zoom><x>33658</x><y>21536</y><tilex>43</tilex><tiley>48</tiley></coords></poi></pois>"
				+ "<banner><mixscene><mixitems></mixitems></mixscene></banner><factor>3</factor></mapscene>");
		assertEquals("dam", ((Poi) map.pois.elementAt(0)).key);
		assertTrue(map.banner != null);
		assertEquals(3, map.zoomFactor);
	}

	@Test
	public void aTileDecodesItsImageData() throws Exception {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/poi.png"));
		byte[] png = new byte[in.available()];
		in.readFully(png);
		Tile tile = new Tile(16, 33658, 21536, null);
		tile.imageData = png;
		tile.width = tile.height = 64;
		// The expected width comes from decoding the same bytes, so the check does not rest on the
		// PNG's size.
		assertEquals(Image.createImage(png, 0, png.length).getWidth(), tile.getImage().getWidth());
	}

	@Test
	public void aPointWithAKeyIsNotEqualToOneWithout() {
		TilePosition at = new TilePosition(134632, 86146, 20, 10, 18, 2);
		Poi keyed = new Poi(at, "/poi.png", "/poiselected.png", "1", "Start", null, "home", false);
		Poi keyless = new Poi(at, "/poi.png", "/poiselected.png", "1", "Dam", null, null, false);
		// Both directions are checked: a null key on either side must neither match nor throw.
		assertFalse(keyed.equals(keyless));
		assertFalse(keyless.equals(keyed));
	}

	@Test
	public void tooltipsShowInTurnAndANewMapDropsTheShownOne() {
		TilePosition at = new TilePosition(134632, 86146, 20, 10, 18, 2);
		Graphics g = Image.createImage(240, 320).getGraphics();
		PoiRenderer.init();
		PoiRenderer.add(new Poi(at, "/poi.png", "/poiselected.png", "1", "Start", null, "home", true, null));
		PoiRenderer.add(new Poi(at, "/poi.png", "/poiselected.png", "2", "Dam", null, "dam", true, "Dam"));
		for (int i = 0; i < 60; i++) { // the one without a tooltip is shown for 60 ticks, then the next
			PoiRenderer.paint(g, 240, 320);
			assertTrue("tick " + i, PoiRenderer.tick());
		}
		PoiRenderer.paint(g, 240, 320);
		assertTrue(PoiRenderer.tick()); // "Dam" shown
		PoiRenderer.init(); // as a new map does
		// After init nothing is left to show, so no tick reports a change.
		for (int i = 0; i < 60; i++) {
			assertFalse(PoiRenderer.tick());
		}
	}
}
