/*
 * Registers a service key. Under the lock of the manager's request table it first stores a
 * ServiceConnection for the key, then, when connected with an output stream, writes a
 * length-prefixed registration frame holding the midlet name and key; with no stream it marks the
 * manager disconnected.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RegisterTask extends Task {
    private String key;
    private ServiceListener peer;

    private final NetworkInfo manager;

    public RegisterTask(NetworkInfo manager, String key, ServiceListener peer) {
        this.manager = manager;
        this.key = key;
        this.peer = peer;
    }

    public void execute() {
        synchronized (NetworkInfo.getRequestsByName(manager)) {
            NetworkInfo.getRequestsByName(manager).put(key, new ServiceConnection(
                    manager, -1, peer, key));

            if (!NetworkInfo.isConnected(manager)) {
                return;
            }
            final byte[] midletName = AppConfig.getInstance().midletName
                    .getBytes();
            final byte[] keyBytes = key.getBytes();

            // The 9 counts the zero int (4), the zero byte (1) and the two short lengths (2 + 2),
            // excluding the leading length int itself; a 5-byte name and a 3-byte key give 17.
            final int msgLength = 9 + midletName.length + keyBytes.length;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);
            if (NetworkInfo.getOutput(manager) != null) {
                try {

                    dos.writeInt(msgLength);
                    dos.writeInt(0);
                    dos.write(0);
                    dos.writeShort(midletName.length);
                    dos.write(midletName);
                    dos.writeShort(keyBytes.length);
                    dos.write(keyBytes);

                    // Write failures are ignored, and the key stays in the table either way.
                    NetworkInfo.getOutput(manager).write(bos.toByteArray());
                    NetworkInfo.getOutput(manager).flush();

                } catch (IOException ignore) {
                }
            } else {
                NetworkInfo.setConnected(manager, false);
            }
        }
    }
}
