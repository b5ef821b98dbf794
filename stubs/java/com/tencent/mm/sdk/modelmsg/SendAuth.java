/*
 * Stand-in for the WeChat SDK's SendAuth (sign-in service, not rebuilt): the sign-in request and its
 * response, which carries the code that the app trades for a token at the OAuth endpoints.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
