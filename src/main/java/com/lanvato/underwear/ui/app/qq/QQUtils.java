/*
 * Wraps the Tencent SDK for QQ sign-in and profile fetch. The constructor builds the Tencent
 * instance; login hands the token and open id to the QQCallBackListener. getQQUserinfo uses the
 * instance's token, so it belongs after login, and it hands the profile JSON to the
 * QQUserInfoCallbackListener. Each listener must be set before its call's result arrives, as the
 * callbacks use it without a check.
 */
package com.lanvato.underwear.ui.app.qq;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 登录与用户资料
 */
public class QQUtils {

	/**
	 * APP_ID 替换为你的应用从QQ开放平台申请到的合法appId
	 */
	public static final String APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * Only the basic user-info permission is asked for.
	 */
	private static final String SCOPE = "get_user_info";

	private Activity context;

	private Tencent tencent;

	private QQCallBackListener qqCallBackListener;

	private QQUserInfoCallbackListener qqUserInfoListener;

	public QQUtils(Activity context) {
		this.context = context;
		// Built with the application context; the activity itself is kept for the login and
		// profile calls.
		tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	public Tencent getTencent() {
		return tencent;
	}

	public void setQQCallBackListener(QQCallBackListener listener) {
		this.qqCallBackListener = listener;
	}

	public void setQqUserInfoListener(QQUserInfoCallbackListener listener) {
		this.qqUserInfoListener = listener;
	}

	/**
	 * 登录, 成功时回调 token 与 openid
	 */
	public void login() {
		tencent.login(context, SCOPE, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				// optString gives an empty string for a missing key, so the listener can get an
				// empty token or open id.
				qqCallBackListener.onLoginSuccess(json.optString("access_token"), json.optString("openid"));
			}

			@Override
			public void onError(UiError error) {
				qqCallBackListener.onLoginFailed(error);
			}

			@Override
			public void onCancel() {
				qqCallBackListener.onCancel();
			}
		});
	}

	public void logout() {
		tencent.logout(context);
	}

	/**
	 * 获取已登录用户的资料
	 */
	public void getQQUserinfo() {
		new UserInfo(context, tencent.getQQToken()).getUserInfo(new IUiListener() {

			@Override
			public void onComplete(Object response) {
				qqUserInfoListener.onSuccess((JSONObject) response);
			}

			@Override
			public void onError(UiError error) {
				qqUserInfoListener.onError(error);
			}

			@Override
			public void onCancel() {
				qqUserInfoListener.onCancel();
			}
		});
	}

	public interface QQCallBackListener {
		void onLoginSuccess(String token, String openId);

		void onLoginFailed(UiError error);

		void onCancel();
	}

	public interface QQUserInfoCallbackListener {
		void onError(UiError error);

		void onCancel();

		void onSuccess(JSONObject json);
	}
}
