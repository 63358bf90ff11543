/*
 * Tracks the device position through the JSR-179 location API. start gets a provider and registers
 * this object as its listener; locationUpdated then stores each fix under this object's lock and
 * moves the state between available and unavailable. isAvailable needs both a fix and the static
 * running flag, and stop unregisters, resets and drops the provider so the next start begins
 * afresh. requestFix asks for a one-off fix and feeds it through the same update path.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Singleton wrapping the single location provider.
 */
public class LocationTracker implements LocationSource, LocationListener {

    /**
     * State values: unknown (-1) means not started, available (0) means a fix is held, unavailable
     * (1) means started without a usable fix.
     */
    private final byte stateUnknown;
    private final byte stateUnavailable;
    private final byte stateAvailable;
    private static LocationTracker instance = null;
    private QualifiedCoordinates coordinates;
    private byte state;
    /**
     * Static, so it is shared by every instance; start sets it and stop clears it.
     */
    private static boolean running = false;
    private LocationProvider provider;
    private boolean initialized;

    public static LocationSource getInstance() {
        if (LocationTracker.instance == null) {
            LocationTracker.instance = new LocationTracker();
        }
        return LocationTracker.instance;
    }

    private LocationTracker() {
        this.stateUnknown = -1;
        this.stateUnavailable = 1;
        this.stateAvailable = 0;
        this.state = this.stateUnknown;
        this.initialized = false;
    }

    /**
     * Runs once until stop; initialized is set only when a provider was got, so a later start asks
     * again for one.
     */
    private void initProvider() {
        if (!this.initialized) {
            try {
                this.provider = LocationProvider.getInstance(null);
                if (LocationTracker.running) {
                    try {
                        // getLocation blocks for up to one second; any failure here is ignored and
                        // the listener is still registered below.
                        this.provider.getLocation(1).getQualifiedCoordinates();
                        if (this.provider.getState() == LocationProvider.AVAILABLE) {
                            this.state = this.stateUnavailable;
                        }
                        if (this.provider.getState() == LocationProvider.OUT_OF_SERVICE) {
                        }
                        if (this.provider.getState() == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                        }
                    } catch (Exception e1) {
                    }
                    // In JSR-179, -1 for interval, timeout and maximum age selects the provider's
                    // defaults.
                    this.provider.setLocationListener(this, -1, -1, -1);
                }
            } catch (LocationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            this.initialized = this.provider != null;
        }
    }

    public double getLatitude() {
        synchronized (this) {
            // coordinates is null until the first fix, so calling this before isAvailable returns
            // true throws NullPointerException.
            return this.coordinates.getLatitude();
        }
    }

    /**
     * Returns the longitude, with the same precondition as getLatitude.
     */
    public double getLongitude() {
        synchronized (this) {
            return this.coordinates.getLongitude();
        }
    }

    public void locationUpdated(LocationProvider provider, Location location) {
        try {
            // A null location is ignored and keeps the current state; a location without
            // coordinates marks the state unavailable.
            if (location != null) {
                QualifiedCoordinates c = location.getQualifiedCoordinates();
                synchronized (this) {
                    this.coordinates = c;
                    if (this.coordinates != null) {
                        this.state = this.stateAvailable;
                    } else {
                        this.state = this.stateUnavailable;
                    }
                }
            }
        } catch (Exception e) {
            this.state = this.stateUnavailable;
            e.printStackTrace();
        }
    }

    public boolean isAvailable() {
        return this.state == this.stateAvailable && LocationTracker.running;
    }

    public void providerStateChanged(LocationProvider provider, int newState) {
    }

    public void start() {
        this.initProvider();
        try {
            // Only a tracker in the unknown state registers; if registration throws, for example
            // because no provider was obtained, the state returns to unknown and isEnabled reports
            // false.
            if (this.state == this.stateUnknown) {
                LocationTracker.running = true;
                this.state = this.stateUnavailable;
                this.provider.setLocationListener(this, -1, -1, -1);
            }
        } catch (Exception e) {
            this.state = this.stateUnknown;
        }
    }

    public void requestFix() {
        // Does nothing unless started; the fix is requested synchronously with a one-second
        // timeout and any failure is dropped.
        if (LocationTracker.running) {
            try {
                this.locationUpdated(this.provider, this.provider.getLocation(1));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the provider; a later start obtains a new one.
     */
    public void stop() {
        try {
            // Runs only after start, so a second stop does nothing.
            if (this.state != this.stateUnknown) {
                LocationTracker.running = false;
                this.state = this.stateUnknown;
                this.provider.setLocationListener(null, -1, -1, -1);
                this.provider.reset();
                this.provider = null;
                this.initialized = false;
            }
        } catch (Exception e) {
        }
    }

    public boolean isEnabled() {
        return this.state != this.stateUnknown;
    }
}
