/*
 * Stand-in for Play services' Geofence (com.google.android.gms:play-services-location): a circular
 * region with the transitions it reports. Robolectric has no Google Play services, so the device's
 * geofencing is a plain stand-in (GeofencingClient).
 */
package com.google.android.gms.location;

/**
 * A plain value holder. The expiration duration is stored but nothing reads it, so a geofence here
 * never expires, whereas Play services drops one once its duration has passed.
 */
public final class Geofence {

    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
        transitionTypes = builder.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            // No expiration duration is required here, unlike Play services, whose build() throws
            // when none was set.
            if (requestId == null || transitionTypes == 0 || radius <= 0) {
                throw new IllegalArgumentException("Geofence needs a request id, transitions and a radius");
            }
            return new Geofence(this);
        }
    }
}
