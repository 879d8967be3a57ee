/*
 * Tells whether a string's MD5, from StaticTools, matches the one stored under a name in private
 * preferences, and stores the new hash on a mismatch.
 */
package pl.evtario.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MD5DataChecker {
	public static boolean checkAndStore(Application app, String variableName, String dataToCheck) {
		
		SharedPreferences sp = app.getSharedPreferences("MD5DataChecker", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		
		String loadedMD5 = sp.getString(variableName, "");
		
		String md5 = MD5DataChecker.toMD5(dataToCheck);
		
		if (loadedMD5.equals(md5)) {
			// Data is unchanged.
			return true;
		} else {
			// Data IS CHANGED!!
			editor = sp.edit();
			editor.putString(variableName, md5);
			// commit writes synchronously, so the next call already sees the new hash.
			editor.commit();
		}
		
		return false;
	}

	private static String toMD5(String text) {
		return StaticTools.MD5(text);
	}
}
