/*
 * Stand-in for the QQ open SDK's Tencent entry point and the QQ sign-in (sign-in service, not rebuilt).
 * login signs the user in as the openid in the system property "stub.qq.openid" (read at each login) with
 * a new access token, and reports {openid, access_token, expires_in}; with none set the user cancels.
 * One instance per app id, as the session is the process's.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static Tencent instance;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null || !instance.getAppId().equals(appId)) {
			instance = new Tencent(appId);
		}
		return instance;
	}

	public String getAppId() {
		return token.getAppId();
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("stub.qq.openid");
		if (TextUtils.isEmpty(openId)) {
			listener.onCancel();
			return 0;
		}
		token.setOpenId(openId);
		token.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
		try {
			JSONObject response = new JSONObject().put("ret", 0).put("openid", openId)
			.put("access_token", token.getAccessToken()).put("expires_in", 7776000);
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null);
	}
}
