/*
 * Sends a GET request that asks a server to delete a stored file, named by its id, and reports the
 * outcome through a Callback. The constructor validates both arguments and builds the underlying
 * HttpGetRequest once. request and requestAsync then each wrap the caller's callback in a fresh
 * HttpHandler. That handler turns an HTTP 200 into onSuccess, and any other status or exception
 * into onFailed with one of this class's error codes.
 */
package com.lanvato.underwear.protocol.http;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.net.http.HttpGetRequest;
import com.lanvato.core.infrastructure.net.http.IHttpHandler;
import com.renritor.platform.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 用于删除照片的数据请求类
 */
public class DeletePhotoRequest {

	public static final String TAG = DeletePhotoRequest.class.getSimpleName();

	public static final int STATUS_OK = 200;

	public static final int ERROR_UNKNOW = -1;

	public static final int ERROR_NET_EXCEPTION = -2;

	public static final int ERROR_FILE_NOT_EXIST = -3;
	public static final int ERROR_FILE_INVALID = -4;

	public interface Callback {
		void onSuccess(DeletePhotoRequest request);

		void onFailed(DeletePhotoRequest request, int errorCode);
	}


	private String url;

	private String fileid;

	private HttpGetRequest httpRequest = null;

	/**
	 * A null or empty url or fileid is logged and rejected with IllegalArgumentException, so
	 * httpRequest is never left null for request or requestAsync.
	 */
	public DeletePhotoRequest(String url, String fileid) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileid)) {
			Logger.e(TAG, String.format("参数不对: url(%s), fileid(%s)", url, fileid));
			throw new IllegalArgumentException();
		}
		this.url = url;
		this.fileid = fileid;
		initReqeust(url, fileid);
	}

	private void initReqeust(String url, String fileid) {
		this.url = url;

		httpRequest = new HttpGetRequest(this.url);
		// The file id is sent as the fileName parameter of the GET request.
		httpRequest.addParameter("fileName", fileid);
	}

	public void request(DeletePhotoRequest.Callback callback) {
		httpRequest.request(new DeletePhotoRequest.HttpHandler(callback));
	}

	public void requestAsync(DeletePhotoRequest.Callback callback) {
		httpRequest.requestAsync(new DeletePhotoRequest.HttpHandler(callback));
	}

	private class HttpHandler implements IHttpHandler {
		public Callback callback;

		public HttpHandler(DeletePhotoRequest.Callback callback) {
			this.callback = callback;
		}

		@Override
		public void handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as deleted. Any other status, for example 204 or 404, is
			// reported as ERROR_NET_EXCEPTION.
			if (status == STATUS_OK) {
				Logger.i(TAG, String.format("删除文件完成 : url = %s", url));
				if (callback != null) {
					callback.onSuccess(DeletePhotoRequest.this);
				}
			} else {
				Logger.e(TAG, String.format("删除文件失败 : status = %s, url = %s", status, url));
				if (callback != null) {
					callback.onFailed(DeletePhotoRequest.this, ERROR_NET_EXCEPTION);
				}
			}
		}

		@Override
		public void handleException(Exception e) {
			if (callback != null) {
				// A FileNotFoundException maps to ERROR_FILE_NOT_EXIST and every other exception
				// to ERROR_NET_EXCEPTION. With no callback the exception is simply dropped.
				if (e instanceof FileNotFoundException) {
					callback.onFailed(DeletePhotoRequest.this, ERROR_FILE_NOT_EXIST);
				} else  {
					callback.onFailed(DeletePhotoRequest.this, ERROR_NET_EXCEPTION);
				}
			}
		}
	}
}
