/*
 * Shows the entries of theContent.kolektury as clustered markers on a Google map hosted in a
 * MapView, and centres the camera on the device's location when fine location permission is held.
 * Each fragment lifecycle callback is forwarded to the MapView. Once the map is ready, onMapReady
 * positions the camera, builds the cluster manager and loads the items off the main thread. A
 * granted permission result re-runs updateMapPosition, and onDestroyView cancels loading and stops
 * location updates.
 */
package pl.welveza.mlotto.screens.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.sharewire.googlemapsclustering.Cluster
import net.sharewire.googlemapsclustering.ClusterManager
import pl.welveza.mlotto.R
import pl.welveza.mlotto.screens.AbstractScreen

class KolekturyMapScreen : AbstractScreen(), ClusterManager.Callbacks<MapItem> {

    private var map: GoogleMap? = null
    /**
     * Assigned only in prepareClusterManager, which also launches loadPoints, so loadPoints never
     * reads it before it is set.
     */
    private lateinit var manager: ClusterManager<MapItem>
    /**
     * Kept so that onDestroyView can cancel a load that is still running.
     */
    private var loadingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initGlobalFields(requireContext())
        // Created here rather than when the map is ready, so onDestroyView can remove updates even
        // if the map never became ready.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )
            : View
    {
        return inflater.inflate(R.layout.screen_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // MapView needs onCreate, with the bundle it filled in onSaveInstanceState, before
        // getMapAsync is called.
        requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        requireView().findViewById<MapView>(R.id.mapView).getMapAsync { map ->
            onMapReady(map)
        }
    }

    override fun onDestroyView() {
        // Cancelling stops loadPoints before it touches the manager of a destroyed view. A
        // cancelled load never reaches its own hide call, so the progress bar is hidden here
        // instead.
        loadingJob?.cancel()
        mainActivity.setProgressBarVisible(false)
        // locationCallback moves this map's camera, so it must stop before the view is gone.
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        requireView().findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapView).onStart()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<MapView>(R.id.mapView).onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A fragment kept on the back stack saves its state without a view.
        view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<MapView>(R.id.mapView).onLowMemory()
    }

    private fun onMapReady(map: GoogleMap) {
        this.map = map

        // Without permission, the camera starts at the default position and permission may be
        // requested. A later grant arrives in onRequestPermissionsResult.
        if (hasLocationPermissions()) {
            updateMapPosition(map)
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                LatLng(DEFAULT_LAT, DEFAULT_LNG),
                DEFAULT_ZOOM
            ))
            // The location permission is requested only once per content instance
            if (!theContent.alreadyAskedForPermissions.also { theContent.alreadyAskedForPermissions = true }) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
            }
        }

        // The markers load whether or not location permission is held.
        prepareClusterManager(map)
    }

    @SuppressLint("MissingPermission")
    private fun updateMapPosition(map: GoogleMap) {
        // Callers reach this only after the permission check or a grant, which is why the lint
        // warning is suppressed.
        map.isMyLocationEnabled = true
        fusedLocationClient?.lastLocation?.apply {
            addOnSuccessListener {
                // lastLocation yields null when no cached fix exists. A zero in either coordinate
                // is also treated as no fix, so the camera falls back to the defaults.
                if (it == null || it.latitude == 0.0 || it.longitude == 0.0) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(DEFAULT_LAT, DEFAULT_LNG),
                        DEFAULT_ZOOM
                    ))
                }
                else
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(it.latitude, it.longitude),
                        DEFAULT_ZOOM
                    ))
            }
        }


        // Requests one fresh fix (numUpdates is 1). When it arrives, locationCallback animates to
        // it, refining the cached position used above.
        fusedLocationClient?.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }
    private fun hasLocationPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A cancelled request can deliver empty arrays. The contains check keeps indexOf from
        // returning -1 as an index into grantResults.
        if (
            permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
            grantResults[permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] ==
            PackageManager.PERMISSION_GRANTED)
        {
            // If the map is not ready yet, onMapReady will see the granted permission itself.
            map?.let { updateMapPosition(it) }
        }
    }

    private fun prepareClusterManager(map: GoogleMap) {
        manager = ClusterManager(requireContext(), map)
        manager.setCallbacks(this)
        // The cluster manager recomputes clusters each time the camera settles. Setting another
        // idle listener on the map would replace this one.
        map.setOnCameraIdleListener(manager)

        loadingJob = GlobalScope.launch(Dispatchers.Main) { loadPoints() }
    }

    private suspend fun loadPoints() {
        mainActivity.setProgressBarVisible(true)
        // Mapping runs on the Default dispatcher, and the result comes back on Main for setItems.
        val items = withContext(Dispatchers.Default) {
            theContent.kolektury?.map { MapItem(it) }
        }
        // A null list becomes an empty one, so the manager still receives a list.
        manager.setItems(items ?: listOf())
        mainActivity.setProgressBarVisible(false)
    }

    override fun onClusterItemClick(clusterItem: MapItem): Boolean {
        // Returning false leaves the click unconsumed, so the library's default handling runs.
        return false
    }

    override fun onClusterClick(cluster: Cluster<MapItem>): Boolean {
        // Builds bounds around every item in the cluster and zooms to fit them over 500 ms, with
        // the dimension resource as padding in pixels. If the map is null, the click is still
        // consumed.
        map?.let { gMap ->
            val builder = LatLngBounds.builder()
            for (item in cluster.items) {
                builder.include(item.kolektura.getPosition())
            }
            gMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    resources.getDimensionPixelSize(R.dimen.map_margin)
                ),
                500,
                null
            )
        }
        return true
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * One high-accuracy fix, with each interval set to 1000 ms. After that single update the
     * request ends.
     */
    private val request = LocationRequest().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        fastestInterval = 1000
        interval = 1000
        maxWaitTime = 1000
        numUpdates = 1
    }

    // Centers the map on the received location, keeping the current zoom
    @SuppressLint("MissingPermission")
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.lastLocation?.let {
                // If the camera position is unavailable, DEFAULT_ZOOM is used.
                map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), map?.cameraPosition?.zoom ?: DEFAULT_ZOOM))
            }
        }
    }

    companion object {
        /**
         * Camera target used when permission is missing or no usable last location exists.
         */
        private const val DEFAULT_LAT = 52.22983
        private const val DEFAULT_LNG = 21.01175
        private const val DEFAULT_ZOOM = 15f
    }
}
