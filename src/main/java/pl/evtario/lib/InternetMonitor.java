package pl.evtario.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetMonitor {
	/**
	 * Zwraca info o dostępnym internecie
	 * @param con kontekst aplikacji
	 * @return czy jest internet [boolean]
	 */
	public static boolean haveInternet(Context con) {
		// Where os.name is "qnx", connectivity is not queried and the result is always true.
		if ("qnx".equals(System.getProperty("os.name"))) {
			return true;
		}

		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			// Roaming does not change the result.
			if (netInfo.isRoaming()) {
				//TODO: Jeśli chcesz... sprawdź i ustaw jakąś flagę.. że jest roaming.
			}
			return true;
		}

		return false;
	}

	/**
	 * Sprawdzenie czy to wifi...
	 * @param context kontekst aplikacji
	 * @return boolean czy działa z WiFi
	 */
	public static boolean haveWiFiConnection(Context context) {
		ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the type of the active network is checked, not whether it is connected. Wi-Fi that
		// is not the active network gives false.
		if(	conManager == null || conManager.getActiveNetworkInfo() == null ||
			conManager.getActiveNetworkInfo().getType()!=ConnectivityManager.TYPE_WIFI) {
			return false;
		} else {
			return true;
		}
	}
}
