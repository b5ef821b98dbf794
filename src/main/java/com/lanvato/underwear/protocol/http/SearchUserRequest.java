/*
 * GET request to the user.findUserByName path on the host from getHttpGetNearUserUrl, typed to
 * SearchUserResult. The search term goes in the public userName field.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.App;
import com.lanvato.underwear.model.friends.SearchUserResult;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.net.http.ResponseDataType;

public class SearchUserRequest extends FunCodeBaseRequest<SearchUserResult> {
    public String userName;

    public SearchUserRequest(IReturnCallback<SearchUserResult> callBackx) {
        super(callBackx);
    }

    @Override
    protected String getHostUrl() {
        // Uses the near-user host, not the funcode host that the account requests use.
        return App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getHttpGetNearUserUrl();
    }

    @Override
    protected String getTypeURL() {
        return "/funcode/core/user.findUserByName.do";
    }

    @Override
    protected void setMethod() {
        request.setMethod(ResponseDataType.HttpMethod.GET);
    }
}
