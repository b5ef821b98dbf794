/*
 * Uploads a local file as a form request that identifies the sender by user name and a
 * DES-encrypted time token. The constructor checks its arguments, builds one HttpUploadRequestForm
 * and sets its userName and pwdKey headers. request or requestAsync then sends it through an
 * HttpHandler that passes progress, cancellation, errors and the server's reply on to the
 * Callback.
 */
package com.lanvato.underwear.protocol.http;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.net.http.HttpUploadRequestForm;
import com.lanvato.core.infrastructure.net.http.IHttpProgressHandlerForm;
import com.lanvato.core.protocol.xmpp.Jid;
import com.renritor.platform.utils.Logger;

import java.io.FileNotFoundException;

/**
 * @description 上传文件
 */
public class UploadChatMediaRequestForm {

	public final static String TAG = UploadChatMediaRequestForm.class
			.getSimpleName();

	public static final int ERROR_UNKNOW = -1;
	public static final int ERROR_NET_EXCEPTION = -2;
	public static final int ERROR_FILE_NOT_EXIST = -3;
	public static final int ERROR_FILE_INVALID = -4;
	public static final int ERROR_FILE_BUG = -5;

	public static final int STATUS_OK = 200;

	private HttpUploadRequestForm httpRequest = null;
	private String url = null;
	private String filepath = null;

	public interface Callback {

		/**
		 * 失败，如ERROR_FILE_NOT_EXIST
		 * 
		 * @param req
		 * @param errorCode
		 */
		public void onFailed(UploadChatMediaRequestForm req, int errorCode);

		/**
		 * 取消
		 * 
		 * @param req
		 */
		public void onCancelled(UploadChatMediaRequestForm req);

		/**
		 * 成功，返回文件的ID
		 * 
		 * @param req
		 * @param fileId
		 */
		public void onSuccess(UploadChatMediaRequestForm req, String fileId, String filesize);

		/**
		 * 过程
		 * 
		 * @param req
		 * @param transfered
		 * @param total
		 */
		public void onProcessing(UploadChatMediaRequestForm req, long transfered, long total);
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
	public UploadChatMediaRequestForm(String servletUrl, String filepath, Jid jid, long dispTime) {

		// Unlike UploadChatMediaRequest, a non-null Jid is required here, because it supplies both
		// headers.
		if (TextUtils.isEmpty(servletUrl) || TextUtils.isEmpty(filepath)
				|| jid == null) {
			Logger.e(TAG,
					String.format("参数不对: url(%s),filePath(%s),jid(%s)", servletUrl,
							filepath, jid));
			throw new IllegalArgumentException();
		}

		this.filepath = filepath;
		Logger.i(TAG,
				String.format("我要上传多媒体文件: url(%s),filePath(%s),jid(%s)",
						servletUrl, filepath, jid));
		initReqeust(servletUrl, filepath, jid, dispTime);
	}

	private void initReqeust(String servletUrl, String filepath, Jid jid, long dispTime) {
		url = servletUrl;
		httpRequest = new HttpUploadRequestForm(url, filepath);

		// The user name is the resource-stripped form of the JID.
		httpRequest.addHeader("userName", jid.getJIDWithoutResource());
		// 进行加密
		String content = String.format("%s,%s", jid.getJIDWithoutResource(),
				System.currentTimeMillis() + dispTime);
		// This plain current-time string is what the pwdKey header carries if encryption throws.
		String sendcontent = "" + System.currentTimeMillis();
		try {
			// The plaintext is the bare JID, a comma, then the current time plus dispTime. For
			// example, with a time of 1000000 ms and a dispTime of 5000, the time part is 1005000.
			sendcontent = DES.encryptDES(content, "KEY_HERE", "IV_HERE_");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpRequest.addHeader("pwdKey",sendcontent);
	}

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
	 * Passes the events straight through; no status or size check happens here.
	 */
	private class HttpHandler implements IHttpProgressHandlerForm {

		public Callback callback = null;

		public HttpHandler(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void handleProgress(long readed, long total) {
			if (null != callback) {
				callback.onProcessing(UploadChatMediaRequestForm.this, readed,
						total);
			}
		}

		@Override
		public void handleInterrupted() {
			if (null != callback) {
				callback.onCancelled(UploadChatMediaRequestForm.this);
			}
		}

		@Override
		public void handleException(Exception e) {
			if (null != callback) {
				if (e instanceof FileNotFoundException) {
					callback.onFailed(UploadChatMediaRequestForm.this,
							ERROR_FILE_NOT_EXIST);
				} else {
					callback.onFailed(UploadChatMediaRequestForm.this,
							ERROR_NET_EXCEPTION);
				}
			}
		}

		@Override
		public void handleResponse(String largeurl, String filesize) {
			if (null != callback) {
				callback.onSuccess(UploadChatMediaRequestForm.this, largeurl, filesize);
			}
		}
	}
}
