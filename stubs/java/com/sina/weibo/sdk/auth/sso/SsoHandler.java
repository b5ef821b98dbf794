/*
 * Stand-in for the Weibo SDK's SsoHandler and the Weibo sign-in (sign-in service, not rebuilt).
 * authorize signs the user in as the uid in the system property "stub.weibo.uid" (read at each sign-in)
 * with a new access token; with none set the user cancels. The result is handed over at once, as the
 * SDK's web sign-in does, so no activity result ever reaches authorizeCallBack.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = System.getProperty("stub.weibo.uid");
		if (TextUtils.isEmpty(uid)) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
	}

	/** Takes the result of the Weibo app's sign-in screen; the stand-in never starts one. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
