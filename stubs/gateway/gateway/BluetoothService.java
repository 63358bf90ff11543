/*
 * Stand-in for the gateway's "bluetooth" service, which tells which members are near (the real one
 * is not part of this project nor rebuilt; a small working replacement). Wire format, as the
 * client's BluetoothScanItem writes and reads it (package unnamed):
 *  client: writeUTF of the user key once the connection is open (BluetoothScanItem.java:250-256),
 *    then the 6 raw bytes of each Bluetooth address the inquiry found (BluetoothScanItem.java:112-121)
 *  service: per address int n + n bytes holding writeUTF name, address, image url
 *    (BluetoothScanItem.java:189-196, 282-304). For a member the address is the member's page,
 *    which the client's "Open" link loads; for an address without a member the name is -S2M-NOUSR-
 *    and the address is the Bluetooth address as the client lists it, 12 upper-case hex digits
 *    (BluetoothScanItem.java:200-209).
 * Members come from the data file given (stubs/data/bluetooth-members.tsv): a first line of column
 * names, then per member the tab-separated Bluetooth address, name, page and image url.
 */
package gateway;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BluetoothService implements Service {
    static final String NO_MEMBER = "-S2M-NOUSR-";

    private final File members;

    public BluetoothService(File members) {
        this.members = members;
    }

    public void serve(Channel channel) throws IOException {
        Map<String, String[]> known = load();
        DataInputStream in = new DataInputStream(channel.in());
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(channel.out(), Channel.MAX_FRAME));
        try {
            Gateway.log(channel.peer() + ": bluetooth scan for key " + in.readUTF());
            byte[] raw = new byte[6];
            while (true) {
                in.readFully(raw);
                StringBuilder address = new StringBuilder();
                for (byte b : raw) {
                    address.append(String.format("%02X", b & 0xff));
                }
                String[] member = known.get(address.toString());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream reply = new DataOutputStream(body);
                reply.writeUTF(member == null ? NO_MEMBER : member[1]);
                reply.writeUTF(member == null ? address.toString() : member[2]);
                reply.writeUTF(member == null ? "" : member[3]);
                out.writeInt(body.size());
                body.writeTo(out);
                out.flush();
                Gateway.log(channel.peer() + ": bluetooth " + address + " -> " + (member == null ? "no member" : member[1]));
            }
        } catch (EOFException e) {
            // the client closed the connection
        }
    }

    /** Bluetooth address (upper case) -> the fields of its line. */
    private Map<String, String[]> load() throws IOException {
        Map<String, String[]> known = new HashMap<String, String[]>();
        List<String> lines = Files.readAllLines(members.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split("\t");
            if (fields.length >= 4) {
                known.put(fields[0].toUpperCase(Locale.ROOT), fields);
            }
        }
        return known;
    }
}
