/*
 * Stand-in for Google Play services' FusedLocationProviderClient: hands the last location and the
 * updates on to android.location.LocationManager (GPS and network providers).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any provider holds, or null. */
    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    @SuppressWarnings("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final int[] left = {request.getNumUpdates()};
        LocationListener listener = location -> {
            if (--left[0] <= 0) {
                removeLocationUpdates(callback);
            }
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        };
        listeners.put(callback, listener);
        for (String provider : PROVIDERS) {
            // Only the interval is passed on, with no minimum distance; this stub ignores the
            // request's priority and smallest displacement, which the Play services client uses.
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
