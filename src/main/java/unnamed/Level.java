package unnamed;

/**
 * One zoom level of a tiled map: its id, the tile range it covers and the size of its tiles.
 */
public class Level {

    int id;
    int minX, maxX, minY, maxY;
    int tileWidth, tileHeight;

    /**
     * Values are stored as given, with no range check, so a min above its max is kept as is.
     */
    public Level(int id, int minX, int maxX, int minY, int maxY, int tileWidth, int tileHeight) {
        this.id = id;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public int getId() {
        return id;
    }

    public int getMinX() {
        return minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }
}
