/*
 * Request to the addThirdUser path on the funcode host, typed to ThirdPartAccountResult, with
 * openId, operator and source as public fields. It shares its endpoint with
 * RegistPhoneAccountRequest but has no code field.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.App;
import com.lanvato.underwear.model.account.ThirdPartAccountResult;
import com.renritor.platform.api.base.IReturnCallback;

public class ThirdAccountRequest extends FunCodeBaseRequest<ThirdPartAccountResult> {
    public String openId;
    public int operator;
    public int source;

    public ThirdAccountRequest(IReturnCallback<ThirdPartAccountResult> callBackx) {
        super(callBackx);
    }

    @Override
    protected String getHostUrl() {
        return  App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getFuncodeUrl();
    }

    @Override
    protected String getTypeURL() {
        return "/funcode/core/openUserManager.addThirdUser.do";
    }

}
