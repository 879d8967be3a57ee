/*
 * Stand-in for the clustering library's Cluster: the items that fall in one grid cell, and their
 * centre.
 */
package net.sharewire.googlemapsclustering;

import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final List<T> items;

    Cluster(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public double getLatitude() {
        double sum = 0;
        for (T item : items) {
            sum += item.getLatitude();
        }
        return sum / items.size();
    }

    public double getLongitude() {
        double sum = 0;
        for (T item : items) {
            sum += item.getLongitude();
        }
        return sum / items.size();
    }
}
