/*
 * Runs one HTTP call described by the setters and reports its course to an IRequestCallBack. The
 * core request object is created on the first call to addParam, addHttpHeader or send, taking url
 * and method as they are then, so those two must be set before any of these calls. send reports
 * START on the caller's thread, then the handler given to requestAsync calls onResponse or reports
 * ERROR; onResponse either parses the body or passes the stream to download. Every outcome goes
 * through finish, whose flag lets one terminal event through and also stops a running download, so
 * of cancel and a late result only the first is reported.
 */
package com.renritor.platform.net.http;

import com.lanvato.core.infrastructure.net.httpbase.IHttpHandler;
import com.renritor.platform.net.base.ErrorItem;
import com.renritor.platform.net.base.IRequestCallBack;
import com.renritor.platform.net.base.IResponseItem;
import com.renritor.platform.net.base.ProtocolType.ResponseEvent;
import com.renritor.platform.net.base.ResultItem;
import com.renritor.platform.net.http.ResponseDataType.HttpMethod;
import com.renritor.platform.net.http.ResponseDataType.RequestType;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

/**
 * One API call: send() runs it on a new thread through the core httpbase.HttpRequest and reports
 * START, then SUCCESS (status 200 and, for JSON, an object body), ERROR or CANCEL. DOWNLOAD
 * requests save the body to the save path, reporting PROGRESS.
 */
public class HttpRequest {
	public static final String TAG = HttpRequest.class.getSimpleName();

	private final IRequestCallBack callBack;
	/**
	 * Used only to decode the response body into text in onResponse.
	 */
	private String encode = "UTF-8";
	private String url;
	private HttpMethod method = HttpMethod.POST;
	private ResponseDataType dataType = ResponseDataType.JSON;
	private RequestType requestType = RequestType.CDATA;
	private String savePath;
	private long currentDownloadSize;
	private String md5Code;
	/**
	 * Made once by getRequest; later setUrl or setMethod calls do not reach an object that already
	 * exists.
	 */
	private com.lanvato.core.infrastructure.net.httpbase.HttpRequest request;
	/**
	 * Set once by finish and read by the download loop on the network thread, so a cancel from
	 * another thread ends the copy at the next chunk.
	 */
	private volatile boolean finished;

	public HttpRequest(IRequestCallBack callBack) {
		this.callBack = callBack;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public void setDataType(ResponseDataType dataType) {
		this.dataType = dataType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * Bytes already in the save file: the download asks for the rest and appends.
	 */
	public void setCurrentDownloadSize(long currentDownloadSize) {
		this.currentDownloadSize = currentDownloadSize;
	}

	/**
	 * MD5 (hex) the downloaded file must have.
	 */
	public void setMd5Code(String md5Code) {
		this.md5Code = md5Code;
	}

	public void addParam(String name, Object value) {
		// The value goes through String.valueOf, so a null value is sent as the text "null".
		getRequest().addParam(name, String.valueOf(value));
	}

	public void addHttpHeader(String name, String value) {
		getRequest().addHeader(name, value);
	}

	public void send() {
		// Resume example: 1000 bytes already saved gives the header "bytes=1000-".
		if (currentDownloadSize > 0) {
			addHttpHeader("Range", "bytes=" + currentDownloadSize + "-");
		}
		report(ResponseEvent.START, null);
		getRequest().requestAsync(new IHttpHandler() {
			@Override
			public void handleResponse(HttpURLConnection connection) throws IOException {
				onResponse(connection);
			}

			@Override
			public void handleException(Exception e) {
				Logger.w(TAG, e);
				finish(ResponseEvent.ERROR, new Item(null, new ErrorItem(-1, e.toString())));
			}
		});
	}

	/**
	 * Ends the request with CANCEL; what the connection still brings is dropped.
	 */
	public void cancel() {
		// A cancel after SUCCESS or ERROR has no effect, and a result arriving after a cancel is
		// dropped by finish.
		finish(ResponseEvent.CANCEL, new Item(null, new ErrorItem(-1, "cancelled")));
	}

	private com.lanvato.core.infrastructure.net.httpbase.HttpRequest getRequest() {
		if (request == null) {
			// Any method other than GET becomes POST.
			request = new com.lanvato.core.infrastructure.net.httpbase.HttpRequest(url,
			        method == HttpMethod.GET ? com.lanvato.core.infrastructure.net.httpbase.HttpRequest.Method.GET
			        : com.lanvato.core.infrastructure.net.httpbase.HttpRequest.Method.POST);
		}
		return request;
	}

	private void onResponse(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		// 206 is accepted for resumed downloads, and a plain request answered with 206 is read as
		// a success too.
		if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
			finish(ResponseEvent.ERROR, new Item(null, new ErrorItem(status, connection.getResponseMessage())));
			return;
		}
		InputStream in = connection.getInputStream();
		if (requestType == RequestType.DOWNLOAD && savePath != null) {
			// A 200 means the server ignored the Range header and sent the whole file, so the
			// offset is reset: the file is overwritten rather than appended, and progress counts
			// from zero.
			if (status == HttpURLConnection.HTTP_OK) {
				currentDownloadSize = 0;
			}
			download(in, connection.getContentLength());
			return;
		}
		String body = FileUtils.getContent(in, encode);
		Logger.d(TAG, String.format("Http response : %s [%s]", url, body));
		// Any other data type ends with SUCCESS and no result, after the body has been read and
		// logged.
		if (dataType != ResponseDataType.JSON) {
			finish(ResponseEvent.SUCCESS, new Item(null, null));
			return;
		}
		try {
			finish(ResponseEvent.SUCCESS, new Item(new ResultItem(new JSONObject(body)), null));
		} catch (JSONException e) {
			// The ERROR carries the HTTP status, 200 or 206 here, together with the raw body.
			finish(ResponseEvent.ERROR, new Item(null, new ErrorItem(status, "bad JSON: " + body)));
		}
	}

	private void download(InputStream in, long length) throws IOException {
		// Example: resuming at 1000 with a content length of 500 gives a total of 1500; an unknown
		// length (-1) leaves the total at -1.
		long total = length < 0 ? -1 : currentDownloadSize + length;
		long done = currentDownloadSize;
		// Opens in append mode only when resuming, so a fresh download truncates any old file.
		OutputStream out = new FileOutputStream(savePath, currentDownloadSize > 0);
		try {
			byte[] buffer = new byte[8192];
			// Stops at end of stream, on a read of zero bytes, or once finish has run.
			for (int n; !finished && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				Item progress = new Item(null, null);
				progress.totalSize = total;
				progress.completeSize = done;
				// Each chunk gets its own Item and PROGRESS event; these bypass finish and its
				// flag.
				report(ResponseEvent.PROGRESS, progress);
			}
		} finally {
			out.close();
		}
		// The hash covers the whole file, including any part saved before a resume, and the
		// comparison ignores hex case.
		if (md5Code != null && !md5Code.equalsIgnoreCase(md5(new FileInputStream(new File(savePath))))) {
			finish(ResponseEvent.ERROR, new Item(null, new ErrorItem(-1, "MD5 mismatch")));
			return;
		}
		finish(ResponseEvent.SUCCESS, new Item(null, null));
	}

	/**
	 * synchronized with the flag so that, of two threads finishing at once, only one reports.
	 */
	private synchronized void finish(ResponseEvent event, Item item) {
		if (!finished) {
			finished = true;
			report(event, item);
		}
	}

	private void report(ResponseEvent event, Item item) {
		if (callBack != null) {
			callBack.onResponseEvent(event, item);
		}
	}

	private static String md5(InputStream in) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			// Signum 1 keeps the number non-negative, and %032x pads with leading zeros, so a
			// digest starting with a zero byte still gives 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/** The response handed to the callback. */
	private class Item implements IResponseItem {
		private final ResultItem resultItem;
		private final ErrorItem errorItem;
		long totalSize;
		long completeSize;

		Item(ResultItem resultItem, ErrorItem errorItem) {
			this.resultItem = resultItem;
			this.errorItem = errorItem;
		}

		@Override
		public <T> T getResultItem(Class<T> c) {
			// Returns null when there is no result or when it is not of the requested type.
			return c.isInstance(resultItem) ? c.cast(resultItem) : null;
		}

		@Override
		public ErrorItem getErrorItem() {
			return errorItem;
		}

		@Override
		public long getTotalSize() {
			return totalSize;
		}

		@Override
		public long getCompleteSize() {
			return completeSize;
		}

		@Override
		public String getUrlMd5() {
			try {
				// Hashes the outer url as it is at call time; a null url is hashed as the text
				// "null".
				return md5(new java.io.ByteArrayInputStream(String.valueOf(url).getBytes("UTF-8")));
			} catch (IOException e) {
				return null;
			}
		}
	}
}
