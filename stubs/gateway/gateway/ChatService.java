/*
 * Stand-in for the gateway's "chat" service and the chat server behind it (neither is part of this
 * project nor rebuilt; a small working replacement). Wire format, as the client writes and reads
 * it (package unnamed):
 *  client -> service: first UTF user key (ChatClient.navigateTo), then messages
 *    int length (counts what follows it), int type, fields:
 *      6 message: UTF to user id, UTF text (NamePairMessage; smileys and buzz are in the text as
 *        the texts of their cells, RichTextEditor.loadSmiley / Cell.toString)
 *      7 picture request: UTF user id (StringPacket)
 *      10 keep-alive: no fields (HelloPacket, sent by Ticker every keep-alive interval)
 *  service -> client: int length (counts what follows it), int type, fields
 *    (ChatClient.setTitle/getCurrentPage, ChatMessageHandler):
 *      1 contact status: UTF id, UTF name, int status (0 offline, 1 online), UTF status text
 *      2 notice: UTF text
 *      3 own status: int status, UTF status text
 *      5 max users: int
 *      6 message: UTF from id, UTF from name, int n, n parts of short tag + fields
 *        (0 text: UTF text; 1 smiley: UTF picture url, UTF smiley text; 2 buzz) (ChatMessage.readParts)
 *      8 picture: UTF user id, UTF picture url (the client loads it as an image over http)
 *      9 keep-alive interval: int seconds
 * Users, their contacts, smileys and settings come from a data file (stubs/data/chat.tsv); a
 * user key that is not in it (such as one the http service assigned) logs in as a guest, who has
 * every user as contact and is a contact of everyone, kept in memory only. Each user has one
 * session: a new login with the same key closes the earlier one.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatService implements Service {
    static final int OFFLINE = 0, ONLINE = 1;

    static final class User {
        final String key, id, name, picture;
        final List<String> contacts = new ArrayList<String>();

        User(String key, String id, String name, String picture) {
            this.key = key;
            this.id = id;
            this.name = name;
            this.picture = picture;
        }
    }

    /** One logged-in client: its user and its connection. */
    static final class Session {
        final User user;
        final Channel channel;

        Session(User user, Channel channel) {
            this.user = user;
            this.channel = channel;
        }

        /** Writes one packet (int length, then the body) in one piece. */
        void send(byte[] body) {
            ByteArrayOutputStream packet = new ByteArrayOutputStream(body.length + 4);
            try {
                new DataOutputStream(packet).writeInt(body.length);
                packet.write(body);
                synchronized (this) {
                    channel.out().write(packet.toByteArray());
                }
            } catch (IOException e) {
                Gateway.log(channel.peer() + " chat " + channel.id() + ": send failed: " + e);
            }
        }
    }

    private final Map<String, User> usersByKey = new LinkedHashMap<String, User>();
    private final Map<String, User> usersById = new LinkedHashMap<String, User>();
    /** smiley text -> picture url, in the data file's order */
    private final Map<String, String> smileys = new LinkedHashMap<String, String>();
    private String buzz;
    private int maxUsers = 50;
    private int keepAlive = 30;
    private int guests;
    /** user id -> the user's session */
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();

    public ChatService(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f[0].equals("user") && f.length >= 5) {
                User u = new User(f[1], f[2], f[3], f[4]);
                if (f.length > 5) {
                    for (String c : f[5].split(",")) if (!c.trim().isEmpty()) u.contacts.add(c.trim());
                }
                usersByKey.put(u.key, u);
                usersById.put(u.id, u);
            } else if (f[0].equals("smiley") && f.length >= 3) {
                smileys.put(f[1], f[2]);
            } else if (f[0].equals("buzz") && f.length >= 2) {
                buzz = f[1];
            } else if (f[0].equals("maxusers") && f.length >= 2) {
                maxUsers = Integer.parseInt(f[1].trim());
            } else if (f[0].equals("keepalive") && f.length >= 2) {
                keepAlive = Integer.parseInt(f[1].trim());
            }
        }
    }

    public void serve(Channel channel) throws IOException {
        DataInputStream in = new DataInputStream(channel.in());
        String key;
        try {
            key = in.readUTF();
        } catch (EOFException e) {
            return;
        }
        Session session = login(key, channel);
        try {
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                int type = in.readInt();
                if (type == 6) {
                    String to = in.readUTF();
                    String text = in.readUTF();
                    check(session, type, length, 4 + utfLength(to) + utfLength(text));
                    relay(session, to, text);
                } else if (type == 7) {
                    String id = in.readUTF();
                    check(session, type, length, 4 + utfLength(id));
                    picture(session, id);
                } else if (type == 10) {
                    check(session, type, length, 4);
                } else {
                    log(session, "unknown message type " + type + ", " + (length - 4) + " bytes skipped");
                    in.readFully(new byte[Math.max(0, length - 4)]);
                }
            }
        } finally {
            logout(session);
        }
    }

    private Session login(String key, Channel channel) {
        Session session;
        Session replaced;
        List<Session> watchers;
        synchronized (this) {
            User user = usersByKey.get(key);
            if (user == null) {
                guests++;
                user = new User(key, "gast" + guests, "Gast " + guests, "");
                for (User other : usersById.values()) {
                    user.contacts.add(other.id);
                    other.contacts.add(user.id);
                }
                usersByKey.put(key, user);
                usersById.put(user.id, user);
            }
            session = new Session(user, channel);
            replaced = sessions.put(user.id, session);
            watchers = replaced == null ? watchers(user) : new ArrayList<Session>();
        }
        log(session, "login " + session.user.id + " (" + session.user.name + ")"
                + (replaced != null ? ", closes its earlier session" : ""));
        if (replaced != null) replaced.channel.close();
        session.send(body(3, ONLINE, "online"));
        session.send(body(5, maxUsers));
        session.send(body(2, "Welkom bij de Kwekker, " + session.user.name));
        for (Session contact : contactSessions(session.user)) {
            session.send(status(contact.user, ONLINE));
        }
        session.send(body(9, keepAlive));
        for (Session watcher : watchers) watcher.send(status(session.user, ONLINE));
        return session;
    }

    private void logout(Session session) {
        List<Session> watchers;
        synchronized (this) {
            if (sessions.get(session.user.id) != session) return;
            sessions.remove(session.user.id);
            watchers = watchers(session.user);
        }
        log(session, "logout " + session.user.id);
        for (Session watcher : watchers) watcher.send(status(session.user, OFFLINE));
    }

    /** Sessions of the connected users who have this user as contact. */
    private List<Session> watchers(User user) {
        List<Session> result = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (s.user != user && s.user.contacts.contains(user.id)) result.add(s);
        }
        return result;
    }

    /** Sessions of this user's connected contacts. */
    private synchronized List<Session> contactSessions(User user) {
        List<Session> result = new ArrayList<Session>();
        for (String id : user.contacts) {
            Session s = sessions.get(id);
            if (s != null) result.add(s);
        }
        return result;
    }

    private void relay(Session from, String to, String text) throws IOException {
        Session target;
        User addressee;
        synchronized (this) {
            target = sessions.get(to);
            addressee = usersById.get(to);
        }
        if (target == null) {
            log(from, "message to " + to + " not delivered: " + (addressee == null ? "unknown user" : "offline"));
            from.send(body(2, addressee == null ? "Onbekende gebruiker: " + to
                    : addressee.name + " is offline, je bericht is niet afgeleverd"));
            return;
        }
        log(from, "message " + from.user.id + " -> " + to + ": "
                + (text.length() > 60 ? text.substring(0, 60) + "... (" + text.length() + " chars)" : text));
        target.send(message(from.user, text));
    }

    /** Type 6 to the addressee: the text cut into text, smiley and buzz parts. */
    byte[] message(User from, String text) throws IOException {
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(parts);
        int count = 0;
        StringBuilder plain = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String token = null;
            if (buzz != null && !buzz.isEmpty() && text.startsWith(buzz, i)) token = buzz;
            for (String s : smileys.keySet()) {
                if (token == null && text.startsWith(s, i)) token = s;
            }
            if (token == null) {
                plain.append(text.charAt(i++));
                continue;
            }
            if (plain.length() > 0) {
                out.writeShort(0);
                out.writeUTF(plain.toString());
                plain.setLength(0);
                count++;
            }
            if (token.equals(buzz)) {
                out.writeShort(2);
            } else {
                out.writeShort(1);
                out.writeUTF(smileys.get(token));
                out.writeUTF(token);
            }
            count++;
            i += token.length();
        }
        if (plain.length() > 0) {
            out.writeShort(0);
            out.writeUTF(plain.toString());
            count++;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeInt(6);
        b.writeUTF(from.id);
        b.writeUTF(from.name);
        b.writeInt(count);
        parts.writeTo(body);
        return body.toByteArray();
    }

    private void picture(Session session, String id) throws IOException {
        User user;
        synchronized (this) {
            user = usersById.get(id);
        }
        if (user == null || user.picture.isEmpty()) {
            log(session, "no picture for " + id);
            return;
        }
        session.send(body(8, id, user.picture));
    }

    private static byte[] status(User user, int status) {
        return body(1, user.id, user.name, status, status == ONLINE ? "online" : "offline");
    }

    /** A packet body: int type, then each field as int or UTF. */
    static byte[] body(int type, Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(type);
            for (Object f : fields) {
                if (f instanceof Integer) out.writeInt((Integer) f);
                else out.writeUTF((String) f);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The length the client writes counts the text's bytes in its own charset, not writeUTF's. */
    private static void check(Session session, int type, int length, int read) {
        if (length != read) log(session, "type " + type + ": length says " + length + ", fields took " + read);
    }

    private static int utfLength(String s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        return b.size();
    }

    private static void log(Session session, String s) {
        Gateway.log(session.channel.peer() + " chat " + session.channel.id() + ": " + s);
    }
}
