/*
 * Holds one location's address fields with its coordinates, converted on demand into a Maps
 * LatLng.
 */
package pl.welveza.mlotto.screens.map

import com.google.android.gms.maps.model.LatLng

data class KolekturaInfo(
        val numer_kolektury: String,
        val adres: String,
        val miasto: String,
        val kod_pocztowy: String,
        val lat: Double,
        val lng: Double){

    /**
     * Builds a new LatLng from lat and lng on each call.
     */
    fun getPosition(): LatLng {
        return LatLng(lat,lng)
    }
}
