/*
 * Stand-in for Google Maps' MapView: a plain view that hands its GoogleMap stand-in to each
 * getMapAsync callback on the main thread once onCreate has run, and shows each marker as a pin or
 * label whose bottom centre stands where the Web Mercator projection of the camera puts its point.
 * A tap on the map away from the markers closes the info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private boolean created;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> map.closeInfoWindow());
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (!created) {
            throw new IllegalStateException("onCreate must come before getMapAsync");
        }
        post(() -> callback.onMapReady(map));
    }

    void showMarker(Marker marker, Runnable onClick) {
        TextView label = new TextView(getContext());
        label.setTag(marker);
        label.setContentDescription(marker.getTitle());
        label.setTextColor(Color.BLACK);
        label.setOnClickListener(v -> onClick.run());
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        marker.setOnRemove(() -> removeView(label));
        marker.setOnInfoWindowChange(() -> {
            draw(label);
            label.bringToFront();
            place(label);
        });
        draw(label);
        place(label);
    }

    /**
     * A marker with a snippet is a red pin, as the default marker is, until its info window shows
     * its title and snippet; one without (a cluster's) shows its title.
     */
    private void draw(TextView label) {
        Marker marker = (Marker) label.getTag();
        boolean pin = marker.getSnippet() != null && !marker.isInfoWindowShown();
        label.setText(pin ? "" : marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
        label.setBackgroundColor(pin ? Color.RED : Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        label.setMinWidth(pin ? Math.round(12 * density) : 0);
        label.setMinHeight(pin ? Math.round(20 * density) : 0);
    }

    /** Puts every marker label where its position falls at the current camera. */
    void placeMarkers() {
        for (int i = 0; i < getChildCount(); i++) {
            place(getChildAt(i));
        }
    }

    private void place(View label) {
        CameraPosition camera = map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        LatLng position = ((Marker) label.getTag()).getPosition();
        label.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        label.setTranslationX((float) ((position.longitude - camera.target.longitude) / 360 * scale
                + (getWidth() - label.getMeasuredWidth()) / 2.0));
        label.setTranslationY((float) ((CameraUpdateFactory.mercatorY(position.latitude)
                - CameraUpdateFactory.mercatorY(camera.target.latitude)) * scale + getHeight() / 2.0 - label.getMeasuredHeight()));
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        created = false;
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }
}
