/*
 * Holds the longitude, latitude, user id, sex and dev values for one location upload and hands the
 * callback from its constructor to the base request. It resolves the host from the app-wide server
 * info and pairs it with a fixed endpoint path.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.App;
import com.lanvato.underwear.model.system.LocactionBeanResult;
import com.renritor.platform.api.base.IReturnCallback;

/**
 * 上传位置服务
 */
public class UpLoadLocationRequest extends FunCodeBaseRequest<LocactionBeanResult> {
	/**
	 * 经度 
	 */
	public double longitude;
	public double latitude;
	public String userId;
	public String sex;
	public String dev;
	
	public UpLoadLocationRequest(IReturnCallback<LocactionBeanResult> callBack) {
		super(callBack);
	}

	@Override
	protected String getHostUrl() {
		// The host is read again from the app's network logic on every call, so a change to the
		// server info is picked up by later requests without building a new object.
		return App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getFuncodeUrl();
	}
	@Override
	protected String getTypeURL() {
		// This fixed path is used together with the host from getHostUrl.
		return "/funcode/core/location.addOrUpdUser.do";
	}
}
