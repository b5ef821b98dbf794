/*
 * Plain stand-in for Baidu's location service (com.baidu.location), not Baidu's SDK: it reports
 * the last location that Android's LocationManager holds. Only the members the app calls.
 */
package com.baidu.location;

/**
 * One location result: its kind (a fix from GPS or the network, or none) and its coordinates.
 */
public class BDLocation {
	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be had. */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
