// Stand-in for Google Maps (no Google Play services here): the map's gesture and button switches.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * One switch stands for every gesture, read back as scroll.
     */
    private boolean gestures = true;
    private boolean myLocationButton = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return gestures;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }
}
