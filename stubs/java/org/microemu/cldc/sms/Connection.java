/*
 * Stand-in for MicroEmulator's sms: protocol of JSR-120 (javax.wireless.messaging): microemu-jsr-120
 * 2.0.3 ships this class as an empty shell whose open() gives no connection, so nothing can be
 * sent. This one, found first on the class path, sends text messages to the message centre named
 * by the system property sms.smsc (host:port; one UTF-8 line per message: the address, a tab, the
 * text), or, without that property, prints them on standard output. A message centre that cannot
 * be reached makes send() fail with an IOException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        // Binary messages are refused too, though JSR-120 defines them.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        // Always one, where JSR-120 counts the segments a long text needs.
        return 1;
    }

    public Message receive() throws IOException {
        // In JSR-120, receive() waits for a message; here it always fails.
        throw new IOException("no messages are received here");
    }

    public void send(Message message) throws IOException {
        String line = message.getAddress() + "\t" + ((TextMessage) message).getPayloadText() + "\n";
        String smsc = System.getProperty("sms.smsc");
        if (smsc == null) {
            System.out.print("SMS " + line);
            return;
        }
        int colon = smsc.lastIndexOf(':');
        try (Socket socket = new Socket(smsc.substring(0, colon), Integer.parseInt(smsc.substring(colon + 1)))) {
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("no messages are received here");
    }

    public void close() {
    }

    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
