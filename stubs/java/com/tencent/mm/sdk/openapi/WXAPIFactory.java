/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app (sign-in service, not rebuilt).
 * sendReq(SendAuth.Req) answers as WeChat would: it starts the app's <package>.wxapi.WXEntryActivity
 * with the response, which handleIntent hands to the activity's onResp. The user signs in with the code
 * in the system property "stub.wechat.code" (read at each request); with none set the sign-in is denied
 * (ERR_AUTH_DENIED). The code is traded for a token at api.weixin.qq.com (the backend stand-in).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "stub_wx_resp_errcode";
	private static final String EXTRA_CODE = "stub_wx_resp_code";
	private static final String EXTRA_STATE = "stub_wx_resp_state";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Nothing to register with: there is no WeChat app beside this stand-in.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				String code = System.getProperty("stub.wechat.code");
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtra(EXTRA_ERR_CODE, TextUtils.isEmpty(code) ? BaseResp.ErrCode.ERR_AUTH_DENIED
				                : BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_CODE, code);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
