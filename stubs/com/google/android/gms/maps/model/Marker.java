/*
 * Stand-in for Google Maps' Marker: shown by the MapView stand-in as a tappable pin or label, which
 * shows the title and snippet while the info window is shown.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private Runnable onRemove;
    private Runnable onInfoWindowChange;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onInfoWindowChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onInfoWindowChange.run();
    }

    /** Set by the map that shows the marker. */
    public void setOnRemove(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    /** Set by the map that shows the marker. */
    public void setOnInfoWindowChange(Runnable onInfoWindowChange) {
        this.onInfoWindowChange = onInfoWindowChange;
    }

    public void remove() {
        if (onRemove != null) {
            onRemove.run();
        }
    }
}
