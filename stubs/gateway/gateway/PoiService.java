/*
 * Stand-in for the gateway's "poi" service (points of interest; the real one is not rebuilt here).
 * The points come from stubs/data/pois.txt (read relative to the working directory), one a line:
 *   key|latitude|longitude|icon|selected icon|name|detail|url
 * Wire format, as the client (PoiChannel) writes and reads it:
 *  first: UTF auth key (PoiChannel.navigateTo, PoiChannel.java:179)
 *  bounds query: int 21, byte 0, int tileX, int tileY, int offsetX, int offsetY, int zoom, the
 *    centre of the view at that zoom (PoiChannel.sendBounds, PoiChannel.java:60-66); answered with
 *    the points within 3 tiles (192 px) of it at that zoom
 *  text search: int n, byte 1, UTF text (PoiChannel.sendText, PoiChannel.java:89-93; n counts the
 *    mode byte and the UTF text; the request is read by its fields); answered with
 *    the points whose name or detail holds the text, ignoring case
 *  reply, one per point: int n, then n bytes: int tileX, int tileY, int offsetX, int offsetY,
 *    int zoom (zoom 18, 64 px tiles, as TilePosition.currentTile), then six UTF strings in the
 *    order PoiChannel.parseMessage hands them to the Poi constructor (PoiChannel.java:239-256,
 *    Poi.java:38-65): icon resource, selected icon resource, text (the name), key (a point's
 *    identity, Poi.equals), url (opened by FIRE, Poi.getDescription), image resource (none)
 *  status message after each answer: the same form with zero ints, first two strings "s2m" and the
 *    third "done", or "none" when no point matched, "fail" for a request it cannot read
 *    (PoiChannel.java:252-253, MapView.onMessage)
 */
package gateway;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiService implements Service {
    static final int ZOOM = 18;
    static final int TILE = 64;
    /** Half the side of the square around the view's centre that a bounds query covers, in px. */
    static final int REACH = 3 * TILE;

    private final File file;

    public PoiService(File file) {
        this.file = file;
    }

    /** One point: its key, its place as zoom-18 pixels, and the strings sent for it. */
    static class Point {
        String key, icon, selectedIcon, name, detail, url;
        long px, py;
    }

    public void serve(Channel channel) throws IOException {
        DataInputStream in = new DataInputStream(channel.in());
        DataOutputStream out = new DataOutputStream(channel.out());
        try {
            in.readUTF(); // the auth key; every key may ask
        } catch (EOFException e) {
            return;
        }
        while (true) {
            try {
                in.readInt();
            } catch (EOFException e) {
                return;
            }
            int mode = in.readByte();
            List<Point> found = new ArrayList<Point>();
            if (mode == 0) {
                int tileX = in.readInt(), tileY = in.readInt(), offX = in.readInt(), offY = in.readInt();
                int zoom = in.readInt();
                for (Point p : load()) {
                    if (inside(p, tileX, tileY, offX, offY, zoom)) found.add(p);
                }
            } else if (mode == 1) {
                String text = in.readUTF().toLowerCase(Locale.ROOT);
                for (Point p : load()) {
                    if (p.name.toLowerCase(Locale.ROOT).contains(text)
                            || p.detail.toLowerCase(Locale.ROOT).contains(text)) found.add(p);
                }
            } else {
                // An unknown request cannot be skipped safely; say so and stop.
                send(out, 0, 0, 0, 0, 0, "s2m", "s2m", "fail", "", "", "");
                return;
            }
            Gateway.log(channel.peer() + " poi " + channel.id() + ": " + (mode == 0 ? "bounds" : "search") + " -> "
                    + found.size() + " point(s)");
            for (Point p : found) {
                send(out, (int) (p.px / TILE), (int) (p.py / TILE), (int) (p.px % TILE), (int) (p.py % TILE), ZOOM,
                        p.icon, p.selectedIcon, p.name, p.key, p.url, "");
            }
            send(out, 0, 0, 0, 0, 0, "s2m", "s2m", found.isEmpty() ? "none" : "done", "", "", "");
        }
    }

    /** True when the point lies within REACH pixels of the centre, both measured at the query's zoom. */
    static boolean inside(Point p, int tileX, int tileY, int offX, int offY, int zoom) {
        long cx = (long) tileX * TILE + offX;
        long cy = (long) tileY * TILE + offY;
        long x = zoom <= ZOOM ? p.px >> (ZOOM - zoom) : p.px << (zoom - ZOOM);
        long y = zoom <= ZOOM ? p.py >> (ZOOM - zoom) : p.py << (zoom - ZOOM);
        return Math.abs(x - cx) <= REACH && Math.abs(y - cy) <= REACH;
    }

    private static void send(DataOutputStream out, int x, int y, int offX, int offY, int zoom, String... text)
            throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeInt(x);
        b.writeInt(y);
        b.writeInt(offX);
        b.writeInt(offY);
        b.writeInt(zoom);
        for (String s : text) b.writeUTF(s);
        out.writeInt(body.size());
        out.write(body.toByteArray());
        out.flush();
    }

    /** The points of the data file, read anew for each request so edits show at once. */
    List<Point> load() throws IOException {
        List<Point> points = new ArrayList<Point>();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line; (line = r.readLine()) != null;) {
                if (line.trim().length() == 0 || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                if (f.length < 8) {
                    Gateway.log("poi: line skipped, 8 fields wanted: " + line);
                    continue;
                }
                Point p = new Point();
                p.key = f[0];
                double lat = Double.parseDouble(f[1]), lon = Double.parseDouble(f[2]);
                p.icon = f[3];
                p.selectedIcon = f[4];
                p.name = f[5];
                p.detail = f[6];
                p.url = f[7];
                // Web Mercator pixels at zoom 18, as TilePosition.currentTile computes them.
                double size = (double) (1L << ZOOM) * TILE;
                double s = Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat)));
                p.px = (long) ((lon + 180) / 360 * size + 0.5);
                p.py = (long) ((0.5 - s / Math.PI / 2) * size + 0.5);
                points.add(p);
            }
        } finally {
            r.close();
        }
        return points;
    }
}
