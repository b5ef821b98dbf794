/*
 * Request typed to FindMobilePhoneResult, aimed at the user.findUpd path on the host returned by
 * getFuncodeUrl. Callers can collect extra HTTP headers on it before it is sent.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.App;
import com.lanvato.underwear.model.account.FindMobilePhoneResult;
import com.renritor.platform.api.base.IReturnCallback;

import java.util.HashMap;
import java.util.Map;

public class FindMobilePhonePwdRequest extends FunCodeBaseRequest<FindMobilePhoneResult>{
	public FindMobilePhonePwdRequest(IReturnCallback<FindMobilePhoneResult> callBackx) {
		super(callBackx);
	}

	@Override
	protected String getHostUrl() {
		return  App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getFuncodeUrl();
	}

	@Override
	protected String getTypeURL() {
		return "/funcode/core/user.findUpd.do";
	}

	private Map<String,String > httpHeader = new HashMap<String, String>();

	public void addHeaderParam(String name ,String value){
		httpHeader.put(name,value);
	}

	@Override
	protected Map<String, String> getHeader() {
		// An empty map is returned as null, the same value the base class returns. The header map
		// therefore differs from the base default only after addHeaderParam has been called at
		// least once.
		return httpHeader.isEmpty() ? null : httpHeader;
	}
}
