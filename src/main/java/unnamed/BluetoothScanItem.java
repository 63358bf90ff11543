/*
 * Status line that scans for nearby Bluetooth devices and asks a server which of them belong to
 * users, adding a picture, a link and a separator to a results model per match. activate registers
 * once with the shared network service; when the service opens, onOpened sends the auth key and
 * starts a thread that begins the radio inquiry. Each accepted device address goes to the server
 * as 6 bytes, and replies arrive framed through getReceiveBuffer and onBufferFilled before
 * handleMessage parses them. The scan counts as done once the inquiry has ended and every
 * remaining found address has a result, and stopInquiry cancels, releases the service and forgets
 * the addresses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class BluetoothScanItem extends StringItem
  implements ServiceListener, Runnable, DiscoveryListener
{
  /**
   * Set while a register request is pending, so activate does not send another; onOpened clears
   * it.
   */
  private boolean registered = false;

  /**
   * True from onOpened until the scan stops or fails; addresses are sent and completion is
   * reported only while it is set.
   */
  private boolean inquiring = false;
  // The radio inquiry runs; replies that come in meanwhile do not end the scan.
  private boolean searching = false;

  /**
   * Addresses of accepted devices, each once; no-user replies remove theirs, so the size counts
   * devices still expected to yield a result.
   */
  private Vector foundAddresses = new Vector();
  /**
   * Number of matches added to results; the scan is done when it equals foundAddresses.size().
   */
  private int servicesSeen = 0;

  /**
   * Set by setHost; it must be set before the first match reply, since handleMessage adds its
   * items here.
   */
  ChatFlow results;
  ChatFlowItem host;
  /**
   * Attribute tables shared by every result row: alignAttrs for the link, styleAttrs for the 40 by
   * 40 picture cell.
   */
  Hashtable alignAttrs = new Hashtable();
  Hashtable styleAttrs = new Hashtable();
  /**
   * 0 while a 4-byte length header is expected, 1 while a payload of expectedLength bytes is.
   */
  private int readState = 0;
  // a message holds three strings, each a 2-byte length followed by at most 65535 bytes
  private static final int MAX_MESSAGE_LENGTH = 3 * (2 + 0xFFFF);
  ByteBuffer buffer = null;
  int expectedLength = 0;

  public BluetoothScanItem(String label, String text, Style2 style) { super(label, text, style);

    this.alignAttrs.put("align", "left");
    this.alignAttrs.put("valign", "center");

    this.styleAttrs.put("display", "inline");
    this.styleAttrs.put("width", "40");
    this.styleAttrs.put("height", "40");
    this.styleAttrs.put("margins", "3");
  }

  /**
   * Runs on the thread that onOpened starts, so starting the inquiry does not block that callback.
   */
  public void run()
  {
    startScan();
  }

  private void startScan()
  {
    try {
      // Throws when the Bluetooth API is absent; the general catch then reports that the scan
      // could not start.
      Class.forName("javax.bluetooth.LocalDevice");
      LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
    } catch (BluetoothStateException e) {
      // onScanStartFailed sets its failure text first; the next line replaces that text with the
      // exception's class and message, keeping the error style.
      onScanStartFailed();
      setText(e.getClass().getName() + " - " + e.getMessage());
    } catch (Exception e) {
      onScanStartFailed();
    }
  }

  public void stopScanning()
  {
    stopInquiry();
  }

  private void stopInquiry() {
    try {
      // A cancel failure is ignored so that the release and cleanup below still run.
      LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
    } catch (BluetoothStateException e) {
    }
    // The release goes out once per scan, since inquiring is cleared right after it.
    if (this.inquiring) {
      NetworkInfo.getInstance().sendRelease("bluetooth");
      this.inquiring = false;
    }

    // Clearing the addresses lets the next scan report the same devices again.
    this.foundAddresses.removeAllElements();
  }

  public void applyStyle(Style2 style)
  {
    super.applyStyle(style);
  }

  public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass)
  {
    int majorClass = deviceClass.getMajorDeviceClass();
    int minorClass = deviceClass.getMinorDeviceClass();
    // phones, and computers of the handheld or palm-sized kind
    boolean accepted = (majorClass == 512) || ((majorClass == 256) && ((minorClass == 16) || (minorClass == 20)));

    if (accepted) {
      String address = device.getBluetoothAddress();
      // A device can be reported more than once during an inquiry; repeats are dropped here.
      if (this.foundAddresses.contains(address)) {
        return;
      }
      this.foundAddresses.addElement(address);
      // The address is 12 hex digits, and each pair becomes one byte: "AB" parses to 171, which
      // casts to byte -85.
      byte[] addressBytes = new byte[6];
      for (int i = 0; i < 6; i++) {
        addressBytes[i] = ((byte)Short.parseShort(address.substring(0, 2), 16));

        address = address.substring(2);
      }
      // Addresses are still recorded when not inquiring, but nothing is sent.
      if (this.inquiring)
        NetworkInfo.getInstance().send("bluetooth", addressBytes);
    }
  }

  public void serviceSearchCompleted(int transId, int respCode)
  {
  }

  public void servicesDiscovered(int transId, ServiceRecord[] records)
  {
  }

  public synchronized void inquiryCompleted(int discType)
  {
    // Once the radio inquiry has ended, handleMessage may also report completion.
    this.searching = false;
    // After stopInquiry or a failure nothing is shown; a cancelled inquiry also ends with no style
    // below, leaving the text unchanged.
    if (!this.inquiring) {
      return;
    }
    Style2 style = null;
    String message = "Unknown status";
    if (discType == INQUIRY_COMPLETED) {
      if (this.foundAddresses.size() < 1) {
        style = StyleRegistry.getStyle("bluetoothscannonestyle");
        message = "Helaas geen Hyvers in de buurt gevonden die Bluetooth hebben aanstaan op hun telefoon";
        stopInquiry();
      } else if (this.foundAddresses.size() == this.servicesSeen) {
        style = StyleRegistry.getStyle("bluetoothscandonestyle");
        message = "Scan voltooid";
        stopInquiry();
      } else {
        // Some found devices still await a reply; handleMessage finishes the scan when the last
        // one arrives.
        style = StyleRegistry.getStyle("bluetoothprocessingstyle");
        message = "Bezig met verwerken...";
      }
    } else if (discType == INQUIRY_ERROR) {
      // An inquiry error shows the error text but keeps inquiring set, so the service is not
      // released here.
      style = StyleRegistry.getStyle("bluetoothscanerrorstyle");
      message = "Fout bij scannen";
    }
    if (style != null) {
      setText(message, style);
      repaint();
    }
  }

  private void onServerError()
  {
    // Clearing inquiring stops address sending and makes a later inquiry completion show nothing.
    this.inquiring = false;
    setText("Fout met server verbinding", StyleRegistry.getStyle("bluetoothscanerrorstyle"));
  }

  private void onScanStartFailed()
  {
    this.inquiring = false;
    setText("Bluetooth scan kon niet gestart worden, controleer of bluetooth ingeschakeld is.", StyleRegistry.getStyle("bluetoothscanerrorstyle"));

    NetworkInfo.getInstance().sendRelease("bluetooth");
  }

  /**
   * Synchronized with onOpened's block; the request goes out only once until onOpened clears
   * registered.
   */
  protected synchronized void activate() {
    super.activate();
    // No new registration while one is pending or a scan is running.
    if ((!this.registered) && (!this.inquiring)) {
      this.registered = true;
      NetworkInfo.getInstance().register("bluetooth", this);
    }
  }

  /** Leaving the item's screen cancels the inquiry and releases the service. */
  protected void hideContent() {
    super.hideContent();
    stopScanning();
  }

  private synchronized void handleMessage(byte[] data) {
    // A payload holds three strings read by readUTF: name, address and image URL.
    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
    DataInputStream dataStream = new DataInputStream(byteStream);
    try {
      String name = dataStream.readUTF();
      String address = dataStream.readUTF();

      String imageUrl = dataStream.readUTF();
      int index = -1;
      // This marker name means the address has no user; dropping the address lets the completion
      // check below pass without a result for it.
      if (name.equals("-S2M-NOUSR-")) {
        for (int i = 0; i < this.foundAddresses.size(); i++) {
          if (this.foundAddresses.elementAt(i).equals(address)) {
            index = i;
            break;
          }
        }
        if (index > -1)
          this.foundAddresses.removeElementAt(index);
      }
      else {
        ExtendedCommand openCommand = new ExtendedCommand("Open", 8, 0, address, false, null, (byte)0, false, false, false, false, false, false, "readprofile", null, null);

        // Each match adds three items in order: the picture cell, the link labelled with the name,
        // and a CleanItem.
        this.results.addItem(new Cell(this.styleAttrs, imageUrl, null, null, null));
        this.results.addItem(new LinkItem(this.alignAttrs, openCommand, "small", "small-red", name));

        this.results.addItem(new CleanItem());
        this.servicesSeen += 1;
      }
      // While the radio inquiry still runs, more devices may appear, so completion waits for
      // inquiryCompleted.
      if (this.searching) {
        return;
      } else if (this.foundAddresses.size() < 1) {
        setText("Helaas geen Hyvers in de buurt gevonden die Bluetooth hebben aanstaan op hun telefoon", StyleRegistry.getStyle("bluetoothscannonestyle"));

        stopInquiry();
        repaint();
      } else if ((this.foundAddresses.size() > 0) && (this.foundAddresses.size() == this.servicesSeen)) {
        setText("Scan voltooid", StyleRegistry.getStyle("bluetoothscandonestyle"));

        stopInquiry();
        repaint();
      }
    } catch (IOException e) {
      Logger.log("error", "com.jallador.m2active.BluetoothScannerItem", 283, e);
    }
  }

  public void setHost(ChatFlowItem contentHost)
  {
    // Results go into the host's model, so this must run before replies arrive.
    this.results = contentHost.getModel();
    this.host = contentHost;
  }

  public void onOpened(String url)
  {
    // The flags change under the lock that activate, inquiryCompleted and handleMessage also take.
    synchronized (this) {
      this.inquiring = true;
      this.searching = true;
      this.registered = false;
      this.servicesSeen = 0;
    }

    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try {
      // The first message to the server is the auth key as one UTF string; a write failure is
      // ignored and the scan still starts.
      dataStream.writeUTF(AppConfig.getInstance().authKey);

      NetworkInfo.getInstance().send("bluetooth", byteStream.toByteArray());

      dataStream.close();

      dataStream = null;
      byteStream.close();

      byteStream = null;
    }
    catch (IOException e) {
    }
    // The inquiry starts only after the key is sent, so device addresses follow it.
    new Thread(this).start();
  }

  public void onRefused(String status)
  {
    onServerError();
  }

  public void onClosed(String message)
  {
  }

  public void onBufferFilled(String title)
  {
    // messages arrive as a 4-byte big-endian length followed by the payload
    if (this.readState == 0) {
      byte[] lengthBytes = this.buffer.getData();

      // Example: header bytes 00 00 01 2C give 300. A first byte of 0x80 or more makes the value
      // negative, which the check below rejects.
      this.expectedLength = ((lengthBytes[0] & 0xFF) << 24);
      this.expectedLength += ((lengthBytes[1] & 0xFF) << 16);
      this.expectedLength += ((lengthBytes[2] & 0xFF) << 8);
      this.expectedLength += (lengthBytes[3] & 0xFF);
      // The next getReceiveBuffer call allocates the buffer for the next part.
      this.buffer = null;
      if ((this.expectedLength < 0) || (this.expectedLength > MAX_MESSAGE_LENGTH)) {
        this.expectedLength = 0;
        this.readState = 0;
        onServerError();
        return;
      }
      this.readState = 1;
    } else if (this.readState == 1) {
      // handleMessage is synchronized, so parsing and its completion check do not overlap
      // inquiryCompleted.
      handleMessage(this.buffer.getData());
      this.buffer = null;
      this.readState = 0;
    }
  }

  public ByteBuffer getReceiveBuffer()
  {
    // The same buffer is returned until onBufferFilled consumes it: 4 bytes for a header, expectedLength
    // bytes for a payload.
    if (this.buffer == null) {
      if (this.readState == 0)
        this.buffer = new ByteBuffer(4);
      else if (this.readState == 1) {
        this.buffer = new ByteBuffer(this.expectedLength);
      }
    }
    return this.buffer;
  }

  public void onConnectionLost()
  {
    // Marks a request as pending and registers again, so onOpened starts a fresh scan when the
    // service reopens.
    this.registered = true;
    NetworkInfo.getInstance().register("bluetooth", this);
  }
}
