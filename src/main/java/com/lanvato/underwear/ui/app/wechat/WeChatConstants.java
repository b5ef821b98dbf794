/*
 * Holds the WeChat application id and secret as string constants; WeChatUtils reads the id.
 */
package com.lanvato.underwear.ui.app.wechat;

public class WeChatConstants {

    /**
     * APP_ID 替换为你的应用从官方网站申请到的合法appId
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

}
