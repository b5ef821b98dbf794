/*
 * Stand-in for the Weibo SDK's WeiboAuthListener (sign-in service, not rebuilt): the result of
 * SsoHandler.authorize (a Bundle with uid, access_token and expires_in on success).
 */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(android.os.Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
