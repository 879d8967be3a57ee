/*
 * Stand-in for the clustering library net.sharewire.googlemapsclustering (not served): a point
 * that can be clustered.
 */
package net.sharewire.googlemapsclustering;

public interface ClusterItem {

    double getLatitude();

    double getLongitude();

    String getTitle();

    String getSnippet();
}
