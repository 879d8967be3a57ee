/*
 * Reports the device's identity from the telephony service and build constants. Model and SDK
 * strings come from an inner helper picked in the constructor. The SDK-4 variant is tried first,
 * and the SDK-3 variant, with a fixed "3" and the bare model, is used only if building it throws.
 */
package pl.evtario.lib;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private Context context;
	private abstract class PhoneInfoSdk {
		abstract String getModelName();
		abstract String getSdkInt();
	}
	private class PhoneInfoSdk3 extends PhoneInfoSdk {
		@Override
		String getSdkInt() {
			return "3";
		}
		@Override
		String getModelName() {
			return Build.MODEL;
		}
	}
	private class PhoneInfoSdk4 extends PhoneInfoSdk {
		@Override
		String getSdkInt() {
			return String.valueOf(Build.VERSION.SDK_INT);
		}
		@Override
		String getModelName() {
			return Build.MANUFACTURER+" "+Build.MODEL;
		}
	}
	private PhoneInfoSdk deviceInfoSdk;
	
	public DeviceInfo(Context context) {
		this.context = context;
		try {
			deviceInfoSdk = new PhoneInfoSdk4();
		} catch (Throwable exception) {
			deviceInfoSdk = new PhoneInfoSdk3();
		}
	}

	public String getIMEI() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = manager.getDeviceId();
		// A null device ID comes back as the string "0", so this method never returns null.
		if (imei == null)
			imei = "0";
		return imei;
	}

	public String getSdkLevel() {
		return deviceInfoSdk.getSdkInt();
	}

	public String getModelName() {
		return deviceInfoSdk.getModelName();
	}

	public String getMyPhoneNumber() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getIMEI, a null result is passed straight back to the caller.
		return manager.getLine1Number();
	}
}
