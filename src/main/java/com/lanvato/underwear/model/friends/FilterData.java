/*
 * Holds the filter choices for a friend search: gender, dev, unit and time. The constructor and
 * resetData set the same defaults (UNKNOW, -1, null, 0), so the two must be changed together, and
 * copyFrom copies all four fields from another filter.
 */
package com.lanvato.underwear.model.friends;

import com.lanvato.underwear.model.user.Gender;

import java.io.Serializable;

public class FilterData implements Serializable {
    private static final long serialVersionUID = 2769228203996342982L;
    private Gender gender;
    private int dev;
    private String unit;
    private int time;
    
    public FilterData() {
        this.gender = Gender.UNKNOW;
        this.dev = -1;
        // 表示 不限
        this.time = 0;
        this.unit = null;
    }
    
    public Gender getGender() {
        return gender;
    }
    
    public void setGender(Gender gender) {
        this.gender = gender;
    }
    
    public int getDev() {
        return dev;
    }
    
    public void setDev(int dev) {
        this.dev = dev;
    }
    
    public String getUnit() {
        return unit;
    }
    
    public void setUnit(String unit) {
        this.unit = unit;
    }
    
    public int getTime() {
        return time;
    }
    
    public void setTime(int time) {
        this.time = time;
    }
    
    // 恢复到过滤器的默认设置
    public void resetData() {
        this.gender = Gender.UNKNOW;
        this.dev = -1;
        this.unit = null;
        this.time = 0;
    }
    
    /**
     * The source must not be null. Each field is copied by assignment, so unit ends up as the same
     * String reference as in f.
     */
    public void copyFrom(FilterData f) {
        this.gender = f.getGender();
        this.dev = f.getDev();
        this.time = f.getTime();
        this.unit = f.getUnit();
    }
}
