/*
 * Plain stand-in for Baidu's location service (com.baidu.location), not Baidu's SDK: it reports
 * the last location that Android's LocationManager holds. Only the members the app calls.
 */
package com.baidu.location;

/**
 * Settings of a LocationClient. Only the scan span changes what this stand-in does; coordinates
 * are reported as Android gives them, whatever the coordinate type.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between repeated results while started; below 1000 only one result is given.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setProdName(String prodName) {
	}
}
