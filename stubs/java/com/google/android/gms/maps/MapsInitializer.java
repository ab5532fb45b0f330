// Stand-in for Google Maps (no Google Play services here): the stand-in map is always ready.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    /**
     * Always SUCCESS here; Google Maps can return an error code.
     */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
