package com.lanvato.underwear.model.user;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The name starts as "", but setProvince stores null as given, so getProvince can return null.
 * setCityArray ignores null and keeps the caller's list without copying it.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = -8986764122805492968L;
	/* 城市 */
	private ArrayList<String> cityArray = new ArrayList<String>();

	private boolean isThreeLevel = false;

	/* 省份/州 */
	private String name = "";

	/**
	 * @param cityArray
	 *            the cityArray to set
	 */
	public void setCityArray(ArrayList<String> cityArray) {
		if (null != cityArray) {
			this.cityArray = cityArray;
		}
	}

	/**
	 * @return the cityArray
	 */
	public ArrayList<String> getCityArray() {
		return cityArray;
	}

	/**
	 * @param name
	 *            the province name to set
	 */
	public void setProvince(String name) {
		this.name = name;
	}

	/**
	 * @return the province name
	 */
	public String getProvince() {
		return name;
	}

	/**
	 * @param isThreeLevel
	 *            the isThreeLevel to set
	 */
	public void setThreeLevelEnable(boolean isThreeLevel) {
		this.isThreeLevel = isThreeLevel;
	}

	/**
	 * @return the isThreeLevelEnable
	 */
	public boolean isThreeLevelEnable() {
		return isThreeLevel;
	}
}
