/*
 * Holds a map point as a tile column and row plus a pixel offset inside that tile at a zoom level.
 * Each level up multiplies tile indices by scaleBase. Queries at another level go through
 * convertTo, which builds a rescaled position, so moveBy, distanceTo and the At accessors can mix
 * positions from different levels. currentTile places the device location on a Web Mercator grid
 * of 64-pixel tiles at zoom 18.
 */
package unnamed;

public class TilePosition {
	private int tileX;
	private int tileY;
	private int offsetX;
	private int offsetY;
	private int level;
	private int scaleBase;
	/**
	 * Stays -1 unless it is given to the seven-argument constructor or copied from another
	 * position.
	 */
	private int extraLevel = -1;

	public TilePosition() {
		super();
	}

	public TilePosition(TilePosition tp) {
		tileX = tp.getTileX();
		tileY = tp.getTileY();
		offsetX = tp.getOffsetX();
		offsetY = tp.getOffsetY();
		level = tp.getZoom();
		scaleBase = tp.getScaleBase();
		extraLevel = tp.getExtraLevel();
	}
	
	public TilePosition(int tileX, int tileY, int offsetX, int offsetY, int level, int scaleBase) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.level = level;
		this.scaleBase = scaleBase;
		this.scaleBase = 2;
	}

	public TilePosition(int tileX, int tileY, int offsetX, int offsetY, int level, int scaleBase, int extraLevel) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.level = level;
		this.scaleBase = scaleBase;
		this.scaleBase = 2;
		this.extraLevel = extraLevel;
	}

	public String toString() {
		return "(" + level + "," + tileX + "," + tileY + ")->(" + offsetX +","+offsetY+")";
	}
	
	/**
	 * Example with 64-pixel tiles: from offsetX 50, a move of 30 gives 80, which carries into the
	 * next tile and leaves 16. From offsetX 10, a move of -70 gives toTileX -1 and toX -6, because
	 * Java division truncates toward zero, so offsetX becomes 4. After carrying, a position
	 * outside the level's tile range is pinned to the first or last tile, at offset 0 or a full
	 * tile width.
	 */
	public void moveBy(int xoffset, int yoffset, Level level) {
		int toX = xoffset % level.getTileWidth();
		int toY = yoffset % level.getTileHeight();
		int toTileX = xoffset / level.getTileWidth();
		int toTileY = yoffset / level.getTileHeight();
		
		tileX += toTileX;
		tileY += toTileY;
		
		offsetX += toX;
		if(offsetX < 0) {
			tileX -= 1;
			offsetX += level.getTileWidth();
		} else if(offsetX > level.getTileWidth()) {
			tileX += 1;
			offsetX -= level.getTileWidth();
		}
		offsetY += toY;
		if(offsetY < 0) {
			tileY -= 1;
			offsetY += level.getTileHeight();
		} else if(offsetY > level.getTileHeight()) {
			tileY += 1;
			offsetY -= level.getTileHeight();
		}
		
		if(tileX < level.getMinX()) {
			tileX = level.minX;
			offsetX = 0;
		}
		if(tileX > level.getMaxX()) {
			tileX = level.getMaxX();
			offsetX = level.getTileWidth();
		}
		if(tileY < level.getMinY()) {
			tileY = level.getMinY();
			offsetY = 0;
		}
		if(tileY > level.getMaxY()) {
			tileY = level.maxY;
			offsetY = level.getTileHeight();
		}
	}
	
	/**
	 * Manhattan distance in pixels at level l, after both positions are read at that level. Each
	 * axis gap is the tile difference times the tile size plus the offset difference; both gaps
	 * are made positive and summed.
	 */
	public int distanceTo(TilePosition other, Level l) {
		int distX = other.tileXAt(l) - tileXAt(l);
		int distY = other.tileYAt(l) - tileYAt(l);
		distX = distX * l.getTileWidth() + (other.offsetXAt(l) - offsetXAt(l));
		distY = distY * l.getTileHeight() + (other.offsetYAt(l) - offsetYAt(l));
		
		if(distX < 0) distX *= -1;
		if(distY < 0) distY *= -1;
		
		return distX + distY;
	}
	
	public boolean equals(Object other_) {
		if(other_ instanceof TilePosition) {
			TilePosition other = (TilePosition)other_;
			// scaleBase and extraLevel take no part in equality.
			return (other.tileX == tileX && other.tileY == tileY && other.offsetX == offsetX && other.offsetY == offsetY && other.level == level);
		}
		return false;
	}
	
	public int tileXAt(Level l) {
		if(level == l.getId()) return tileX; else return convertTo(this, l.getId(), l).tileXAt(l);
	}
	
	public int tileYAt(Level l) {
		if(level == l.getId()) return tileY; else return convertTo(this, l.getId(), l).tileYAt(l);
	}
	
	public int offsetXAt(Level l) {
		if(level == l.getId()) return offsetX; else return convertTo(this, l.getId(), l).offsetXAt(l);
	}
	
	public int offsetYAt(Level l) {
		if(level == l.getId()) return offsetY; else return convertTo(this, l.getId(), l).offsetYAt(l);
	}
	
	public int getTileX() {
		return tileX;
	}

	public int getTileY() {
		return tileY;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
	
	public int getZoom() {
		return level;
	}
	
	public int getScaleBase() {
		return scaleBase;
	}
	
	public int getExtraLevel() {
		return extraLevel;
	}

	public void setScaleBase(int sb) {
		scaleBase = sb;
	}

	/**
	 * Uses only the level distance and this object's scaleBase; a position already at the target
	 * level is returned itself, not copied. Example with scaleBase 2 from level 18 to 16: factor
	 * is 4. With tileX 10, offsetX 40 and 64-pixel tiles, tileX becomes 2, offx is 500*64/1000 =
	 * 32, and offsetX becomes 10+32 = 42.
	 */
	private TilePosition convertTo(TilePosition other, int targetLevel, Level l) {
		TilePosition newPosition = new TilePosition();
		
		int factor = 0;

		int dl = targetLevel - other.level;
		if (dl < 0) dl = dl * -1;
		
		if(dl == 0) return other;
		
		factor = scaleBase;
		for(int i = 0; i < dl - 1; i++) {
			factor *= scaleBase;
		}
		int offx, offy;
		if(targetLevel > other.level) {
			newPosition.tileX = other.tileX * factor;
			newPosition.tileY = other.tileY * factor;
			newPosition.offsetX = other.offsetX * factor;
			newPosition.offsetY = other.offsetY * factor;
		} else {
			// Leftover tiles that do not fill a whole target tile become a pixel offset. The
			// fraction is kept in thousandths so the arithmetic stays in integers.
			offx = (1000 * (other.tileX % factor) / factor) * l.getTileWidth() / 1000;
			offy = (1000 * (other.tileY % factor) / factor) * l.getTileHeight() / 1000;
			
			newPosition.tileX = (other.tileX / factor);
			newPosition.tileY = (other.tileY / factor);
			newPosition.offsetX = (other.offsetX / factor) + offx;
			newPosition.offsetY = (other.offsetY / factor) + offy;
		}
		
		// Multiplying offsets when moving to a higher level can push them past a tile width. The
		// surplus moves into the tile index so each offset ends below the tile size.
		while(newPosition.offsetX >= l.getTileWidth()) {
			newPosition.tileX += 1;
			newPosition.offsetX -= l.getTileWidth();
		}
		
		while(newPosition.offsetY >= l.getTileHeight()) {
			newPosition.tileY += 1;
			newPosition.offsetY -= l.getTileHeight();
		}
		
		newPosition.level = targetLevel;
		return newPosition;
	}
	

	// Globale Kacheln
	public static TilePosition currentTile() {
		// Latitude is clamped to the Web Mercator limit and longitude to ±180 before projecting.
		double lat = clamp(LocationService.getInstance().getLatitude(), -85.05112878, 85.05112878);
		double lon = clamp(LocationService.getInstance().getLongitude(), -180, 180);

		double x = (lon + 180) / 360; 
		// y is the Mercator projection scaled to 0..1, measured from the top, with logSeries used
		// as the natural logarithm.
		double y = 0.5 - logSeries(Math.tan(lat*Math.PI/180) + 1 / Math.cos(lat*Math.PI/180)) / Math.PI / 2;

		int tilezoom = 18;
		// Example: mapSize is 2^18·64 = 16777216 pixels. Longitude 0 gives x 0.5 and pixelX
		// 8388608, so tileX is 131072 with offset 0. Adding 0.5 rounds to the nearest pixel, and
		// the clamp keeps the last pixel inside the map.
		double mapSize = powInt(2, tilezoom) * 64;
		
		int pixelX = (int) clamp(x * mapSize + 0.5, 0, mapSize - 1);
		int pixelY = (int) clamp(y * mapSize + 0.5, 0, mapSize - 1);
		
		return new TilePosition(pixelX / 64, pixelY / 64, pixelX % 64, pixelY % 64, tilezoom, 2);
	}


	private static double clamp(double value, double min, double max) {
		if (value < min) value = min;
		if (value > max) value = max;
		return value;
	}

	/**
	 * Computes ln(x) as 2·Σ y^n/n over odd n with y = (x−1)/(x+1), summing 100 terms. The series
	 * converges for any positive x, but slowly when x is far from 1.
	 */
	private static double logSeries(double x) {
		int precision = 100;
		double result = 0;
		double y = ( x - 1 ) / ( x + 1 );

		int n = 1;
		for (int k = 0; k < precision; k++, n += 2)
		{
			result += powInt(y, n) / n;
		}
		
		return result * 2;
	}
	
	/**
	 * Uses repeated multiplication for exponents of 1 and above; exponent 0 gives 1.
	 */
	private static double powInt(double base, int exp) {
		if (exp == 0) return 1;
		if (exp < 0) return base;
		double result = base;
		for (int n = 1; n < exp; n++) {
			result *= base;
		}
		return result;
	}

	/**
	 * Divides coord by the metres per pixel at that zoom, truncated to an int. At zoom 18,
	 * 40041470 / 16777216 ≈ 2.39, so coord is divided by 2. From zoom 20 upward the quotient is
	 * below 1, truncates to 0, and the division throws ArithmeticException.
	 */
	public static int tileIndexOf(int coord, int zoom) {
		double earthCircumference = 4.004147E07; // m
		double mapSize = powInt(2, zoom) * 64; // px
		int tileSize = (int) (earthCircumference / mapSize); // m / px
		return coord / tileSize;
	}
	
}
