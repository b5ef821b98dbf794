/*
 * Request to the addThirdUser path on the funcode host, typed to ThirdPartAccountResult, with
 * public openId, operator, code and source fields. It shares its path with ThirdAccountRequest but
 * adds a code field, and it keeps the base method.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.App;
import com.lanvato.underwear.model.account.ThirdPartAccountResult;
import com.renritor.platform.api.base.IReturnCallback;

public class RegistPhoneAccountRequest extends FunCodeBaseRequest<ThirdPartAccountResult> {
    public String openId;
    public int operator;
    public String code;
    public int source;
    public RegistPhoneAccountRequest(IReturnCallback<ThirdPartAccountResult> callBackx) {
        super(callBackx);
    }

    @Override
    protected String getHostUrl() {
        return App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getFuncodeUrl();
    }

    @Override
    protected String getTypeURL() {
        return "/funcode/core/openUserManager.addThirdUser.do";
    }
}
