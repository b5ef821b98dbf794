/*
 * Signs the user in to Weibo through the SDK's SSO handler, then fetches the signed-in user's
 * profile. getSinaToken builds the handler and stores the parsed access token in a field.
 * getSinaUserInfo reads that token, so it must follow a successful authorization. The host
 * activity must pass its onActivityResult to the handler from getSsoHandler for the authorization
 * to complete. Results go to the two listener fields, which are called without null checks, so
 * both must be set before the requests run.
 */
package com.lanvato.underwear.ui.app.sina;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 新浪微博登录与用户资料
 */
public class SinaUtils {

	/**
	 * APP_KEY 替换为你的应用从微博开放平台申请到的合法appKey
	 */
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";

	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	public static final String SCOPE = "all";

	private Activity context;

	private SsoHandler mSsoHandler;

	private Oauth2AccessToken mAccessToken;

	private AuthCallBackListener authCallBackListener;

	private SinaUserInfoCallbackListeren userInfoCallback;

	public SinaUtils(Activity context) {
		this.context = context;
	}

	public void setWeiboAuthListenerListener(AuthCallBackListener listener) {
		this.authCallBackListener = listener;
	}

	public void setUserInfoCallback(SinaUserInfoCallbackListeren listener) {
		this.userInfoCallback = listener;
	}

	/**
	 * 授权回调要交给它 (onActivityResult)
	 */
	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	public Oauth2AccessToken getmAccessToken() {
		return mAccessToken;
	}

	/**
	 * 授权, 成功时回调 token 与 uid
	 */
	public void getSinaToken() {
		// Each call makes a new handler and replaces the one getSsoHandler returns, so the
		// activity result must go to the handler from the latest call.
		mSsoHandler = new SsoHandler(context, new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE));
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				// A valid session (a token that has not expired) goes to onGetTokenSuccess.
				// Otherwise the whole bundle goes to onGetCodeComplete.
				if (mAccessToken.isSessionValid()) {
					authCallBackListener.onGetTokenSuccess(mAccessToken.getToken(), mAccessToken.getUid());
				} else {
					// 没有有效 token 时 values 里带着 code
					authCallBackListener.onGetCodeComplete(values);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				authCallBackListener.onGetCodeWeiboException(e);
			}

			@Override
			public void onCancel() {
				authCallBackListener.onGetCodeCancel();
			}
		});
	}

	/**
	 * 获取已授权用户的资料, 需先 getSinaToken 成功
	 */
	public void getSinaUserInfo() {
		// The uid is kept as text in the token and is parsed to a long for UsersAPI.show. A
		// missing or non-numeric uid throws here, before any request is sent.
		new UsersAPI(context, APP_KEY, mAccessToken).show(Long.parseLong(mAccessToken.getUid()),
		new RequestListener() {

			@Override
			public void onComplete(String response) {
				User user = User.parse(response);
				// User.parse gives null when the response cannot be read as a user. In that case
				// the raw response text is passed to onError.
				if (user != null) {
					userInfoCallback.onSuccess(user);
				} else {
					userInfoCallback.onError(response);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				userInfoCallback.onError(e.getMessage());
			}
		});
	}

	public interface AuthCallBackListener {
		void onGetTokenComplete4binary(ByteArrayOutputStream responseOS);

		void onGetTokenIOException(IOException e);

		void onGetTokenError(WeiboException e);

		void onGetCodeComplete(Bundle values);

		void onGetCodeCancel();

		void onGetCodeWeiboException(WeiboException e);

		void onGetTokenSuccess(String token, String uid);

		void onGetToken2SSOFailed();
	}

	public interface SinaUserInfoCallbackListeren {
		void onError(String e);

		void onSuccess(User user);
	}
}
