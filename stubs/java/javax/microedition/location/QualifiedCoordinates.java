/*
 * Stand-in for JSR-179 (javax.microedition.location), which no registry serves: the members
 * this program calls.
 */
package javax.microedition.location;

public class QualifiedCoordinates {

    private final double latitude;
    private final double longitude;

    /**
     * JSR-179 also takes altitude and accuracies.
     */
    public QualifiedCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
