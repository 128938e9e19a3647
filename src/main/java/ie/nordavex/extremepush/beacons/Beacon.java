/*
 * Identifies one iBeacon by its proximity UUID, major and minor. BeaconScanner builds it with the
 * UUID upper-cased and joins the three values into its sighting key.
 */
package ie.nordavex.extremepush.beacons;

/**
 * An iBeacon seen by the device: its proximity UUID, major and minor.
 */
public class Beacon {
    public final String uuid;
    public final int major;
    public final int minor;

    public Beacon(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }
}
