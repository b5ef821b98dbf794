/*
 * Plain stand-in for Baidu's location service (com.baidu.location), not Baidu's SDK: it reports
 * the last location that Android's LocationManager holds. Only the members the app calls.
 */
package com.baidu.location;

/**
 * Receives the results of a LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
