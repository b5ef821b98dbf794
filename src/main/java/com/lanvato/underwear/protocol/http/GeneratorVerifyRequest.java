/*
 * Sends a GET request that asks a server to generate a verification code for a phone number, and
 * reports the result to a Callback. The constructor validates url and phone, records them with the
 * operator value, and builds one HttpGetRequest carrying phone and operator as headers. request
 * and requestAsync wrap the caller's callback in a new HttpHandler, and cancel stops that same
 * request.
 */
package com.lanvato.underwear.protocol.http;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.net.http.HttpGetRequest;
import com.lanvato.core.infrastructure.net.http.IHttpHandler;
import com.renritor.platform.utils.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class GeneratorVerifyRequest {

    public static final int OPERATOR_TYPE_1 = 1;

    public static final int OPERATOR_TYPE_2 = 2;

	public static final String TAG = GeneratorVerifyRequest.class.getSimpleName();

	public static final int STATUS_OK = 200;

	public static final int ERROR_UNKNOW = -1;

	public static final int ERROR_NET_EXCEPTION = -2;

	public static final int ERROR_SDCARD_FULL = -3;

	public interface Callback {
		// 获取验证码成功
		void onSuccess(GeneratorVerifyRequest request, String phone);

		// 获取验证码失败
		void onFailed(GeneratorVerifyRequest request, int errorCode);
	}


	private String url;

	private int operator;

	private String phone;

	private HttpGetRequest httpRequest = null;

	/**
	 * Only url and phone are checked. operator is taken as given, for example OPERATOR_TYPE_1 or
	 * OPERATOR_TYPE_2, with no range check.
	 */
	public GeneratorVerifyRequest(String url, String phone, int operator) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(phone)) {
			Logger.e(TAG, String.format("参数不对: url(%s)  ,phone(%s)", url, phone));
			throw new IllegalArgumentException();
		}
		this.phone = phone;
		this.url = url;
        this.operator = operator;
		initReqeust(url, phone, operator);
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 返回手机号
	 */
	public String getPhone() {
		return phone;
	}

    public int getOperator() {
        return operator;
    }

	private void initReqeust(String url, String phone, int operator) {
		httpRequest = new HttpGetRequest(url);
        httpRequest.addHeader("phone",phone);
        // Header values are strings, so operator is converted to its decimal text.
        // OPERATOR_TYPE_2, for example, is sent as the header value 2.
        httpRequest.addHeader("operator",operator + "");
	}

	public void request(Callback callback) {
		httpRequest.request(new HttpHandler(callback));
	}

	public void requestAsync(Callback callback) {
		httpRequest.requestAsync(new HttpHandler(callback));
	}

	public void cancel() {
		Logger.i(TAG, String.format("取消下载文件(%s)", url));
		httpRequest.cancel();
	}

	private class HttpHandler implements IHttpHandler {
		public Callback callback;

		public HttpHandler(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();
			// On status 200 the callback receives the phone this request was built with; nothing
			// is read from the response body. Any other status is reported as ERROR_NET_EXCEPTION.
			if (status == STATUS_OK) {
				Logger.i(GeneratorVerifyRequest.TAG,
						String.format("获取验证码成功 : url = %s", url));
				if (callback != null) {
					callback.onSuccess(GeneratorVerifyRequest.this, phone);
				}
			} else {
				Logger.e(GeneratorVerifyRequest.TAG, String.format("获取验证码败 : status = %s, url = %s", status, url));
				if (callback != null) {
					callback.onFailed(GeneratorVerifyRequest.this, ERROR_NET_EXCEPTION);
				}
			}
		}

		@Override
		public void handleException(Exception e) {
			// All exceptions map to ERROR_NET_EXCEPTION, with no distinction by type.
			if (callback != null) {
				callback.onFailed(GeneratorVerifyRequest.this, ERROR_NET_EXCEPTION);
			}
		}
	}
}
