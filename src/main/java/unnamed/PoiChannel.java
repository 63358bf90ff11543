/*
 * Keeps one shared channel for point-of-interest data, registered with NetworkInfo under the name
 * "poi". Once onOpened has sent the auth key, sendBounds and sendText send frames made of a 4-byte
 * length, a mode byte and the payload. Receiving runs in two steps: getReceiveBuffer supplies a
 * 4-byte buffer that onBufferFilled decodes as a length, then a buffer of that size whose content
 * becomes either a text message for listeners or a Poi. Points are kept without duplicates and
 * replayed to each listener added later, and closing or losing the connection resets the receive
 * state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PoiChannel implements ServiceListener {
  private boolean enabled = false;
  private Vector listeners = new Vector();
  private Vector points = new Vector();
  private static PoiChannel instance = null;
  // five integers followed by six UTF strings of at most 65535 bytes each
  private static final int MAX_MESSAGE_LENGTH = 5 * 4 + 6 * (2 + 65535);
  ByteBuffer buffer = null;
  int expectedLength = 0;
  /**
   * stateIdle waits for the length header and stateReading waits for the body.
   */
  int state = 0;
  int stateIdle = 0;
  int stateReading = 1;
  /**
   * Mode byte written after the length: 0 for bounds, 1 for text.
   */
  int sendMode = 0;
  int textMode = 1;

  public static PoiChannel getInstance() {
    if (instance == null)
      instance = new PoiChannel();
    return instance;
  }

  private PoiChannel() {
    // Registration makes this object the handler for "poi" pages; onConnectionLost() registers it again.
    NetworkInfo.getInstance().register("poi", this);
  }

  /**
   * Sends nothing and returns false until onOpened has set enabled. Sending clears the stored
   * points, so new bounds start an empty set.
   */
  public boolean sendBounds(TilePosition pos) {
    if (enabled) {
      points.removeAllElements();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(buffer);
      try {
        // The frame is 25 bytes: the 4-byte length, then the 21 bytes it counts, which are the
        // mode byte and five integers.
        dos.writeInt(1 + 4 + 4 + 4 + 4 + 4); // length
        dos.writeByte(sendMode);
        dos.writeInt(pos.getTileX());
        dos.writeInt(pos.getTileY());
        dos.writeInt(pos.getOffsetX());
        dos.writeInt(pos.getOffsetY());
        dos.writeInt(pos.getZoom());

        dos.close();
        byte[] b = buffer.toByteArray();
        buffer.close();
        NetworkInfo.getInstance().send("poi", b);
      } catch (IOException e) {
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  private void sendText(String txt) {
    if (enabled) {
      points.removeAllElements();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(buffer);
      try {
        // The length counts the mode byte and the text as writeUTF writes it (modified UTF-8 with
        // its 2-byte length prefix).
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        new DataOutputStream(text).writeUTF(txt);
        // "ab" takes 4 bytes as writeUTF writes it, so the length is 5. A failed write sends
        // nothing and reports nothing.
        dos.writeInt(1 + text.size()); // length
        dos.writeByte(textMode);
        dos.write(text.toByteArray());

        dos.close();
        byte[] b = buffer.toByteArray();
        buffer.close();
        NetworkInfo.getInstance().send("poi", b);
      } catch (IOException e) {
      }
    }
  }

  public void addListener(MapListener listener) {
    // A listener added twice is ignored, and a new one first receives every stored point while the
    // lock on points keeps storePoi from adding any meanwhile.
    if (listeners.contains(listener)) return;
    listeners.addElement(listener);
    synchronized (points) {
      Enumeration en = points.elements();
      while (en.hasMoreElements()) {
        listener.onPoi((Poi) en.nextElement());
      }
    }
  }

  public void removeListener(MapListener listener) {
    if (listeners.contains(listener))
      listeners.removeElement(listener);
  }

  private void storePoi(Poi p) {
    synchronized (points) {
      Enumeration en = points.elements();
      while (en.hasMoreElements()) {
        Object o = en.nextElement();
        // An equal stored Poi is updated in place and listeners are not told; only a new point is
        // appended and sent to every listener.
        if (o instanceof Poi && ((Poi) o).equals(p)) {
          Poi e = (Poi) o;
          if (p.getTilePosition().equals(e.getTilePosition())) {
            // Same position and an empty or null text: only the text is copied, and the position stays
            // as it is.
            if (p.getText() == null || p.getText().equals("")) {
              e.setText(p.getText());
              return;
            }
          }
          e.setTilePosition(p.getTilePosition());
          e.setText(p.getText());
          return;
        }
      }
      points.addElement(p);
      Enumeration en2 = listeners.elements();
      while (en2.hasMoreElements())
        ((MapListener) (en2.nextElement())).onPoi(p);
    }
  }

  private void notifyListeners(String msg) {
    Enumeration e = listeners.elements();
    while (e.hasMoreElements()) {
      ((MapListener) e.nextElement()).onMessage(msg);
    }
  }

  public void onClosed(String text) {
    enabled = false;
    state = stateIdle;
    buffer = null;
  }

  /**
   * The first frame carries only the auth key as a UTF string, with no length or mode byte, and
   * sending is enabled only after it went out without an IOException.
   */
  public void onOpened(String url) {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(buffer);
      dos.writeUTF(AppConfig.getInstance().authKey);
      dos.close();
      byte[] b = buffer.toByteArray();
      buffer.close();
      NetworkInfo.getInstance().send("poi", b);
      enabled = true;
    } catch (IOException e) {
    }
  }

  public void onRefused(String status) {
    enabled = false;
  }

  public void onBufferFilled(String title) {
    if (state == stateIdle) {
      byte[] b = buffer.getData();
      // Big-endian length: bytes 00 00 01 2C give 300. A negative length or one above
      // MAX_MESSAGE_LENGTH (20 + 6 * 65537 = 393242) is dropped and the state stays idle, so the
      // next 4 bytes are read as a new header.
      expectedLength = ((b[0] & 0xFF) << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
      buffer = null;
      if (expectedLength < 0 || expectedLength > MAX_MESSAGE_LENGTH) {
        expectedLength = 0;
        return;
      }
      state = stateReading;
    } else if (state == stateReading) {
      parseMessage(buffer.getData());
      buffer = null;
      state = stateIdle;
    }
    // The buffer is always cleared, so getReceiveBuffer allocates a new one sized for the next
    // state.
    buffer = null;
  }

  /**
   * Returns a 4-byte buffer when idle and a body-sized buffer when reading. The same buffer is
   * returned until onBufferFilled clears it.
   */
  public ByteBuffer getReceiveBuffer() {
    if (buffer == null) {
      if (state == stateIdle) {
        buffer = new ByteBuffer(4);
      } else if (state == stateReading) {
        buffer = new ByteBuffer(expectedLength);
      }
    }
    return buffer;
  }

  /**
   * The field order is fixed: five integers, then six UTF strings. A body that is too short throws
   * an IOException, and the message is dropped.
   */
  private void parseMessage(byte[] buffer) {
    ByteArrayInputStream in = new ByteArrayInputStream(buffer);
    DataInputStream dataIn = new DataInputStream(in);
    try {
      int x = dataIn.readInt();
      int y = dataIn.readInt();
      int ofsX = dataIn.readInt();
      int ofsY = dataIn.readInt();
      int zoom = dataIn.readInt();
      String url = dataIn.readUTF();
      String name = dataIn.readUTF();
      String detail = dataIn.readUTF();
      String action = dataIn.readUTF();
      String separator = dataIn.readUTF();
      String parameters = dataIn.readUTF();
      // A url and a name that are both "s2m" mark a text message whose detail goes to the
      // listeners; anything else becomes a Poi.
      if (url.equals("s2m") && name.equals("s2m")) {
        notifyListeners(detail);
      } else {
        TilePosition pos = new TilePosition(x, y, ofsX, ofsY, zoom, 2);
        Poi p = new Poi(pos, url, name, "", detail, separator, action, parameters);
        storePoi(p);
      }
    } catch (IOException e) {
    }
  }

  public void onConnectionLost() {
    enabled = false;
    state = stateIdle;
    buffer = null;
    // Registers again, as the constructor does.
    NetworkInfo.getInstance().register("poi", this);
  }

  /**
   * Public entry to sendText; nothing is sent until the channel is enabled.
   */
  public void sendString(String str) {
    sendText(str);
  }
}
