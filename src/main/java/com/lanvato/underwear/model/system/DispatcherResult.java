/*
 * Parses the dispatcher reply into a list of Dispatcher entries plus app version and update URL.
 * parseData lets CommonResult read the common fields, then maps the keys of each "data" item onto
 * a Dispatcher and copies the app version fields into this object.
 */
package com.lanvato.underwear.model.system;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DispatcherResult extends CommonResult implements Serializable {
    private static final long serialVersionUID = 1815459812848962641L;
    /**
     * Package-private, so classes in this package can reach the list directly without the setter.
     */
    List<Dispatcher> dispathchers = new ArrayList<Dispatcher>();
    //app 版本信息
    private String appVersion = "";
    private String appUpdateUrl = "";
    
    
    public List<Dispatcher> getDispathchers() {
        return dispathchers;
    }



    /**
     * Null is ignored; otherwise the contents are copied into the existing list.
     */
    public void setDispathchers(List<Dispatcher> dispathchers) {
        if(dispathchers != null){
            this.dispathchers.clear();
            this.dispathchers.addAll(dispathchers);
        }
    }



    public String getAppVersion() {
        return appVersion;
    }

    
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    
    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    
    public void setAppUpdateUrl(String appUpdateUrl) {
        this.appUpdateUrl = appUpdateUrl;
    }


    @Override
    public void parseData(ResultItem data) {
        super.parseData(data);
        List<ResultItem> results = data.getItems("data");

        // With no items, the dispatcher list and both app fields keep their earlier values.
        if (results != null && !results.isEmpty()) {
            List<Dispatcher> list = new ArrayList<Dispatcher>();
            for (ResultItem result : results) {
                Dispatcher dispa = new Dispatcher();
                dispa.setImserver(result.getString("tigase.server.ip"));
                dispa.setMediaserver(result.getString("mmedia.server.ip"));
                dispa.setMediaView(result.getString("mmedia.view.ip"));
                // A missing or bad "server.time" becomes 0 rather than failing the parse.
                dispa.setServerTime(NumericUtils.parseLong(result.getString("server.time"), 0));
                dispa.setFundcodeServier(result.getString("location.server.ip"));
                
                // These are set once per item, so with several items the last item's values win.
                setAppVersion(result.getString("android.version"));
                setAppUpdateUrl(result.getString("apk.update"));
                list.add(dispa);
            }
            
            this.setDispathchers(list);
        }
    }
}
