/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (sign-in service, not rebuilt): receives what
 * IWXAPI.handleIntent finds in the intent that WeChat sent back.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
