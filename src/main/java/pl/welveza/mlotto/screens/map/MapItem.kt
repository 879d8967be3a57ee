/*
 * Adapts a KolekturaInfo to the clustering library's ClusterItem: position from lat and lng, title
 * from adres, snippet "kod_pocztowy, miasto".
 */
package pl.welveza.mlotto.screens.map

import net.sharewire.googlemapsclustering.ClusterItem

data class MapItem(val kolektura: KolekturaInfo) : ClusterItem {

    override fun getLatitude(): Double = kolektura.lat

    override fun getLongitude(): Double = kolektura.lng

    override fun getSnippet(): String = with(kolektura) { "$kod_pocztowy, $miasto" }

    override fun getTitle(): String = kolektura.adres
}
