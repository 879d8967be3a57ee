/*
 * Stand-in for Google Play services' LocationServices (the served play-services-location only
 * forwards to Google Play services, which no machine here has).
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
