/*
 * Maps the current Wi-Fi connection's RSSI to a level between 0 and numLevels - 1.
 */
package com.lanvato.core.infrastructure.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtils {
	/**
	 * 警告：wifi判断仅能返回近似级别，不一定完全准
	 */
	public static int getWifiSignalLevel(Context context, int numLevels) {
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		int level = 0;
		// Without connection info or a BSSID the level stays 0.
		if (info != null && info.getBSSID() != null)
		{
			level = WifiManager.calculateSignalLevel(info.getRssi(), numLevels);
		}
		return level;
	}
}
