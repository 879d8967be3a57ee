/*
 * Stand-in for Google Maps' CameraUpdateFactory. Zoom follows Web Mercator: at zoom z the world is
 * 256 * 2^z dp wide, and a bounds update picks the largest zoom at which the box, less the
 * padding on each side, fits the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((width, height, density) -> new CameraPosition(latLng, clampZoom(zoom)));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingPx) {
        return new CameraUpdate((width, height, density) -> {
            double north = mercatorY(bounds.northeast.latitude);
            double south = mercatorY(bounds.southwest.latitude);
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double spanY = south - north;
            double freeX = Math.max(1, width - 2 * paddingPx) / density;
            double freeY = Math.max(1, height - 2 * paddingPx) / density;
            double zoom = Math.min(zoomToFit(freeX, spanX), zoomToFit(freeY, spanY));
            LatLng center = new LatLng(latitudeOf((north + south) / 2),
                    (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
            return new CameraPosition(center, clampZoom((float) zoom));
        });
    }

    private static double zoomToFit(double freeDp, double worldFraction) {
        return worldFraction <= 0 ? MAX_ZOOM : Math.log(freeDp / (256.0 * worldFraction)) / Math.log(2);
    }

    /** The Mercator y of a latitude, 0 at the top of the world and 1 at its bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
