/*
 * Stand-in for the gateway's "http" service and the web server behind it (neither is part of this
 * project nor rebuilt; a small working replacement). It reads the HTTP/1.1 requests that the
 * client's FileUploader writes onto the connection (FileUploader.java:254-531: GET; POST
 * application/x-www-form-urlencoded; POST multipart/form-data ending "--boundary--" without CRLF)
 * and answers with status line, headers and a chunked body (FileUploader.java:762-872; the client
 * counts the bytes of chunked bodies only, FileUploader.java:930).
 *  - GET/POST of a file in the content folder: that file (text/xml, image/png, image/jpeg)
 *  - POST elsewhere: a mixscene listing the posted fields and files
 *  - GET elsewhere with a query (a form get): the same, from the query fields
 *  - GET /posted.xml: the same scene for the session's last post; anything else: 404
 *  - <page>.headers beside a page: its status (Status: n), a slow answer (Delay: ms) or extra headers
 * Every post is kept in the data folder as post-NNNN.properties (method, path, session, userkey,
 * header.<name>, field.<name>, file.<name>.size, file.<name>.saved) plus post-NNNN-<name>.bin per file.
 *  - /log (LogUrl) and /upgrade (UpgradeUrl): kept as log-NNNN.txt / upgrade-NNNN.txt, plain-text answer
 * A client with the default key S2M_ASSIGNKEY gets X-M2Active-NewUserKey; a new session gets
 * Set-Cookie: gwsession=<id> (the client sends the whole value back as Cookie,
 * HttpConnectionManager.java:252-259,423-431).
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpService implements Service {
    static final String DEFAULT_KEY = "S2M_ASSIGNKEY";
    static final String COOKIE = "gwsession";

    private final File content;
    private final File data;
    private final AtomicInteger posts;
    private final Random random = new Random();
    /** session id -> scene of the session's last post */
    private final Map<String, String> lastPost = new ConcurrentHashMap<String, String>();

    public HttpService(File content, File data) {
        this.content = content;
        this.data = data;
        String[] old = data.list((dir, name) -> name.startsWith("post-") && name.endsWith(".properties"));
        this.posts = new AtomicInteger(old == null ? 0 : old.length);
    }

    public void serve(Channel channel) throws IOException {
        InputStream in = channel.in();
        OutputStream out = channel.out();
        String line;
        while ((line = readLine(in)) != null) {
            if (line.isEmpty()) continue;
            String[] request = line.split(" ");
            if (request.length < 2) {
                respond(out, 400, "text/plain", bytes("bad request line"), null);
                continue;
            }
            String method = request[0].toUpperCase(Locale.ROOT);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            byte[] body = method.equals("POST") ? readBody(in, headers) : new byte[0];
            handle(channel, out, method, request[1], headers, body);
        }
    }

    private void handle(Channel channel, OutputStream out, String method, String target,
            Map<String, String> headers, byte[] body) throws IOException {
        Map<String, String> extra = new LinkedHashMap<String, String>();
        String session = cookie(headers.get("cookie"));
        if (session == null) {
            session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            lastPost.put(session, "");
            extra.put("Set-Cookie", COOKIE + "=" + session);
        }
        String userKey = headers.get("x-m2active-userkey");
        if (userKey == null || userKey.equals(DEFAULT_KEY)) {
            userKey = "GW" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            extra.put("X-M2Active-NewUserKey", userKey);
        }

        String path = target;
        if (path.startsWith("http://")) path = path.substring(path.indexOf('/', 7) < 0 ? path.length() : path.indexOf('/', 7));
        if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
        path = ("/" + path).replaceAll("/+", "/");
        if (path.equals("/")) path = "/boot.xml";
        File file = path.contains("..") ? null : new File(content, path.substring(1));

        int status = 200;
        String type = "text/xml";
        byte[] answer;
        String scene = null;
        String kept = path.equals("/log") || path.equals("/upgrade") ? keep(path.substring(1), method + " " + target, userKey, headers, body) : null;
        if (kept == null && method.equals("POST")) scene = keepPost(method, session, userKey, path, headers, body);
        else if (kept == null && target.indexOf('?') >= 0 && (file == null || !file.isFile()))
            scene = keepPost(method, session, userKey, path, new LinkedHashMap<String, String>(), bytes(target.substring(target.indexOf('?') + 1)));
        if (kept != null) {
            type = "text/plain";
            answer = bytes(kept);
        } else if (file != null && file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
            type = contentType(file.getName());
        } else if (scene != null) {
            answer = bytes(scene);
            extra.put("X-M2Active-Cache-Control", "no-cache"); // an answer to a post is not kept (CacheManager.put)
        } else if (path.equals("/posted.xml")) {
            extra.put("X-M2Active-Cache-Control", "no-cache"); // it changes with each post
            String last = lastPost.get(session);
            answer = bytes(last == null || last.isEmpty()
                    ? postScene("Nothing posted yet", session, userKey, new LinkedHashMap<String, String>()) : last);
        } else {
            status = 404;
            type = "text/plain";
            answer = bytes("not found: " + path);
        }
        // <path>.headers next to a page asks for more of the answer: "Status: n" (body "status n"),
        // "Delay: ms" (a slow answer) or any other "Name: value" as a response header.
        File meta = file == null ? null : new File(file.getPath() + ".headers");
        for (String h : meta != null && meta.isFile() ? Files.readAllLines(meta.toPath()) : new java.util.ArrayList<String>()) {
            String name = h.indexOf(':') > 0 ? h.substring(0, h.indexOf(':')).trim() : "", value = h.substring(h.indexOf(':') + 1).trim();
            if (name.equals("Status")) {
                status = Integer.parseInt(value);
                type = "text/plain";
                answer = bytes("status " + status);
            } else if (name.equals("Delay")) {
                try { Thread.sleep(Long.parseLong(value)); } catch (InterruptedException e) { }
            } else if (!name.isEmpty()) {
                extra.put(name, value);
            }
        }
        respond(out, status, type, answer, extra);
        Gateway.log(channel.peer() + " http " + channel.id() + ": " + method + " " + target + " -> " + status
                + " " + type + " " + answer.length + " bytes" + (extra.isEmpty() ? "" : " " + extra));
    }

    /** Stores one post and returns the scene that answers it. */
    private String keepPost(String method, String session, String userKey, String path, Map<String, String> headers, byte[] body)
            throws IOException {
        int n = posts.incrementAndGet();
        String base = String.format("post-%04d", n);
        Properties record = new Properties();
        record.setProperty("method", method);
        record.setProperty("path", path);
        record.setProperty("session", session);
        record.setProperty("userkey", userKey);
        for (Map.Entry<String, String> e : headers.entrySet()) record.setProperty("header." + e.getKey(), e.getValue());
        Map<String, String> lines = new LinkedHashMap<String, String>();
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
            for (Part part : parseMultipart(body, boundary)) {
                if (part.filename == null) {
                    record.setProperty("field." + part.name, part.text());
                    lines.put(part.name, part.text());
                } else {
                    String saved = base + "-" + part.name.replaceAll("[^A-Za-z0-9._-]", "_") + ".bin";
                    FileOutputStream f = new FileOutputStream(new File(data, saved));
                    f.write(part.data);
                    f.close();
                    record.setProperty("file." + part.name + ".filename", part.filename);
                    record.setProperty("file." + part.name + ".size", "" + part.data.length);
                    record.setProperty("file." + part.name + ".saved", saved);
                    lines.put(part.name, "file " + part.filename + ", " + part.data.length + " bytes");
                }
            }
        } else {
            String text = new String(body, "UTF-8");
            for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                record.setProperty("field." + name, value);
                lines.put(name, value);
            }
        }
        FileOutputStream f = new FileOutputStream(new File(data, base + ".properties"));
        record.store(f, "post " + n);
        f.close();
        String scene = postScene("Posted to " + path, session, userKey, lines);
        lastPost.put(session, scene);
        return scene;
    }

    /**
     * Keeps a log the client uploads (LogUploader.java:50-56, to LogUrl) or an upgrade request
     * (M2Active.launchUpgrade, to UpgradeUrl; the real server then pushes a download link to the
     * phone) as log-NNNN.txt / upgrade-NNNN.txt, and returns the plain-text answer.
     */
    private synchronized String keep(String kind, String request, String userKey, Map<String, String> headers, byte[] body)
            throws IOException {
        String[] old = data.list((dir, name) -> name.startsWith(kind + "-"));
        File f = new File(data, String.format("%s-%04d.txt", kind, old == null ? 1 : old.length + 1));
        Files.write(f.toPath(), bytes(request + "\nuserkey: " + userKey + "\nversion: " + headers.get("x-m2active-midlet-version")
                + "\n\n" + new String(body, "UTF-8")));
        return kind.equals("log") ? "kept as " + f.getName() : "a push message with the download link goes to " + userKey;
    }

    /** A plain mixscene: title, one text line per posted field or file, a link to the boot scene. */
    static String postScene(String title, String session, String userKey, Map<String, String> lines) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mixscene><title>")
                .append(xml(title)).append("</title>\n<mixitems>\n");
        int idx = 0;
        s.append(textItem(idx++, lines.size() + " item(s) posted", null));
        for (Map.Entry<String, String> e : lines.entrySet()) s.append(textItem(idx++, e.getKey() + ": " + e.getValue(), null));
        s.append(textItem(idx++, "Session " + session + ", user key " + userKey, null));
        s.append(textItem(idx, "Back to start", "http://gateway/boot.xml"));
        return s.append("</mixitems>\n</mixscene>\n").toString();
    }

    private static String textItem(int idx, String text, String url) {
        return "<textitem><idx>" + idx + "</idx><line><text>" + xml(text.isEmpty() ? "-" : text) + "</text></line>"
                + (url == null ? "" : "<url>" + xml(url) + "</url>") + "</textitem>\n";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String c : header.split(";")) {
            c = c.trim();
            if (c.startsWith(COOKIE + "=")) return c.substring(COOKIE.length() + 1);
        }
        return null;
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".xml")) return "text/xml";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void respond(OutputStream out, int status, String type, byte[] body, Map<String, String> extra)
            throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
                .append("\r\nContent-Type: ").append(type).append("\r\nTransfer-Encoding: chunked\r\n");
        if (extra != null) for (Map.Entry<String, String> e : extra.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        h.append("\r\n");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(h.toString().getBytes("ISO-8859-1"));
        if (body.length > 0) {
            all.write((Integer.toHexString(body.length) + "\r\n").getBytes("ISO-8859-1"));
            all.write(body);
            all.write(bytes("\r\n"));
        }
        all.write(bytes("0\r\n\r\n"));
        out.write(all.toByteArray());
        out.flush();
    }

    /**
     * Reads a POST body. Content-Length counts characters, not bytes (FileUploader.java:265,
     * 642-721), so a url-encoded body also takes the rest of the frame it came in (the client
     * writes it in one piece, FileUploader.java:319-322), and a multipart body is read on until it
     * ends with its closing "--boundary--" (FileUploader.java:518-520).
     */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(in, body, length);
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        if (type.startsWith("multipart/form-data") && length > 0) {
            byte[] end = bytes("--" + type.substring(type.indexOf("boundary=") + 9).trim() + "--");
            while (!endsWith(body.toByteArray(), end)) {
                int b = in.read();
                if (b < 0) break;
                body.write(b);
            }
        } else if (length > 0) {
            copy(in, body, in.available());
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream to, int length) throws IOException {
        byte[] buf = new byte[4096];
        while (length > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, length));
            if (n < 0) throw new IOException("request body cut short");
            to.write(buf, 0, n);
            length -= n;
        }
    }

    private static boolean endsWith(byte[] b, byte[] end) {
        if (b.length < end.length) return false;
        for (int i = 0; i < end.length; i++) if (b[b.length - end.length + i] != end[i]) return false;
        return true;
    }

    /** A line up to LF (CR dropped), or null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') line.write(b);
        if (b < 0 && line.size() == 0) return null;
        String s = new String(line.toByteArray(), "UTF-8");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One part of a multipart body: --B CRLF headers CRLF CRLF data CRLF (FileUploader.java:342-516). */
    static final class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            try {
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
    }

    static java.util.List<Part> parseMultipart(byte[] body, String boundary) throws IOException {
        java.util.List<Part> parts = new java.util.ArrayList<Part>();
        byte[] delim = bytes(boundary);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing boundary
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, bytes("\r\n\r\n"), start);
            int next = indexOf(body, bytes("\r\n" + boundary), start);
            if (headerEnd < 0 || next < 0 || headerEnd > next) break;
            Part part = new Part();
            for (String h : new String(body, start, headerEnd - start, "UTF-8").split("\r\n")) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    part.name = param(h, "name");
                    part.filename = param(h, "filename");
                }
            }
            int dataStart = headerEnd + 4;
            part.data = java.util.Arrays.copyOfRange(body, dataStart, next);
            if (part.name != null) parts.add(part);
            at = next + 2;
        }
        return parts;
    }

    private static String param(String header, String name) {
        int i = header.indexOf("; " + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 4;
        int end = header.indexOf('"', start);
        return end < 0 ? null : header.substring(start, end);
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
