/*
 * Uploads one local file to a servlet URL and reports the outcome to a Callback. The constructor
 * checks its arguments and builds a single HttpUploadRequest. request or requestAsync then wraps
 * the caller's Callback in an HttpHandler, which turns the HTTP status, the Largeurl and Filesize
 * response headers, and any exception into onSuccess, onFailed, onCancelled or onProcessing.
 * cancel goes to the same underlying request, so it only has an effect after the constructor has
 * succeeded.
 */
package com.lanvato.underwear.protocol.http;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.net.http.HttpUploadRequest;
import com.lanvato.core.infrastructure.net.http.IHttpProgressHandler;
import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * @description 上传文件
 */
public class UploadChatMediaRequest {

	public final static String TAG = UploadChatMediaRequest.class
			.getSimpleName();

	public static final int FILE_TYPE_IMAGE = 1;
	public static final int FILE_TYPE_AUDIO = 2;
	public static final int FILE_TYPE_VIDEO = 3;

	/**
	 * Negative codes are passed to Callback.onFailed; STATUS_OK is the only HTTP status that
	 * handleResponse treats as a completed upload.
	 */
	public static final int ERROR_UNKNOW = -1;
	public static final int ERROR_NET_EXCEPTION = -2;
	public static final int ERROR_FILE_NOT_EXIST = -3;
	public static final int ERROR_FILE_INVALID = -4;
	public static final int ERROR_FILE_BUG = -5;

	public static final int STATUS_OK = 200;

	private HttpUploadRequest httpRequest = null;
	private String url = null;
	private String filepath = null;

	public interface Callback {

		/**
		 * 失败，如ERROR_FILE_NOT_EXIST
		 * 
		 * @param req
		 * @param errorCode
		 */
		public void onFailed(UploadChatMediaRequest req, int errorCode);

		/**
		 * 取消
		 * 
		 * @param req
		 */
		public void onCancelled(UploadChatMediaRequest req);

		/**
		 * 成功，返回文件的ID
		 * 
		 * @param req
		 * @param fileId
		 */
		public void onSuccess(UploadChatMediaRequest req, String fileId);

		/**
		 * 过程
		 * 
		 * @param req
		 * @param transfered
		 * @param total
		 */
		public void onProcessing(UploadChatMediaRequest req, long transfered, long total);
	}

	public String getFilepath() {
		return filepath;
	}

	/**
	 * 初始化
	 * 
	 * @param servletUrl
	 *            servlet的地址
	 * @param filepath
	 *            要上传文件的路径
	 */
	public UploadChatMediaRequest(String servletUrl, String filepath) {

		// An empty URL or path is rejected here, so httpRequest is never null once construction
		// succeeds.
		if (TextUtils.isEmpty(servletUrl) || TextUtils.isEmpty(filepath)) {
			Logger.e(TAG,
					String.format("参数不对: url(%s) , filePath(%s)", servletUrl,
							filepath));
			throw new IllegalArgumentException();
		}

		this.filepath = filepath;
		initReqeust(servletUrl, filepath);
	}

	private void initReqeust(String servletUrl, String filepath) {
		url = servletUrl;
		httpRequest = new HttpUploadRequest(url, filepath);
		// The fileName header carries the path exactly as it was given, directory part included.
		httpRequest.addHeader("fileName", filepath);
	}

	/**
	 * Each call wraps the callback in a new HttpHandler, so a null callback is allowed and its
	 * events are simply dropped.
	 */
	public void request(Callback callback) {
		httpRequest.request(new HttpHandler(callback));
	}

	public void requestAsync(Callback callback) {
		httpRequest.requestAsync(new HttpHandler(callback));
	}

	/**
	 * 取消
	 */
	public void cancel() {
		Logger.i(TAG, String.format("取消上传文件(%s)", filepath));
		httpRequest.cancel();
	}

	/**
	 * Turns the upload's low-level events into Callback calls; every branch first checks that the
	 * callback is not null.
	 */
	private class HttpHandler implements IHttpProgressHandler {

		public Callback callback = null;

		public HttpHandler(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void handleResponse(HttpResponse response) throws IOException {

			int status = response.getStatusLine().getStatusCode();
			if (status == STATUS_OK) {
				String fileId = "";
				long filesize = 0;
				// The server returns the stored file's id in the Largeurl header; if the header is
				// missing, fileId stays empty and the upload is reported as failed.
				Header firstHeader = response.getFirstHeader("Largeurl");
				if (null != firstHeader) {
					fileId = firstHeader.getValue();
				}

				Header firstHeader2 = response.getFirstHeader("Filesize");
				if (null != firstHeader2) {
					String filesizeValue = firstHeader2.getValue();
					// A missing or unparsable Filesize value becomes 0.
					filesize = NumericUtils.parseLong(filesizeValue, 0);
				}

				Logger.i(TAG,String.format("上传文件完成 : %s, url = %s,response(%s)", fileId,
						url, response.toString()));
				if (null != callback) {
					// With status 200 but no id, the result is ERROR_UNKNOW, not success.
					if (TextUtils.isEmpty(fileId)) {
						callback.onFailed(UploadChatMediaRequest.this, ERROR_UNKNOW);
					} else {
						long fileSize = FileUtils.getFileSize(getFilepath());
						// The size the server reports must match the local file's size exactly.
						// For example, Filesize 1024 with a 1024-byte local file leads to
						// onSuccess, while 1000 against 1024 leads to ERROR_FILE_BUG.
						if( filesize != fileSize ){// 上传不完整
							callback.onFailed(UploadChatMediaRequest.this, ERROR_FILE_BUG);
						}else{// OK
							callback.onSuccess(UploadChatMediaRequest.this, fileId);
						}
					}
				}
			} else {
				// Any status other than 200 is reported as ERROR_NET_EXCEPTION, whatever the
				// status was.
				Logger.e(TAG, String.format("上传文件失败 : status = %s, url = %s",status, url));
				if (null != callback) {
					callback.onFailed(UploadChatMediaRequest.this,ERROR_NET_EXCEPTION);
				}
			}
		}

		@Override
		public void handleProgress(long readed, long total) {
			if (null != callback) {
				callback.onProcessing(UploadChatMediaRequest.this, readed, total);
			}
		}

		@Override
		public void handleInterrupted() {
			if (null != callback) {
				callback.onCancelled(UploadChatMediaRequest.this);
			}
		}

		@Override
		public void handleException(Exception e) {
			if (null != callback) {
				// Only a FileNotFoundException maps to ERROR_FILE_NOT_EXIST; every other exception
				// is reported as a network error.
				if (e instanceof FileNotFoundException) {
					callback.onFailed(UploadChatMediaRequest.this, ERROR_FILE_NOT_EXIST);
				} else {
					callback.onFailed(UploadChatMediaRequest.this, ERROR_NET_EXCEPTION);
				}
			}
		}
	}
}
