package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The tile maths of TilePosition that the map jobs rest on.
 */
public class MapRulesTest {

	static final Level Z16 = new Level(16, 33650, 33663, 21531, 21543, 64, 64);
	static final Level Z19 = new Level(19, 269200, 269320, 172250, 172350, 64, 64);

	@Test
	public void tilePositionsConvertBetweenLevels() throws Exception {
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
}
