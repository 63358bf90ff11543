/*
 * Holds the application's launch settings in one instance created when the class initializes. The
 * constructor sets an empty auth key and probes JPEG decoding by loading a bundled image. load
 * then copies named application properties into the public fields in a fixed order, and stops with
 * a LoadException naming the first one that is missing. The auth key alone is optional: it falls
 * back to a record-store value, then to a constant. saveAuthKey writes a new key to both the field
 * and that record store, which is where a later load finds it. Fields set by load stay null until
 * it runs.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class AppConfig {
    /**
     * Created in the static block, so the JPEG probe runs once, when the class is first
     * initialized, and getInstance never returns null.
     */
    private static AppConfig instance;
    public String userAgent;
    public String deviceId;
    public String profile;
    public String midletName;
    public String midletVersion;
    public String authKey;
    public String baseUrl;
    public String mediaBaseUrl;
    public String splashUrl;
    public String bootUrl;
    public String contentUrl;
    public String cacheUpdateUrl;
    public String userStatusUrl;
    public String upgradeUrl;
    public String logUrl;
    public String platformRequestUpgrade;
    public String platformRequestHttp;
    public String platformRequestTel;
    public String netConfigMsg;
    public String pushLocation;
    public String serviceName;
    public String fallbackUrl;
    public String multiplexer;
    public String permissionErrorUrl;
    public String subPages;
    public String nextPage;
    public String prevPage;
    public String javaSettingsHeader = "";
    public String javaSettingsText = "";
    /**
     * True only when createImage on the bundled test JPEG returned without an IOException.
     */
    public boolean jpegSupported;

    static {
        AppConfig.instance = new AppConfig();
    }

    private AppConfig() {
        this.authKey = "";
        this.jpegSupported = false;
        try {
            // createImage throws IOException when the resource is missing or cannot be decoded;
            // that case is caught below and leaves jpegSupported false.
            Image.createImage("/test.jpg");
            this.jpegSupported = true;
        }
        catch (IOException ex) {}
    }

    public static AppConfig getInstance() {
        return AppConfig.instance;
    }

    /**
     * Requires every named property except AuthenticationKey. Each is read and null-checked in
     * turn, so fields before the first missing one are already set when LoadException is thrown.
     * An empty string counts as present for all of them except the auth key.
     */
    public void load(final M2Active m2Active) throws LoadException {
        try {
            this.userAgent = m2Active.getAppProperty("UserAgent");
            if( this.userAgent == null ) {
                throw new LoadException("UserAgent");
            }
            this.deviceId = m2Active.getAppProperty("DeviceId");

            if (this.deviceId == null) {
                throw new LoadException("DeviceId");
            }
            this.profile = m2Active.getAppProperty("Profile");

            if (this.profile == null) {
                throw new LoadException("Profile");
            }
            this.midletName = m2Active.getAppProperty("MIDlet-Name");
            if (this.midletName == null) {
                throw new LoadException("MIDlet-Name");
            }
            this.midletVersion = m2Active.getAppProperty("MIDlet-Version");

            if (this.midletVersion == null) {
                throw new LoadException("MIDlet-Version");
            }
            this.authKey = m2Active.getAppProperty("AuthenticationKey");
            // A missing or empty AuthenticationKey property is replaced by entry "0" of the
            // assigneduserkey store, which saveAuthKey writes. The size check skips the lookup
            // when the store holds nothing, and a RecordStoreException is ignored so loading
            // carries on.
            if (this.authKey == null || this.authKey.equals("")) {
                try {
                    final SettingsStore settingsStore = new SettingsStore("assigneduserkey");
                    final Hashtable all = settingsStore.getAll();
                    if (all.size() > 0) {
                        this.authKey = settingsStore.get("0");
                    }
                }
                catch (RecordStoreException ex) {}
            }
            // After this step authKey is never null or empty: with neither a property nor a stored
            // key it takes the fixed constant.
            if (this.authKey == null || this.authKey.equals("")) {
                this.authKey = "S2M_ASSIGNKEY";
            }
            this.baseUrl = m2Active.getAppProperty("BaseUrl");

            if (this.baseUrl == null) {
                throw new LoadException("BaseUrl");
            }
            this.mediaBaseUrl = m2Active.getAppProperty("MediaBaseUrl");

            if (this.mediaBaseUrl == null) {
                throw new LoadException("MediaBaseUrl");
            }
            this.splashUrl = m2Active.getAppProperty("SplashUrl");

            if (this.splashUrl == null) {
                throw new LoadException("SplashUrl");
            }
            this.bootUrl = m2Active.getAppProperty("BootUrl");

            if (this.bootUrl == null) {
                throw new LoadException("BootUrl");
            }
            this.logUrl = m2Active.getAppProperty("LogUrl");

            if (this.logUrl == null) {
                throw new LoadException("LogUrl");
            }
            this.contentUrl = m2Active.getAppProperty("ContentUrl");

            if (this.contentUrl == null) {
                throw new LoadException("ContentUrl");
            }
            this.cacheUpdateUrl = m2Active.getAppProperty("CacheUpdateUrl");

            if (this.cacheUpdateUrl == null) {
                throw new LoadException("CacheUpdateUrl");
            }
            this.userStatusUrl = m2Active.getAppProperty("UserStatusUrl");

            if (this.userStatusUrl == null) {
                throw new LoadException("UserStatusUrl");
            }
            this.upgradeUrl = m2Active.getAppProperty("UpgradeUrl");

            if (this.upgradeUrl == null) {
                throw new LoadException("UpgradeUrl");
            }
            this.platformRequestUpgrade = m2Active.getAppProperty("PlatformRequestUpgrade");
            if (this.platformRequestUpgrade == null) {
                throw new LoadException("PlatformRequestUpgrade");
            }
            this.platformRequestHttp = m2Active.getAppProperty("PlatformRequestHttp");

            if (this.platformRequestHttp == null) {
                throw new LoadException("PlatformRequestHttp");
            }
            this.platformRequestTel = m2Active.getAppProperty("PlatformRequestTel");

            if (this.platformRequestTel == null) {
                throw new LoadException("PlatformRequestTel");
            }
            this.netConfigMsg = m2Active.getAppProperty("NetConfigMsg");

            if (this.netConfigMsg == null) {
                throw new LoadException("NetConfigMsg");
            }
            this.pushLocation = m2Active.getAppProperty("PushLocation");

            if (this.pushLocation == null) {
                throw new LoadException("PushLocation");
            }
            this.serviceName = m2Active.getAppProperty("ServiceName");

            if (this.serviceName == null) {
                throw new LoadException("ServiceName");
            }
            this.fallbackUrl = m2Active.getAppProperty("FallbackUrl");

            if (this.fallbackUrl == null) {
                throw new LoadException("FallbackUrl");
            }
            this.permissionErrorUrl = m2Active.getAppProperty("PermissionErrorURL");
            if (this.permissionErrorUrl == null) {
                throw new LoadException("PermissionErrorURL");
            }
            this.multiplexer = m2Active.getAppProperty("Multiplexer");

            if (this.multiplexer == null) {
                throw new LoadException("Multiplexer");
            }
        }
        catch (Throwable thrown) {
            // Any throwable, the LoadExceptions above included, leaves unchanged. The throw
            // keyword only tells the compiler that control does not continue, since sneakyThrow
            // itself always throws.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Updates the in-memory key first, so it reaches the next request headers even when the store
     * write fails with a RecordStoreException, which is ignored.
     */
    public void saveAuthKey(final String authKey) {
        this.authKey = authKey;
        try {
            new SettingsStore("assigneduserkey").putAndSave("0", authKey);
        }
        catch (RecordStoreException ex) {}
    }

    // Rethrows the given throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
