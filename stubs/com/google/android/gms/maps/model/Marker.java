/*
 * Stand-in for Google Maps' Marker: shown by the MapView stand-in as a tappable label.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private Runnable onRemove;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** Set by the map that shows the marker. */
    public void setOnRemove(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        if (onRemove != null) {
            onRemove.run();
        }
    }
}
