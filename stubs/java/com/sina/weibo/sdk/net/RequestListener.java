/*
 * Stand-in for the Weibo SDK's RequestListener (sign-in service, not rebuilt): the JSON answer of an
 * open API call.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
