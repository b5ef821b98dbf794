/*
 * Stand-in for the Weibo SDK's AuthInfo (sign-in service, not rebuilt): the app's key, redirect URL and
 * scope for a sign-in, which the stand-in sign-in does not need.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
