/*
 * Stand-in for the Weibo SDK's UsersAPI (sign-in service, not rebuilt). show answers, for the token's own
 * uid, {id, idstr, screen_name, gender, avatar_large} from the system properties "stub.weibo.nick"
 * (default "weibo" and the uid), "stub.weibo.gender" ("m", "f" or "n", default "n") and
 * "stub.weibo.avatar" (a URL, default a path of the Weibo image host made from the uid); another uid or
 * an invalid token gives a WeiboException.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		String id = String.valueOf(uid);
		if (accessToken == null || !accessToken.isSessionValid() || !id.equals(accessToken.getUid())) {
			listener.onWeiboException(new WeiboException("invalid access token for uid " + id));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("id", uid).put("idstr", id)
			                    .put("screen_name", System.getProperty("stub.weibo.nick", "weibo" + id))
			                    .put("gender", System.getProperty("stub.weibo.gender", "n"))
			                    .put("avatar_large", System.getProperty("stub.weibo.avatar",
			                            "http://tp1.sinaimg.cn/" + id + "/180/0/1"))
			                    .toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
