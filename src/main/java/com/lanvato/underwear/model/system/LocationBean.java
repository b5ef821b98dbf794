/*
 * Plain serializable holder of one location fix in degrees; both fields start at 0.0, so an unset
 * bean reads as latitude 0, longitude 0.
 */
package com.lanvato.underwear.model.system;

import java.io.Serializable;

/**
 * A location fix: latitude and longitude in degrees.
 */
public class LocationBean implements Serializable {
    /**
     * Fixed so serialized beans still read back after compatible class changes.
     */
    private static final long serialVersionUID = -5712804381862301457L;
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
