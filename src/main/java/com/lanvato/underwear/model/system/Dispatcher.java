/*
 * Holds one set of server addresses from the dispatcher reply, plus a server time. Every String
 * field starts as "" and the setters store values unchanged.
 */
package com.lanvato.underwear.model.system;

import java.io.Serializable;

/**
 * Dispatcher分发服务器的配置信息
 */
public class Dispatcher implements Serializable {
    private static final long serialVersionUID = -3239060310672751842L;
    
    // imserver
    private String imserver = "";
    // 多媒体服务器
    private String mediaserver = "";
    /**
     * Unlike the other fields it has no comment, but DispatcherResult fills it from
     * "mmedia.view.ip".
     */
    private String mediaView = "";
    /**
     * Starts as the local clock in milliseconds when the object is created; DispatcherResult
     * replaces it with the parsed value, or with 0 when that value cannot be parsed.
     */
    private long serverTime = System.currentTimeMillis();
    // 基金详情view
    private String fundcodeServier = "";
    

    public String getImserver() {
        return imserver;
    }

    
    public void setImserver(String imserver) {
        this.imserver = imserver;
    }

    
    public String getMediaserver() {
        return mediaserver;
    }

    
    public void setMediaserver(String mediaserver) {
        this.mediaserver = mediaserver;
    }


    public String getMediaView() {
        return mediaView;
    }


    public void setMediaView(String mediaView) {
        this.mediaView = mediaView;
    }

    
    public long getServerTime() {
        return serverTime;
    }


    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }


    public String getFundcodeServier() {
        return fundcodeServier;
    }


    public void setFundcodeServier(String fundcodeServier) {
        this.fundcodeServier = fundcodeServier;
    }

    
    
}
