/*
 * Request typed to NearFriendResult, sent by GET to the location.nearbyUser path on the host from
 * getHttpGetNearUserUrl. The public fields hold paging, sex, coordinates, device, last time, unit
 * and user id values for a caller to fill in. setMethod is overridden to switch the request to
 * GET.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.App;
import com.lanvato.underwear.model.friends.NearFriendResult;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.net.http.ResponseDataType;

public class GetNearFriendsRequest extends FunCodeBaseRequest<NearFriendResult> {
    public int pageNo;
    public int pageSize;
    public String sex;
    public double latitude;
    public double longitude;
    public String dev;
    public String lasttime;
    public String unit;
    public String userId;

    public GetNearFriendsRequest(IReturnCallback<NearFriendResult> callBackx) {
        super(callBackx);
    }

    @Override
    protected String getHostUrl() {
        return App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getHttpGetNearUserUrl();
    }

    @Override
    protected String getTypeURL() {
        return "/funcode/core/location.nearbyUser.do";
    }

    @Override
    protected void setMethod() {
        request.setMethod(ResponseDataType.HttpMethod.GET);
    }
}
