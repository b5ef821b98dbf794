/*
 * Downloads one chat media file to a local path and reports progress, completion, cancellation or
 * failure through a Callback. The constructor checks its three arguments, builds the download URL
 * by appending the file id to the base url, and creates a single HttpDownloadRequest. request and
 * requestAsync each wrap the callback in a new HttpHandler that forwards the download layer's
 * events. cancel stops that same underlying request.
 */
package com.lanvato.underwear.protocol.http;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.net.http.HttpDownloadRequest;
import com.lanvato.core.infrastructure.net.http.IHttpProgressHandler;
import com.renritor.platform.utils.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class DownloadChatMediaRequest {

	public static final String TAG = DownloadChatMediaRequest.class.getSimpleName();

	public static final int STATUS_OK = 200;

	public static final int FILE_TYPE_IMAGE = 1;
	public static final int FILE_TYPE_AUDIO = 2;
	public static final int FILE_TYPE_VIDEO = 3;

	public static final int ERROR_UNKNOW = -1;

	public static final int ERROR_NET_EXCEPTION = -2;

	public static final int ERROR_SDCARD_FULL = -3;

	public interface Callback {
		// 下载成功
		void onSuccess(DownloadChatMediaRequest request, String savePath);

		// 下载失败
		void onFailed(DownloadChatMediaRequest request, int errorCode);

		// 进行中
		void onProcessing(DownloadChatMediaRequest request, long progress, long max);

		// 取消下载
		void onCancelled(DownloadChatMediaRequest request);
	}

	private String url;

	private String savePath;

	private String userId;

	private String fileId;

	private int fileType;

	private HttpDownloadRequest httpRequest = null;

	/**
	 * Throws IllegalArgumentException, after logging all three values, when url, fileId or
	 * savePath is null or empty.
	 */
	public DownloadChatMediaRequest(String url, String fileId, String savePath) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileId) || TextUtils.isEmpty(savePath)) {
			Logger.e(TAG, String.format("参数不对: url(%s) , fileId(%s) ,savePath(%s)", url, fileId, savePath));
			throw new IllegalArgumentException();
		}
		this.fileId = fileId;
		this.savePath = savePath;
		// The url field is set only inside initReqeust, after being combined with fileId. It
		// therefore holds the full download address, not the base url passed in.
		initReqeust(url, fileId, savePath);
	}

	public String getUserId() {
		return userId;
	}

	public int getFileType() {
		return fileType;
	}

	public String getFileId() {
		return fileId;
	}

	/**
	 * 返回文件保存路径
	 */
	public String getSavePath() {
		return savePath;
	}

	private void initReqeust(String url, String fileId, String savePath) {
		// For example, base "media" and id "abc" give "media/abc". A base that already ends in a
		// slash would produce a double slash.
		this.url = String.format("%s/%s", url, fileId);
		httpRequest = new HttpDownloadRequest(this.url, savePath);
	}

	public void request(Callback callback) {
		httpRequest.request(new HttpHandler(callback));
	}

	public void requestAsync(Callback callback) {
		httpRequest.requestAsync(new HttpHandler(callback));
	}

	public void cancel() {
		Logger.i(TAG, String.format("取消下载文件(%s)", fileId));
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
			// Only status 200 is success, and onSuccess receives the savePath given at
			// construction. Every other status becomes ERROR_NET_EXCEPTION.
			if (status == STATUS_OK) {
				Logger.i(DownloadChatMediaRequest.TAG,
						String.format("下载文件完成 : %s, url = %s", savePath, url));
				if (callback != null) {
					callback.onSuccess(DownloadChatMediaRequest.this, savePath);
				}
			} else {
				Logger.e(DownloadChatMediaRequest.TAG, String.format("下载文件失败 : status = %s, url = %s", status, url));
				if (callback != null) {
					callback.onFailed(DownloadChatMediaRequest.this, ERROR_NET_EXCEPTION);
				}
			}
		}

		@Override
		public void handleProgress(long progress, long max) {
			if (callback != null) {
				callback.onProcessing(DownloadChatMediaRequest.this, progress, max);
			}
		}

		@Override
		public void handleInterrupted() {
			if (callback != null) {
				callback.onCancelled(DownloadChatMediaRequest.this);
			}
		}

		@Override
		public void handleException(Exception e) {
			// Every exception, whatever its type, maps to ERROR_NET_EXCEPTION.
			if (callback != null) {
				callback.onFailed(DownloadChatMediaRequest.this, ERROR_NET_EXCEPTION);
			}
		}
	}
}
