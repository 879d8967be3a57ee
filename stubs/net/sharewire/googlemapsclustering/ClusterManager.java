/*
 * Stand-in for the clustering library's ClusterManager (not served). Each time the camera stops
 * it groups the items by a grid of GRID_DP squares laid over the Web Mercator world at the current
 * zoom, so clusters split as the map zooms in. Nothing is drawn.
 */
package net.sharewire.googlemapsclustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    public interface Callbacks<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);

        boolean onClusterItemClick(T clusterItem);
    }

    private static final double GRID_DP = 100;

    private final GoogleMap map;
    private List<T> items = new ArrayList<>();
    private List<Cluster<T>> clusters = new ArrayList<>();
    private Callbacks<T> callbacks;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void setCallbacks(Callbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
        onCameraIdle();
    }

    @Override
    public void onCameraIdle() {
        double cells = 256 * Math.pow(2, map.getCameraPosition().zoom) / GRID_DP;
        Map<String, List<T>> grid = new LinkedHashMap<>();
        for (T item : items) {
            double sin = Math.sin(Math.toRadians(item.getLatitude()));
            double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            double x = (item.getLongitude() + 180) / 360;
            String key = (long) Math.floor(x * cells) + ":" + (long) Math.floor(y * cells);
            grid.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
        }
        List<Cluster<T>> result = new ArrayList<>();
        for (List<T> cell : grid.values()) {
            result.add(new Cluster<>(cell));
        }
        clusters = result;
    }
}
