/*
 * Stand-in for the multiplexing gateway server that the phone client reaches through its one
 * socket (descriptor property Multiplexer, host:port). That server is not part of this project and
 * is not rebuilt; this is a small working replacement for local runs and tests.
 *
 *   java -cp <classes> gateway.Gateway [--port 7070] [--content stubs/content] [--data target/gateway-data]
 *
 * Each accepted socket is a MuxSession (frames, control channel 0); each opened connection is
 * served by the Service registered under its name (see main).
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Gateway {
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();

    /** Registers the service that answers open requests for this name. */
    public static void register(String name, Service service) {
        SERVICES.put(name, service);
    }

    /** The service for a name, or null (the open request is then refused). */
    public static Service service(String name) {
        return SERVICES.get(name);
    }

    static synchronized void log(String s) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
    }

    public static void main(String[] args) throws IOException {
        int port = 7070;
        File content = new File("stubs/content");
        File data = new File("target/gateway-data");
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (i + 1 < args.length && a.equals("--port")) port = Integer.parseInt(args[++i]);
            else if (i + 1 < args.length && a.equals("--content")) content = new File(args[++i]);
            else if (i + 1 < args.length && a.equals("--data")) data = new File(args[++i]);
            else {
                System.err.println("usage: gateway.Gateway [--port N] [--content DIR] [--data DIR]");
                System.exit(2);
            }
        }
        if (!content.isDirectory()) log("warning: content folder " + content.getAbsolutePath() + " not found");
        data.mkdirs();
        register("http", new HttpService(content, data));
        register("chat", new ChatService(new File("stubs/data/chat.tsv")));
        register("data", new DataService(new File("stubs/data/sources")));
        register("image", new ImageService(content));
        register("bluetooth", new BluetoothService(new File("stubs/data/bluetooth-members.tsv")));
        register("map", new MapService());
        register("poi", new PoiService(new File("stubs/data/pois.txt")));

        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        log("gateway listening on " + server.getLocalSocketAddress() + ", content " + content.getAbsolutePath()
                + ", data " + data.getAbsolutePath() + ", services " + SERVICES.keySet());
        int clients = 0;
        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            Thread t = new Thread(new MuxSession(socket, ++clients), "mux-" + clients);
            t.setDaemon(true);
            t.start();
        }
    }
}
