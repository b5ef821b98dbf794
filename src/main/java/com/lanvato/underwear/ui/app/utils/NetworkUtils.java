/*
 * Tells whether the device has a connected network and which kind it is. Both answers come from
 * the active network of the system connectivity service, and a missing service or no active
 * network counts as offline.
 */
package com.lanvato.underwear.ui.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the device's network connection.
 */
public class NetworkUtils {
	/**
	 * True when a network is connected.
	 */
	public static boolean checkNetwork(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Kind of the connected network: "wifi", "2g", "3g", "4g", "5g", or "" when none or unknown.
	 */
	public static String getNetType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Wi-Fi is answered before the subtype switch, so only mobile subtypes reach the
		// generation table.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// GPRS, EDGE, CDMA, 1xRTT and iDEN give "2g", LTE gives "4g", NR gives "5g" and unknown
		// gives "". Every other subtype falls to "3g"; for example, UMTS gives "3g".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "";
		default:
			return "3g";
		}
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
