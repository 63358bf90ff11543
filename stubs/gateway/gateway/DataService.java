/*
 * Stand-in for the gateway's "data" service and the data sources behind it (neither is part of this
 * project nor rebuilt; a small working replacement). Wire format, as the client's DataContainer
 * writes and reads it (package unnamed):
 *  client: three blocks, each int n + n bytes: the user key, the parameters of the <datacontainer>
 *    (PagedDataView "template") and the data-source name <data> (PagedDataView "keyName")
 *    (DataContainer.java:44-127, sent once the connection is open)
 *  service: int n + n bytes of the item template (XML with ${0}..${n-1} placeholders,
 *    PagedDataView.java:170-194), then per record int n + n bytes holding one writeUTF per field
 *    (DataContainer.java:139-223; the client reads <nrfields> strings per record).
 * A source <name> is the file stubs/data/sources/<name>.tsv (read relative to the working
 * directory): the first line holds the tab-separated column names, the lines up to an empty line
 * are the template, the lines after it the records (tab-separated fields). The parameters are
 * name=value pairs joined by '&' (URL-encoded); a record is sent when each named column equals
 * the value (ignoring case).
 * The connection is closed after the last record (the client asks once per connection; the
 * close ends its answer); an unknown source, or parameters naming an unknown column, get only
 * the close.
 */
package gateway;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class DataService implements Service {
    private final File folder;

    public DataService(File folder) {
        this.folder = folder;
    }

    public void serve(Channel channel) throws IOException {
        DataInputStream in = new DataInputStream(channel.in());
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(channel.out(), Channel.MAX_FRAME));
        String key = block(in);
        String parameters = block(in);
        String source = block(in);
        if (!answer(out, source, parameters)) {
            Gateway.log(channel.peer() + ": data source '" + source + "' (" + parameters + ") not served, key " + key);
        }
    }

    private static String block(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Sends the template and the selected records; false when source or parameters are unknown. */
    boolean answer(DataOutputStream out, String source, String parameters) throws IOException {
        File file = new File(folder, source + ".tsv");
        if (!source.matches("[A-Za-z0-9_-]+") || !file.isFile()) return false;
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<String> columns = Arrays.asList(lines.get(0).split("\t"));
        int blank = lines.indexOf("");
        if (blank < 0) blank = lines.size();
        String[][] wanted = parse(parameters);
        int[] wantedColumn = new int[wanted.length];
        for (int i = 0; i < wanted.length; i++) {
            wantedColumn[i] = columns.indexOf(wanted[i][0]);
            if (wantedColumn[i] < 0) return false;
        }
        byte[] template = String.join("\n", lines.subList(1, blank)).getBytes(StandardCharsets.UTF_8);
        out.writeInt(template.length);
        out.write(template);
        int sent = 0;
        for (String line : lines.subList(Math.min(blank + 1, lines.size()), lines.size())) {
            if (line.isEmpty()) continue;
            String[] fields = line.split("\t", -1);
            boolean match = true;
            for (int i = 0; i < wanted.length && match; i++) {
                match = wantedColumn[i] < fields.length && fields[wantedColumn[i]].equalsIgnoreCase(wanted[i][1]);
            }
            if (!match) continue;
            ByteArrayOutputStream row = new ByteArrayOutputStream();
            DataOutputStream record = new DataOutputStream(row);
            for (String field : fields) record.writeUTF(field);
            out.writeInt(row.size());
            row.writeTo(out);
            sent++;
        }
        out.flush();
        Gateway.log("data source '" + source + "' (" + parameters + "): " + sent + " records");
        return true;
    }

    private static String[][] parse(String parameters) throws UnsupportedEncodingException {
        if (parameters.trim().isEmpty()) return new String[0][];
        String[] pairs = parameters.trim().split("&");
        String[][] result = new String[pairs.length][];
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
            result[i] = new String[] {URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")};
        }
        return result;
    }
}
