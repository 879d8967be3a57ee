/*
 * Stand-in for Google Maps' MapView: a plain view that hands its GoogleMap stand-in to each
 * getMapAsync callback on the main thread once onCreate has run.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private boolean created;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        created = false;
    }

    public void onLowMemory() {
    }
}
