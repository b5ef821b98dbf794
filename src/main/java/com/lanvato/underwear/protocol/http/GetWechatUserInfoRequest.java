/*
 * GET request to the WeChat userinfo endpoint, typed to WeChatUserInfo. It carries an access_token
 * and an openid in public fields set by the caller.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.model.account.WeChatUserInfo;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.net.http.ResponseDataType;

public class GetWechatUserInfoRequest extends FunCodeBaseRequest<WeChatUserInfo> {
    public String access_token;
    public String openid;

    public GetWechatUserInfoRequest(IReturnCallback<WeChatUserInfo> callBackx) {
        super(callBackx);
    }

    @Override
    protected String getHostUrl() {
        return "https://api.weixin.qq.com/sns";
    }

    @Override
    protected String getTypeURL() {
        return "/userinfo";
    }

    @Override
    protected void setMethod() {
        // Forces GET instead of whatever method the base request would otherwise use.
        request.setMethod(ResponseDataType.HttpMethod.GET);
    }
}
