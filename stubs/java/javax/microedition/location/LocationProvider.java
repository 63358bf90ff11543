/*
 * Stand-in for JSR-179 (javax.microedition.location), which no registry serves: the members
 * this program calls. This machine has no GPS: the device's position is the system property
 * "location.position" ("latitude,longitude"), read at each fix; without it there is no provider.
 */
package javax.microedition.location;

public class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    /** Seconds between updates when the listener asks for the default interval. */
    private static final int DEFAULT_INTERVAL = 1;

    private Thread updater;

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return System.getProperty("location.position") == null ? null : new LocationProvider();
    }

    public int getState() {
        return position() == null ? TEMPORARILY_UNAVAILABLE : AVAILABLE;
    }

    /**
     * The timeout is ignored here, unlike JSR-179.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        Location location = position();
        if (location == null) {
            throw new LocationException("no position");
        }
        return location;
    }

    /** Tells the listener the position every interval seconds until another listener is set. */
    public synchronized void setLocationListener(final LocationListener listener, int interval,
            int timeout, int maxAge) {
        updater = null;
        if (listener == null) {
            return;
        }
        // An interval of 0 also gets updates every second here; in JSR-179 it gets only state
        // changes.
        final long period = 1000L * (interval > 0 ? interval : DEFAULT_INTERVAL);
        updater = new Thread() {
            public void run() {
                while (updater == this) {
                    Location location = position();
                    if (location != null) {
                        listener.locationUpdated(LocationProvider.this, location);
                    }
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        updater.setDaemon(true);
        updater.start();
    }

    public synchronized void reset() {
        updater = null;
    }

    private static Location position() {
        String value = System.getProperty("location.position");
        int comma = value == null ? -1 : value.indexOf(',');
        if (comma < 0) {
            return null;
        }
        return new Location(new QualifiedCoordinates(Double.parseDouble(value.substring(0, comma).trim()),
                Double.parseDouble(value.substring(comma + 1).trim())));
    }
}
