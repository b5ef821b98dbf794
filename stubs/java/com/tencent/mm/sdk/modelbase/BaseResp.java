/*
 * Stand-in for the WeChat SDK's BaseResp (sign-in service, not rebuilt): the base of responses handed to
 * IWXAPIEventHandler.onResp, with its error code.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
