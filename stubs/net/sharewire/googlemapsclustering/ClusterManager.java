/*
 * Stand-in for the clustering library's ClusterManager (not served). Each time the camera stops
 * it groups the items by a grid of GRID_DP squares laid over the Web Mercator world at the current
 * zoom, so clusters split as the map zooms in, and puts one marker on the map for each: a cluster's
 * has its item count as title, a lone item's the item's title and snippet. A marker whose cluster
 * is unchanged stays on the map. A marker tap goes to the callbacks.
 */
package net.sharewire.googlemapsclustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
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
    private final Map<Marker, Cluster<T>> markers = new HashMap<>();
    private Callbacks<T> callbacks;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        map.setOnMarkerClickListener(marker -> {
            Cluster<T> cluster = markers.get(marker);
            if (cluster == null || callbacks == null) {
                return false;
            }
            return cluster.getItems().size() > 1 ? callbacks.onClusterClick(cluster)
                    : callbacks.onClusterItemClick(cluster.getItems().get(0));
        });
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
        Map<List<T>, Marker> shown = new HashMap<>();
        for (Map.Entry<Marker, Cluster<T>> entry : markers.entrySet()) {
            shown.put(entry.getValue().getItems(), entry.getKey());
        }
        markers.clear();
        for (List<T> cell : grid.values()) {
            Cluster<T> cluster = new Cluster<>(cell);
            Marker marker = shown.remove(cell);
            if (marker == null) {
                boolean lone = cell.size() == 1;
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(cluster.getLatitude(), cluster.getLongitude()))
                        .title(lone ? cell.get(0).getTitle() : String.valueOf(cell.size()))
                        .snippet(lone ? cell.get(0).getSnippet() : null));
            }
            markers.put(marker, cluster);
        }
        for (Marker marker : shown.values()) {
            marker.remove();
        }
    }
}
