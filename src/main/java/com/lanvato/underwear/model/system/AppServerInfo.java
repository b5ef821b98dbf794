/*
 * Holds the server addresses, the version data and the times used by the app. It is a plain holder
 * with no logic: each setter stores its value as given, null included. The URL fields start as the
 * empty string or a preset address, while imServer, version and versionUrl stay null until they
 * are set.
 */
package com.lanvato.underwear.model.system;

import java.io.Serializable;

/**
 * app服务器的相关信息
 */
public class AppServerInfo implements Serializable {
    private static final long serialVersionUID = 8913565495431526172L;
    
    // 多媒体服务器
    private String mediaServerUrl = "";
    // 多媒体服务器的访问路径前缀
    private String mediaActionUrl = "";
    // 获取附近用户地址
    private String httpGetNearUserUrl = "http://192.168.1.12:8080";
    /**
     * Null until setImServer is called, so callers must check it before use.
     */
    private IMServerInfo imServer;
    private String version;
    /**
     * Stays null unless it is set; nothing here relates it to version.
     */
    private String versionUrl;
    /**
     * A primitive, so it is false until it is set.
     */
    private boolean mustupdate;
    /**
     * Both times start at 0, and nothing in this class derives disparityTime from serverTime; each
     * is set on its own.
     */
    private long serverTime;
    private long disparityTime;
    // 基金宝相关服务器地址
    private String funcodeUrl = "";
    
    
    /**
     * @return the imServer
     */
    public IMServerInfo getImServer() {
        return imServer;
    }
    
    /**
     * @param imServer
     *            the imServer to set
     */
    public void setImServer(IMServerInfo imServer) {
        this.imServer = imServer;
    }
    
    
    /**
     * @return the mediaServerUrl
     */
    public String getMediaServerUrl() {
        return mediaServerUrl;
    }
    
    /**
     * @param mediaServerUrl
     *            the mediaServerUrl to set
     */
    public void setMediaServerUrl(String mediaServerUrl) {
        // Null is stored as is, so after this call getMediaServerUrl can return null even though
        // the field starts as "".
        this.mediaServerUrl = mediaServerUrl;
    }
    
    /**
     * @return the mediaActionUrl
     */
    public String getMediaActionUrl() {
        return mediaActionUrl;
    }
    
    /**
     * @param mediaActionUrl
     *            the mediaActionUrl to set
     */
    public void setMediaActionUrl(String mediaActionUrl) {
        this.mediaActionUrl = mediaActionUrl;
    }
    
    /**
     * @return the httpGetNearUserUrl
     */
    public String getHttpGetNearUserUrl() {
        return httpGetNearUserUrl;
    }
    
    /**
     * @param httpGetNearUserUrl
     *            the httpGetNearUserUrl to set
     */
    public void setHttpGetNearUserUrl(String httpGetNearUserUrl) {
        // Replaces the preset address given in the field declaration.
        this.httpGetNearUserUrl = httpGetNearUserUrl;
    }
    
    
    public String getVersion() {
        return version;
    }
    
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    
    public String getVersionUrl() {
        return versionUrl;
    }
    
    
    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
    
    
    /**
     * Only reports the stored flag; this class takes no action on it.
     */
    public boolean isMustupdate() {
        return mustupdate;
    }
    
    
    public void setMustupdate(boolean mustupdate) {
        this.mustupdate = mustupdate;
    }
    
    
    public long getServerTime() {
        return serverTime;
    }
    
    
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
    
    
    public long getDisparityTime() {
        return disparityTime;
    }
    
    
    public void setDisparityTime(long disparityTime) {
        this.disparityTime = disparityTime;
    }
    
    /**
     * @return the funcodeUrl
     */
    public String getFuncodeUrl() {
        return funcodeUrl;
    }
    
    /**
     * @param funcodeUrl
     *            the funcodeUrl to set
     */
    public void setFuncodeUrl(String funcodeUrl) {
        // Like the other setters, this does no null-to-empty conversion.
        this.funcodeUrl = funcodeUrl;
    }

    
}
