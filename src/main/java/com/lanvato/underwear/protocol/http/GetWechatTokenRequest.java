/*
 * GET request to the WeChat OAuth access_token endpoint, typed to WeChatAccessToken. Its public
 * fields hold the appid, secret, authorization code and grant_type that a caller fills in.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.model.account.WeChatAccessToken;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.net.http.ResponseDataType;

public class GetWechatTokenRequest extends FunCodeBaseRequest<WeChatAccessToken> {
    public String appid;
    public String secret;
    public String code;
    public String grant_type;

    public GetWechatTokenRequest(IReturnCallback<WeChatAccessToken> callBackx) {
        super(callBackx);
    }

    @Override
    protected String getHostUrl() {
        return "https://api.weixin.qq.com/sns/oauth2";
    }

    @Override
    protected String getTypeURL() {
        return "/access_token";
    }

    @Override
    protected void setMethod() {
        // Forces GET in place of the base request's method.
        request.setMethod(ResponseDataType.HttpMethod.GET);
    }
}
