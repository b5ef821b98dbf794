/*
 * Stand-in for the QQ open SDK's UserInfo (sign-in service, not rebuilt): the signed-in user's profile,
 * {ret, nickname, gender, figureurl_qq_2}, from the system properties "stub.qq.nick" (default "QQ" and the
 * openid), "stub.qq.gender" ("男" or "女", default "男") and "stub.qq.avatar" (a URL, default a path of
 * the QQ avatar host made from the app id and openid). Without a session it reports an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		String openId = token.getOpenId();
		if (openId == null || token.getAccessToken() == null) {
			listener.onError(new UiError(-1, "not signed in", null));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0)
			                    .put("nickname", System.getProperty("stub.qq.nick", "QQ" + openId))
			                    .put("gender", System.getProperty("stub.qq.gender", "男"))
			                    .put("figureurl_qq_2", System.getProperty("stub.qq.avatar",
			                            "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + openId + "/100")));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}
}
