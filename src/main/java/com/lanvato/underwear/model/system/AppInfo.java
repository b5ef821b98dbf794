package com.lanvato.underwear.model.system;

import java.io.Serializable;

public class AppInfo implements Serializable {
    private static final long serialVersionUID = -885537324152908568L;
    private String uuid;// 设备唯一标识码
    private String version;// app的版本信息
    private String downloadChannel;// app的渠道
    
    public AppInfo() {
        this.uuid = "";
        this.version = "";
        this.downloadChannel = "";
    }
    
    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }
    
    /**
     * @param uuid
     *            the uuid to set
     */
    public void setUuid(String uuid) {
        if (uuid == null) {
            this.uuid = "";
        } else {
            this.uuid = uuid;
        }
    }
    
    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        if (version == null) {
            this.version = "";
        } else {
            this.version = version;
        }
    }
    
    /**
     * @return the downloadChannel
     */
    public String getDownloadChannel() {
        return downloadChannel;
    }
    
    /**
     * @param channel
     *            the downloadChannel to set
     */
    public void setDownloadChannel(String channel) {
        if (channel == null) {
            this.downloadChannel = "";
        } else {
            this.downloadChannel = channel;
        }
    }
    
}
