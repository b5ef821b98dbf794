/*
 * Downloads an image from a full URL to a local path and relays the transfer's outcome to a
 * Callback. The constructor validates both arguments, stores them, and builds one
 * HttpDownloadRequest. request and requestAsync each attach a new HttpHandler wrapping the
 * caller's callback. The handler maps HTTP 200 to onSuccess, other statuses and exceptions to
 * onFailed with ERROR_NET_EXCEPTION, progress to onProcessing and interruption to onCancelled.
 */
package com.lanvato.underwear.protocol.http;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.net.http.HttpDownloadRequest;
import com.lanvato.core.infrastructure.net.http.IHttpProgressHandler;
import com.renritor.platform.utils.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class DownloadImageRequest {

	public static final String TAG = DownloadImageRequest.class.getSimpleName();

	public static final int STATUS_OK = 200;

	public static final int ERROR_UNKNOW = -1;

	public static final int ERROR_NET_EXCEPTION = -2;

	public static final int ERROR_SDCARD_FULL = -3;

	public interface Callback {
		// 下载成功
		void onSuccess(DownloadImageRequest request, String savePath);

		// 下载失败
		void onFailed(DownloadImageRequest request, int errorCode);

		// 进行中
		void onProcessing(DownloadImageRequest request, long progress, long max);

		// 取消下载
		void onCancelled(DownloadImageRequest request);
	}


	private String url;

	private String savePath;

	private HttpDownloadRequest httpRequest = null;

	/**
	 * A null or empty url or savePath is logged and rejected with IllegalArgumentException.
	 */
	public DownloadImageRequest(String url, String savePath) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			Logger.e(TAG, String.format("参数不对: url(%s)  ,savePath(%s)", url, savePath));
			throw new IllegalArgumentException();
		}
		this.savePath = savePath;
		// this.url must be assigned before initReqeust runs, because that method reads the field
		// rather than its url parameter. Swapping these lines would build the download with a null
		// URL.
		this.url = url;
		initReqeust(url, savePath);
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 返回文件保存路径
	 */
	public String getSavePath() {
		return savePath;
	}

	private void initReqeust(String url, String savePath) {

		httpRequest = new HttpDownloadRequest(this.url, savePath);
	}

	public void request(Callback callback) {
		httpRequest.request(new HttpHandler(callback));
	}

	public void requestAsync(Callback callback) {
		httpRequest.requestAsync(new HttpHandler(callback));
	}

	/**
	 * Cancels the single underlying HttpDownloadRequest, the one shared by request and
	 * requestAsync.
	 */
	public void cancel() {
		Logger.i(TAG, String.format("取消下载文件(%s)", url));
		httpRequest.cancel();
	}

	private class HttpHandler implements IHttpProgressHandler {
		public Callback callback;

		public HttpHandler(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();
			if (status == STATUS_OK) {
				Logger.i(DownloadImageRequest.TAG,
						String.format("下载文件完成 : %s, url = %s", savePath, url));
				if (callback != null) {
					callback.onSuccess(DownloadImageRequest.this, savePath);
				}
			} else {
				Logger.e(DownloadImageRequest.TAG, String.format("下载文件失败 : status = %s, url = %s", status, url));
				if (callback != null) {
					callback.onFailed(DownloadImageRequest.this, ERROR_NET_EXCEPTION);
				}
			}
		}

		@Override
		public void handleProgress(long progress, long max) {
			// progress and max are passed through unchanged from the download layer. A caller
			// computes the fraction as progress / max, so 512 of 2048 is one quarter.
			if (callback != null) {
				callback.onProcessing(DownloadImageRequest.this, progress, max);
			}
		}

		@Override
		public void handleInterrupted() {
			if (callback != null) {
				callback.onCancelled(DownloadImageRequest.this);
			}
		}

		@Override
		public void handleException(Exception e) {
			if (callback != null) {
				callback.onFailed(DownloadImageRequest.this, ERROR_NET_EXCEPTION);
			}
		}
	}
}
