package com.lanvato.underwear.model.user;

import java.io.Serializable;

/**
 * A user found near me, with the distance to them and how long ago they were there.
 */
public class NearbyUser implements Serializable {
	private static final long serialVersionUID = -4127359170315684129L;
	private User user;
	private double distance;
	private String diffTime;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getDiffTime() {
		return diffTime;
	}

	public void setDiffTime(String diffTime) {
		this.diffTime = diffTime;
	}
}
