/*
 * Wraps WeChat SDK setup behind a shared instance: getInstance keeps one object and stores the
 * latest Activity. getWXAPI creates and registers the API handle on first use, and
 * sendOauthRequest asks WeChat to start authorization with the user-info scope.
 */
package com.lanvato.underwear.ui.app.wechat;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatUtils {

    private static WeChatUtils instance;

    private Activity context;

    private IWXAPI api;

    public WeChatUtils(Activity context) {
        this.context = context;
    }

    /**
     * The Activity from the latest call replaces the one kept from earlier calls.
     */
    public static WeChatUtils getInstance(Activity context) {
        if (instance == null) {
            instance = new WeChatUtils(context);
        } else if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Creates and registers the handle only once; later calls return the same handle.
     */
    public IWXAPI getWXAPI() {
        if (api == null) {
            registToWx();
        }
        return api;
    }

    /**
     * 注册到微信
     */
    public void registToWx() {
        // Gives the SDK the application context rather than the Activity, then registers the same
        // app id.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WeChatConstants.APP_ID, true);
        api.registerApp(WeChatConstants.APP_ID);
    }
    
    /**
     * 发送请求 重定向到微信授权页面
     */
    public void sendOauthRequest() {
        // Uses api as it is, so getWXAPI or registToWx must have run first; this method does not
        // create the handle.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_funcode";
        api.sendReq(req);
    }
}
