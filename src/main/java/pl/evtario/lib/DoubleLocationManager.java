/*
 * Follows GPS and network location updates side by side. It keeps the latest fix from each and
 * forwards every event to one client listener. getLastBestLocation prefers the GPS fix while GPS
 * is marked available, and otherwise returns the network fix. A shared instance lives in a static
 * field; close stops both providers on it and clears it, so the next getCurrent builds a new one.
 */
package pl.evtario.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

public class DoubleLocationManager {
	/**
	 * Built eagerly, and rebuilt by getCurrent only after close has cleared it.
	 */
	private static DoubleLocationManager current = new DoubleLocationManager();
	private LocationManager gpsLocationManager, networkLocationManager;
	/**
	 * Latest fix from each provider. They stay set after stopping, and nothing here clears them.
	 */
	protected Location lastGpsLocation = null, lastNetworkLocation = null;
	protected boolean gpsAvailable = false;
	private LocationListener locationListener;

	/**
	 * GPS callbacks also keep gpsAvailable, which getLastBestLocation reads.
	 */
	private LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Debug.info("Location provider gps: Location changed");
			lastGpsLocation = location;
			locationListener.onLocationChanged(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Debug.info(provider + " provider disabled.");
			// Once GPS is disabled, getLastBestLocation falls back to the network fix even though
			// an older GPS fix is still kept.
			gpsAvailable = false;
			locationListener.onProviderDisabled(provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Debug.info(provider + " provider enabled.");
			locationListener.onProviderEnabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Debug.info(provider + " status: " + provider + " = " + status);
			// Only the GPS status and the GPS provider being disabled update this flag.
			gpsAvailable = (status == LocationProvider.AVAILABLE);
			locationListener.onStatusChanged(provider, status, extras);
		}
	};

	private LocationListener networkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Debug.info("Location provider network: Location changed");
			lastNetworkLocation = location;
			locationListener.onLocationChanged(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Debug.info(provider + " provider disabled.");
			locationListener.onProviderDisabled(provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Debug.info(provider + " provider enabled.");
			locationListener.onProviderEnabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Debug.info(provider + " status: " + provider + " = " + status);
			locationListener.onStatusChanged(provider, status, extras);
		}
	};

	public DoubleLocationManager() {
	}

	public void startGPSLocating(Context context) {
		gpsLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 ask for every update the provider produces.
		gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
	}

	public void stopGPSLocating() {
		if (gpsLocationManager != null)
			gpsLocationManager.removeUpdates(gpsListener);
	}

	public void startNetworkLocating(Context context) {
		networkLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		networkLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
	}

	public void stopNetworkLocating() {
		if (networkLocationManager != null)
			networkLocationManager.removeUpdates(networkListener);
	}

	public Location getLastBestLocation() {
		// Example: with GPS status AVAILABLE and a fix, the GPS fix is returned. Once GPS turns
		// unavailable, the network fix is returned, which is null if none has arrived yet.
		if (gpsAvailable && (lastGpsLocation != null)) {
			Debug.info("DoubleLocationManager: using GPS position");
			return lastGpsLocation;
		}
		Debug.info("DoubleLocationManager: using network position");
		return lastNetworkLocation;
	}

	public static DoubleLocationManager getCurrent() {
		if (current == null)
			current = new DoubleLocationManager();
		return current;
	}

	/**
	 * Works on the shared instance rather than this one, and does nothing if close has already
	 * cleared it.
	 */
	public void close() {
		Debug.info("Closing GPS module.");
		if (current != null) {
			current.stopGPSLocating();
			current.stopNetworkLocating();
			current = null;
		}
	}

	/**
	 * Must be set before either start method, because each callback forwards to this listener
	 * without a null check.
	 */
	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}
}
