/*
 * Stand-in for the gateway's "map" tile service (the real one serves map tiles; not rebuilt here).
 * It draws each tile itself: a plain grid with the tile's numbers, 64 x 64 pixels, the tile size
 * the client assumes (TilePosition.currentTile). Wire format, as the client writes and reads it:
 *  request, 12 bytes, no auth key first: int level, int x, int y (MapView.requestTile calls
 *    tileLoader.requestTile(level, x, y), MapView.java:797; TileLoader.requestTile writes its three
 *    ints in that order, TileLoader.java:42-44)
 *  reply: int n, then n bytes: int level, int x, int y, PNG image (TileLoader.setTitle reads the
 *    length, TileLoader.java:89-113; MapView.onTileData the body, MapView.java:853-856)
 */
package gateway;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MapService implements Service {
    static final int TILE = 64;

    public void serve(Channel channel) throws IOException {
        DataInputStream in = new DataInputStream(channel.in());
        DataOutputStream out = new DataOutputStream(channel.out());
        while (true) {
            int level, x, y;
            try {
                level = in.readInt();
            } catch (EOFException e) {
                return;
            }
            x = in.readInt();
            y = in.readInt();
            byte[] png = tile(level, x, y);
            ByteArrayOutputStream body = new ByteArrayOutputStream(12 + png.length);
            DataOutputStream b = new DataOutputStream(body);
            b.writeInt(level);
            b.writeInt(x);
            b.writeInt(y);
            b.write(png);
            out.writeInt(body.size());
            out.write(body.toByteArray());
            out.flush();
        }
    }

    /** The tile as PNG: land colour, a light grid every 16 px, a dark border, zoom/x/y written on it. */
    static byte[] tile(int level, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(((x + y) & 1) == 0 ? new Color(0xF2EFE9) : new Color(0xE8EEDD));
        g.fillRect(0, 0, TILE, TILE);
        g.setColor(new Color(0xD0D0D0));
        for (int i = 16; i < TILE; i += 16) {
            g.drawLine(i, 0, i, TILE - 1);
            g.drawLine(0, i, TILE - 1, i);
        }
        g.setColor(new Color(0x808080));
        g.drawRect(0, 0, TILE - 1, TILE - 1);
        g.setColor(new Color(0x404040));
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        g.drawString("z " + level, 3, 11);
        g.drawString("x " + x, 3, 22);
        g.drawString("y " + y, 3, 33);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
