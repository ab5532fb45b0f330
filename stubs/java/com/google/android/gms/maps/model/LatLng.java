// Stand-in for Google Maps (com.google.android.gms.maps), which draws through Google Play services that
// these machines lack: a point of latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Stored as given, unlike Google Maps, which clamps latitude and wraps longitude; equals is
     * not overridden.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
