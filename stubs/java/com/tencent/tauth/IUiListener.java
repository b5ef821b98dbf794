/*
 * Stand-in for the QQ open SDK's IUiListener (sign-in service, not rebuilt): the result of Tencent.login
 * and UserInfo.getUserInfo (a JSONObject on success).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
