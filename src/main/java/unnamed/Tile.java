/*
 * Holds one tile's level z, its grid position, and either a ready image or encoded image bytes.
 * Equality uses only the three coordinates, so tiles with different images at the same place are
 * equal.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Tile {
    int x, y, z;
    Image image;
    byte[] imageData;
    int width, height;

    public Tile(int z, int x, int y, Image image) {
        this.z = z;
        this.x = x;
        this.y = y;
        this.image = image;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLevel() {
        return z;
    }

    /**
     * Without an image, imageData is decoded on every call and the result is not stored, so
     * imageData must be set in that case.
     */
    public Image getImage() {
        if (image == null) {
            return Image.createImage(imageData, 0, imageData.length);
        }
        return image;
    }

    /**
     * Manhattan distance in grid cells, ignoring the level. For example, tile (3,5) to (1,9) gives
     * 2 + 4 = 6.
     */
    public int distanceTo(int x1, int y1) {
        int manhattanDistance = x1 - x;
        if (manhattanDistance < 0) {
            manhattanDistance *= -1;
        }

        int temp = y1 - y;
        if (temp < 0) {
            temp *= -1;
        }
        manhattanDistance += temp;

        return manhattanDistance;
    }

    /**
     * Drops only the image; imageData stays, so getImage can still decode it.
     */
    public void dispose() {
        image = null;
    }

    public String toString() {
        return new StringBuffer().append("X:").append(x).append(" Y:").append(
                y).append(" Z:").append(z).toString();
    }

    public boolean equals(Object object) {
        if (object instanceof Tile) {
            Tile tile = (Tile) object;
            return x == tile.x && y == tile.y && z == tile.z;
        }
        return false;
    }
}
