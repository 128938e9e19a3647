/*
 * Describes one geofence by id, centre and radius, as parsed from the server's location list.
 */
package ie.nordavex.extremepush.data.model;

/**
 * A geofence of the server's location list. Two are equal when every value is.
 */
public class LocationData {
    public String id;
    public double latitude;
    public double longitude;
    public float radius;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationData)) {
            return false;
        }
        LocationData other = (LocationData) o;
        return id.equals(other.id) && latitude == other.latitude && longitude == other.longitude
                && radius == other.radius;
    }

    @Override
    public int hashCode() {
        // Hashes on id alone. This stays consistent with equals, because equal objects share their
        // id.
        return id.hashCode();
    }
}
