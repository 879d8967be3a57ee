/*
 * Sends messages to the Android log under one tag. Each level method writes only when the fixed
 * VERBOSE_MODE ranks at least that level, while error always writes.
 */
package pl.evtario.lib;

import android.util.Log;

public class Debug {
	private static final String TAG = "m.Lotto";
	public static final int NONE = 1, WARNING = 2, INFO = 3, DEBUG = 4, DEBUG_MORE = 5;
	/**
	 * At INFO (3), warn and info are logged, while debug (4) and debugMore (5) are skipped.
	 */
	public static final int VERBOSE_MODE = Debug.INFO;

	public static void debug(String message) {
		if (VERBOSE_MODE >= Debug.DEBUG)
			Log.d(TAG, message);
	}

	public static void debugMore(String message) {
		if (VERBOSE_MODE >= Debug.DEBUG_MORE)
			Log.d(TAG, message);
	}

	public static void warn(String message) {
		if (VERBOSE_MODE >= Debug.WARNING)
			Log.w(TAG, message);
	}

	public static void info(String message) {
		if (VERBOSE_MODE >= Debug.INFO)
			Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
