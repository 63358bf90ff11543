/*
 * Stand-in for a service of the multiplexing gateway server (which is not part of this project and
 * is not rebuilt here). A service serves one open connection at a time on its own thread.
 */
package gateway;

import java.io.IOException;

/** A named service behind the gateway: http, chat, map, poi, bluetooth, data or image. */
public interface Service {
    /** Serves one open connection until its input ends; the gateway closes it afterwards. */
    void serve(Channel channel) throws IOException;
}
