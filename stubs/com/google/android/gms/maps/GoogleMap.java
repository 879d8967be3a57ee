/*
 * Stand-in for Google Maps' GoogleMap: no tiles are drawn; it keeps the camera position, computed
 * from each CameraUpdate and the size of its MapView, tells the idle listener when the camera
 * stops, and has its MapView show the markers as tappable labels. A marker tap that the listener
 * does not consume centres the marker and opens its info window, as the Maps API does.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker infoWindowMarker;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.move.apply(view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
        view.placeMarkers();
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The move lands at once; the callback is told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        view.showMarker(marker, () -> {
            closeInfoWindow();
            if ((onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) && marker.getTitle() != null) {
                moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                infoWindowMarker = marker;
                marker.showInfoWindow();
            }
        });
        return marker;
    }

    void closeInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
            infoWindowMarker = null;
        }
    }
}
