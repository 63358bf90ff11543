package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;

/**
 * Queues HTTP requests on the shared HttpConnectionManager, each carrying headers built from
 * AppConfig, the current screen size, the time, and optional cell, location and Bluetooth details.
 * Each instance keeps the id of its last queued request, so cancel targets only that one. The
 * manager field is static and set by every constructor, so cancelAll and the request methods need
 * at least one instance created first. The constructor fixes the Bluetooth address and the cell-id
 * consent once per instance.
 */
public class NetworkFacade {
    private LocationSource locationProvider;
    private static HttpConnectionManager requestManager;
    private boolean reloadOnly;
    /**
     * Overwritten by every queuing call, so cancel reaches only the most recent request of this
     * instance.
     */
    private int requestId;
    private String bluetoothAddress;
    /**
     * Decides whether cell identity headers are added; set once by the constructor.
     */
    boolean cellIdEnabled;

    public NetworkFacade() {
        this.locationProvider = null;
        this.reloadOnly = false;
        this.bluetoothAddress = null;
        this.cellIdEnabled = false;
        NetworkFacade.requestManager = HttpConnectionManager.getInstance();
        this.locationProvider = LocationService.getInstance();
        try {
            // On a device without the Bluetooth API the lookup throws and the address stays null.
            // An address shorter than 12 characters or made of all zeros is also dropped, so no
            // bdaddr header is sent.
            Class.forName("javax.bluetooth.LocalDevice");
            this.bluetoothAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
            if (this.bluetoothAddress.length() < 12) {
                this.bluetoothAddress = null;
            }
            if (this.bluetoothAddress.equals("000000000000")) {
                this.bluetoothAddress = null;
            }
        }
        catch (Exception ex) {}
        try {
            final SettingsStore settingsStore = new SettingsStore("allowcellid");
            final Hashtable all = settingsStore.getAll();
            // Cell ids are sent only when entry "0" of the allowcellid store is the string "true",
            // or when opening the store fails with a RecordStoreException.
            if ("true".equals(all.get("0"))) {
                this.cellIdEnabled = true;
            }
        }
        catch (RecordStoreException ex2) {
            this.cellIdEnabled = true;
        }
    }

    public NetworkFacade(final boolean reloadOnly) {
        this();
        // Marks every request from this instance with the Reload header.
        this.reloadOnly = reloadOnly;
    }

    public void get(final String url, final long n, final HttpListener listener2, final GaugeItem gaugeItem) throws IOException {
        this.requestId = NetworkFacade.requestManager.enqueue(new HttpRequest(url, null, this.buildHeaders(n), listener2, gaugeItem));
    }

    public void getReload(final String url, final long n, final HttpListener listener2, final boolean logErrors) throws IOException {
        this.requestId = NetworkFacade.requestManager.enqueue(new HttpRequest(url, null, this.buildHeaders(n), listener2, null, logErrors));
    }

    public void postReload(final String url, final long n, final HttpListener listener2, final boolean logErrors) throws IOException {
        // enqueueFirst puts this request ahead of those already queued, unlike the other methods;
        // it sends no body.
        this.requestId = NetworkFacade.requestManager.enqueueFirst(new HttpRequest(url, null, this.buildHeaders(n), listener2, null, logErrors));
    }

    public void postData(final String url, final String body, final long n, final HttpListener listener2, final GaugeItem gaugeItem) throws IOException {
        this.requestId = NetworkFacade.requestManager.enqueue(new HttpRequest(url, body, this.buildHeaders(n), listener2, gaugeItem));
    }

    public void postData(final String url, final String body, final long n, final HttpListener listener2, final GaugeItem gaugeItem, final boolean logErrors) throws IOException {
        this.requestId = NetworkFacade.requestManager.enqueue(new HttpRequest(url, body, this.buildHeaders(n), listener2, gaugeItem, logErrors));
    }

    public void getWithHeaders(final String url, final Hashtable parts, final byte postMode, final long n, final HttpListener listener2, final GaugeItem gaugeItem) throws IOException {
        this.requestId = NetworkFacade.requestManager.enqueue(new HttpRequest(url, parts, postMode, this.buildHeaders(n), listener2, gaugeItem));
    }

    public void cancel() {
        NetworkFacade.requestManager.cancel(this.requestId);
    }

    public static void cancelAll() {
        // Acts on the shared manager, so it affects requests queued by every instance.
        NetworkFacade.requestManager.removeAll();
    }

    /**
     * Requires AppConfig.load to have run. Hashtable rejects null values, so a null userAgent,
     * profile or midletVersion throws NullPointerException here.
     */
    private Hashtable buildHeaders(final long n) {
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("X-M2Active-UserKey", AppConfig.getInstance().authKey);
        hashtable.put("X-M2Active-MIDlet-Version", AppConfig.getInstance().midletVersion);
        hashtable.put("X-M2Active-User-Agent", AppConfig.getInstance().userAgent);
        hashtable.put("X-M2Active-Profile", AppConfig.getInstance().profile);
        hashtable.put("X-M2Active-Language", "nl");
        hashtable.put("Accept-Language", "nl");
        final Display display = Display.getDisplay(M2Active.getInstance());
        // Screen size headers are added only when a display and a current displayable both exist.
        if (display != null) {
            final Displayable currentDisplayable = SceneCanvas.getCurrentDisplayable(display);
            if (currentDisplayable != null) {
                final int width = currentDisplayable.getWidth();
                final int height = currentDisplayable.getHeight();
                hashtable.put("X-M2Active-screen-height", new StringBuffer().append("").append(height).toString());
                hashtable.put("X-M2Active-screen-width", new StringBuffer().append("").append(width).toString());
            }
        }
        if (this.cellIdEnabled) {
            final String mcc = CellInfo.getMcc();
            final String mnc = CellInfo.getMnc();
            final String cellId = CellInfo.getCellId();
            final String lac = CellInfo.getLac();
            // Cell headers need mcc, mnc and cell id all present; lac is optional, and all values
            // are trimmed.
            if (mcc != null && mnc != null && cellId != null) {
                hashtable.put("X-M2Active-MccID", mcc.trim());
                hashtable.put("X-M2Active-MncID", mnc.trim());
                hashtable.put("X-M2Active-CellID", cellId.trim());
                if (lac != null) {
                    hashtable.put("X-M2Active-LacID", lac.trim());
                }
            }
        }
        // Whole seconds since the epoch, cast to int, so 5999 ms gives 5.
        hashtable.put("X-M2Active-Current-Time", new StringBuffer().append("").append((int) (System.currentTimeMillis() / 1000L)).toString());
        // Coordinates are sent only when isAvailable is true, using getLatitude and getLongitude as
        // the values.
        if (this.locationProvider.isAvailable()) {
            hashtable.put("X-M2Active-latitude", new StringBuffer().append("").append(this.locationProvider.getLatitude()).toString());
            hashtable.put("X-M2Active-longitude", new StringBuffer().append("").append(this.locationProvider.getLongitude()).toString());
        }
        hashtable.put("X-M2Active-Accept-Encoding", "gzip");
        // The caller's n is not sent as is but passed through the manager's encodeKey.
        hashtable.put("X-M2Active-Duration", NetworkFacade.requestManager.encodeKey(n));
        // The Downlink header appears only once the manager's error count is positive.
        if (NetworkFacade.requestManager.errorCount > 0) {
            hashtable.put("X-M2Active-Downlink", Integer.toString(NetworkFacade.requestManager.errorCount));
        }
        if (this.bluetoothAddress != null) {
            hashtable.put("X-M2Active-bdaddr", this.bluetoothAddress);
        }
        hashtable.put("X-M2Active-thumbs", "true");
        if (AppConfig.getInstance().jpegSupported) {
            hashtable.put("X-M2Active-JpegSupport", "true");
        }
        if (this.reloadOnly) {
            hashtable.put("X-M2Active-Reload", "true");
        }
        return hashtable;
    }
}
