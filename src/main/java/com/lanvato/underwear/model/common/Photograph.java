package com.lanvato.underwear.model.common;

import java.io.Serializable;

public class Photograph implements Serializable {
    private static final long serialVersionUID = 5560168043405129442L;
    private String picture = "";// 头像URL
    private String thumb = ""; //头像缩略图URL

    public Photograph(String p, String pt) {
        this.picture = p == null ? "" : p;
        this.thumb = pt == null ? "" : pt;
    }

    public Photograph() {
        this(null, null);
    }

    /**
     * @return the picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * @param p the picture to set
     */
    public void setPicture(String p) {
        if (p == null) {
            this.picture = "";
        } else {
            this.picture = p;
        }
    }

    /**
     * @return the thumb
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * @param pt the thumb to set
     */
    public void setThumb(String pt) {
        if (pt == null) {
            this.thumb = "";
        } else {
            this.thumb = pt;
        }
    }

    /**
     * The same photo is the same picture, whichever copy of the profile holds it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Photograph && java.util.Objects.equals(picture, ((Photograph) o).picture);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(picture);
    }

}
