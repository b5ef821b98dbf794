package com.renritor.platform.net.base;

import com.renritor.platform.net.base.ProtocolType.ResponseEvent;

/**
 * Receives the events of one request.
 */
public interface IRequestCallBack {
	void onResponseEvent(ResponseEvent event, IResponseItem responseItem);
}
