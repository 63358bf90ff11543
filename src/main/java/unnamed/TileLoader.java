/*
 * Fetches map tiles for a MapView over the "map" network channel. Opening the channel starts a
 * worker thread that pumps the view's pending tiles until the view is disposed or the channel
 * stops, and requestTile sends 12-byte level/x/y requests. Each reply arrives as a 4-byte length
 * followed by the tile body: getReceiveBuffer gives the network layer a buffer sized for the
 * current state, and onBufferFilled parses it, alternating between stateIdle and stateReading. A
 * loss, or a close while the view lives, resets the read state and registers for the channel
 * again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

class TileLoader implements ServiceListener, Runnable {

    final private MapView owner;

    /**
     * True from onOpened until a close, refusal or loss; it gates both requests and the worker
     * loop.
     */
    boolean running;

    ByteBuffer pendingTile;
    int tileSize;
    /**
     * stateIdle waits for the 4-byte length, and stateReading waits for a tile body of tileSize
     * bytes.
     */
    int state;

    int stateIdle;
    int stateReading;

    public TileLoader(MapView owner) {
        this.owner = owner;
        this.pendingTile = null;
        this.tileSize = 0;
        this.state = 0;
        this.stateIdle = 0;
        this.stateReading = 1;
        // Set before registering: the open channel's thread may ask for tiles before this returns.
        owner.tileLoader = this;
        NetworkInfo.getInstance().register("map", this);
    }

    public void requestTile(int level, int x, int y) {
        // Requests are sent only while the loader thread runs, as 12 bytes: level, x and y as ints.
        if (running == true) {
            try {
                ByteArrayOutputStream bIO = new ByteArrayOutputStream(12);
                DataOutputStream dOut = new DataOutputStream(bIO);

                dOut.writeInt(level);
                dOut.writeInt(x);
                dOut.writeInt(y);

                byte[] tileRequest = bIO.toByteArray();
                NetworkInfo.getInstance().send("map", tileRequest);
            } catch (Exception e) {
				Logger.log("error", "com.jallador.m2active.MapViewer", 1182, "Error requesting tile: " + e.getClass().getName() + " : ", e.getMessage());
            }
        }
    }

    public void run() {
        // The loop holds the pendingTiles monitor; wait(250) releases it and wakes at least every
        // 250 ms to pump again and recheck running and disposed.
        synchronized (owner.pendingTiles) {
            while (owner.disposed == false && running == true) {
                try{
                    MapView.pumpTiles(owner);
                    owner.pendingTiles.wait(250);
                }
                catch(InterruptedException wtf){
                }
				catch(Throwable wtf){
					// Other failures are logged, and the loop keeps running.
					Logger.log("error", "com.jallador.m2active.MapViewer", 1203, "Throwable in TileLoader run ", wtf.getClass().getName());
				}
            }
        }
    }

    public void onOpened(String loc) {
        running = true;
        new Thread(this).start();
    }

    public void onClosed(String msg) {
        state = stateIdle;
        pendingTile = null;
        running = false;
        // Registers for the channel again only while the view is alive.
        if (owner.disposed == false) NetworkInfo.getInstance().register("map", this);
    }

    public void onBufferFilled(String title) {
        if (state == stateIdle) {// length
            byte[] str = pendingTile.getData();
            // The length is big-endian: bytes 00 00 01 00 give 256.
            tileSize = ((str[0] & 0xFF) << 24) +
                                      ((str[1] & 0xFF) << 16) +
                                      ((str[2] & 0xFF) << 8) +
                                      (str[3] & 0xFF);
            pendingTile = null;
            // A set top bit yields a negative size, which refuses the channel.
            if (tileSize < 0) {
                tileSize = 0;
                onRefused("Invalid tile size");
                return;
            }
            try {
                pendingTile = new ByteBuffer(tileSize);
            } catch (OutOfMemoryError e) {
                pendingTile = null;
                tileSize = 0;
                onRefused("Tile too large");
                return;
            }
            state = stateReading;
        } else if (state == stateReading) { // data
            // The finished body goes to the view, which is invalidated, and the loader then waits
            // for the next length.
            MapView.applyTileData(owner, pendingTile.getData());
            owner.invalidate();
            pendingTile = null;
            state = stateIdle;
        }
    }

    public ByteBuffer getReceiveBuffer() {
        // The same buffer is returned until onBufferFilled clears it.
        if (pendingTile == null) {
            if (state == stateIdle) {
                pendingTile = new ByteBuffer(4);
            } else if (state == stateReading) {
                pendingTile = new ByteBuffer(tileSize);
            }
        }

        return pendingTile;
    }

    public void onRefused(String status) {
        // A refusal stops both requests and the worker loop.
        running = false;
		MapView.setLoadState(owner, 3);
    }

    public void onConnectionLost() {
        state = stateIdle;
        pendingTile = null;
        running = false;
		NetworkInfo.getInstance().register("map", this);
        MapView.setLoadState(owner, 0);
    }
}
