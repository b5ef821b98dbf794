package com.lanvato.underwear.model.user;

import java.io.Serializable;

/**
 * Where a user lives: country, province and city.
 */
public class Place implements Serializable {
	private static final long serialVersionUID = 7261934506817324451L;
	private String country = "";
	private String province = "";
	private String city = "";

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Province and city as shown to the user, e.g. "广东 深圳"; empty parts are left out.
	 */
	@Override
	public String toString() {
		return ((province == null ? "" : province) + " " + (city == null ? "" : city)).trim();
	}
}
