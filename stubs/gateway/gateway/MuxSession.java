/*
 * Stand-in for the per-client side of the multiplexing gateway server (not rebuilt here; a small
 * working replacement). Wire format, as the client writes and reads it (package unnamed):
 *  client -> gateway frame: int length (counts the 4-byte id plus the payload), int connectionId,
 *    payload (ConnectionManager.java:182-184, RegisterTask.java:39-52, ReleaseTask.java:29-37)
 *  gateway -> client frame: int length (payload only), int connectionId, payload
 *    (NetworkInfo.java:123-161); connection id 0 carries control messages, first byte = type:
 *  client: 3 hello (no body, sent right after connect, ConnectionManager.java:182-184)
 *          0 open: short n + n bytes MIDlet-Name, short m + m bytes service name (RegisterTask.java:46-52)
 *          1 close: int connectionId (ReleaseTask.java:34-37)
 *  gateway (NetworkInfo.handleMessage, NetworkInfo.java:258-311):
 *          0 open accept: int connectionId, UTF service name
 *          1 close: int connectionId
 *          2 refuse: UTF reason (ignored by the client), UTF service name
 *          3 + bytes: kept by the client as its last payload; sent as the reply to the hello with
 *            the gateway's 4-byte IPv4 address (FileUploader.java:205-213 sends it back as
 *            X-M2Active-gateway)
 */
package gateway;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MuxSession implements Runnable {
    private final Socket socket;
    private final int number;
    private final DataOutputStream out;
    private final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
    private int nextId = 1;

    MuxSession(Socket socket, int number) throws IOException {
        this.socket = socket;
        this.number = number;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    String peer() {
        return "client" + number + "@" + socket.getRemoteSocketAddress();
    }

    public void run() {
        log("connected");
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                int length = in.readInt();
                int id = in.readInt();
                if (length < 4 || id == -1) {
                    log("end of link (length " + length + ", id " + id + ")");
                    break;
                }
                byte[] payload = new byte[length - 4];
                in.readFully(payload);
                if (id == 0) {
                    control(payload);
                } else {
                    Channel channel = channels.get(id);
                    if (channel != null) channel.push(payload);
                    else log("data for unknown connection " + id + " dropped (" + payload.length + " bytes)");
                }
            }
        } catch (EOFException e) {
            log("disconnected");
        } catch (IOException e) {
            log("link error: " + e);
        } finally {
            for (Channel c : channels.values()) c.end();
            channels.clear();
            try { socket.close(); } catch (IOException e) { }
        }
    }

    private void control(byte[] payload) throws IOException {
        DataInputStream msg = new DataInputStream(new ByteArrayInputStream(payload));
        int type = msg.read();
        if (type == 3) {
            log("hello");
            InetAddress local = socket.getLocalAddress();
            byte[] ip = local.getAddress().length == 4 ? local.getAddress() : new byte[] {127, 0, 0, 1};
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(3);
            reply.write(ip);
            sendFrame(0, reply.toByteArray(), 0, 5);
        } else if (type == 0) {
            byte[] midlet = new byte[msg.readShort()];
            msg.readFully(midlet);
            byte[] name = new byte[msg.readShort()];
            msg.readFully(name);
            String serviceName = new String(name, "UTF-8");
            open(new String(midlet, "UTF-8"), serviceName);
        } else if (type == 1) {
            int id = msg.readInt();
            Channel channel = channels.remove(id);
            log("client closed connection " + id + (channel == null ? " (unknown)" : " " + channel.service()));
            if (channel != null) channel.end();
        } else {
            log("control message type " + type + " ignored");
        }
    }

    private void open(String midlet, String serviceName) throws IOException {
        final Service service = Gateway.service(serviceName);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream reply = new DataOutputStream(bytes);
        if (service == null) {
            log("refused unknown service '" + serviceName + "' for " + midlet);
            reply.write(2);
            reply.writeUTF("unknown service");
            reply.writeUTF(serviceName);
            sendFrame(0, bytes.toByteArray(), 0, bytes.size());
            return;
        }
        final Channel channel;
        synchronized (this) {
            channel = new Channel(this, nextId++, serviceName);
        }
        channels.put(channel.id(), channel);
        reply.write(0);
        reply.writeInt(channel.id());
        reply.writeUTF(serviceName);
        sendFrame(0, bytes.toByteArray(), 0, bytes.size());
        log("opened connection " + channel.id() + " " + serviceName + " for " + midlet);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    service.serve(channel);
                } catch (IOException e) {
                    log("service " + channel.service() + " " + channel.id() + ": " + e);
                } finally {
                    channel.close();
                }
            }
        }, serviceName + "-" + channel.id());
        t.setDaemon(true);
        t.start();
    }

    /** Sends close (byte 1, int id) unless the client closed this connection already. */
    void closeFromServer(Channel channel) {
        if (channels.remove(channel.id()) == null) return;
        byte[] msg = {1, 0, 0, 0, 0};
        int id = channel.id();
        msg[1] = (byte) (id >>> 24); msg[2] = (byte) (id >>> 16); msg[3] = (byte) (id >>> 8); msg[4] = (byte) id;
        try {
            sendFrame(0, msg, 0, 5);
            log("closed connection " + id);
        } catch (IOException e) {
            // the link is gone; nothing to tell
        }
    }

    /** One frame to the client: int payload length, int connection id, payload. */
    synchronized void sendFrame(int id, byte[] b, int off, int len) throws IOException {
        out.writeInt(len);
        out.writeInt(id);
        out.write(b, off, len);
        out.flush();
    }

    void log(String s) {
        Gateway.log(peer() + ": " + s);
    }
}
