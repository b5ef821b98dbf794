/*
 * Holds the access token and open id from WeChat's code-for-token answer, read from top-level keys
 * once CommonResult has done its own parsing.
 */
package com.lanvato.underwear.model.account;

import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

/**
 * WeChat's answer to the code-for-token exchange; its keys stand at the top level.
 */
public class WeChatAccessToken extends CommonResult {
    private static final long serialVersionUID = -2617412733907120447L;
    private String accessToken;
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public void parseData(ResultItem item) {
        // The base parse runs first, then access_token and openid are read from the same item.
        super.parseData(item);
        accessToken = item.getString("access_token");
        openId = item.getString("openid");
    }
}
