package com.lanvato.underwear.model.user;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Location holder whose strings start as "" and whose lists start empty. Every setter ignores
 * null, so no getter here ever returns null.
 */
public class Country implements Serializable {

	private static final long serialVersionUID = 4761865481375618819L;
	/* 国家 */
	private String country ="";
	/* 省份/州 */
	private String province ="";
	/* 城市 */
	private String city ="";
	/**
	 * The list setters keep the caller's list itself rather than a copy, so later changes the
	 * caller makes to that list show up here.
	 */
	private ArrayList<String> cityArray = new ArrayList<String>();
	private ArrayList<Province> provinceArray = new ArrayList<Province>();
	
	/**
	 * Defaults to false and is read and written only through isThreeLevelEnable and
	 * setThreeLevelEnable.
	 */
	private boolean isThreeLevel = false;
	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		if (null!=country) {
			this.country = country;
		}
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param province
	 *            the province to set
	 */
	public void setProvince(String province) {
		if (null != province) {
			this.province = province;
		}
	}

	/**
	 * @return the province
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		if (null != city) {
			this.city = city;
		}
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	
	/**
	 * @param cityArray the cityArray to set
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
	 * @param provinceArray the provinceArray to set
	 */
	public void setProvinceArray(ArrayList<Province> provinceArray) {
		if (null != provinceArray) {
			this.provinceArray = provinceArray;
		}	
	}

	/**
	 * @return the provinceArray
	 */
	public ArrayList<Province> getProvinceArray() {
		return provinceArray;
	}
	
	/**
	 * @param isThreeLevel the isThreeLevel to set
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
