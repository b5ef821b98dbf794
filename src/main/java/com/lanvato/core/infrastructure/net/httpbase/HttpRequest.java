/*
 * Builds and sends one form-encoded HTTP GET or POST through HttpURLConnection and hands the open
 * connection, or any I/O failure, to an IHttpHandler. Callers add headers and parameters first,
 * then call request on the current thread or requestAsync on a new one. request opens the
 * connection according to the method, lets the handler read it, and disconnects afterwards.
 */
package com.lanvato.core.infrastructure.net.httpbase;

import com.lanvato.core.infrastructure.net.http.HttpParameters;
import com.lanvato.core.infrastructure.net.http.HttpUtils;
import com.renritor.platform.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequest {
	public static final String TAG = HttpRequest.class.getSimpleName();
	
	public enum Method{
		GET,
		POST
	}
	
	private String url;
	private Method method;
	/**
	 * Both stay null until the first add, so a request with no parameters or headers never
	 * allocates them.
	 */
	private HttpParameters params = null;
	private HttpParameters headers = null;
	
	public HttpRequest(String url, Method method){
		this.url = url;
		this.method = method;
	}
	
	public HttpRequest(String url){
		this(url, Method.GET);
	}
	
	public void addHeader(String key, String value){
		if(headers == null)
			headers = new HttpParameters();
		
		headers.add(key, value);
	}
	
	public void addParam(String key, String value){
		if(params == null)
			params = new HttpParameters();
		
		params.add(key, value);
	}

	public void request(IHttpHandler handler){
		HttpURLConnection connection = null;
        try {
            switch (method) {
                case GET:
                    connection = openUrlGet();
                    break;
                case POST:
                    connection = openUrlPost();
                    break;

                default:
                    break;
            }

			// handleResponse runs before the finally block disconnects, so the handler must read
			// everything it needs inside that call. An IOException it throws is caught below and
			// passed to handleException.
			if(handler != null)
				handler.handleResponse(connection);

		} catch (MalformedURLException e) {
			if(handler != null)
				handler.handleException(e);
		} catch (IOException e) {
			if(handler != null)
				handler.handleException(e);
		} finally{
			if(connection != null)
				connection.disconnect();
		}
	}
	
	public void requestAsync(final IHttpHandler handler){
		// Each call starts a new thread and returns at once; the handler's callbacks then run on
		// that thread.
		new Thread() {
			@Override
			public void run() {
				request(handler);
			}
		}.start();
	}
	
	private HttpURLConnection openUrlGet() throws MalformedURLException, IOException{
		String requestUrl = String.format("%s?%s", url, HttpUtils.encodeParameters(params));
		Logger.i(TAG, String.format("Http GET : %s", requestUrl));
		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		connection.setRequestMethod("GET");
		setHttpURLConnection(connection, headers);
		connection.connect();
		return connection;
	}
	
	private HttpURLConnection openUrlPost() throws MalformedURLException, IOException{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		setHttpURLConnection(connection, headers);
		connection.connect();

        // The form is written after connect as the request body, and getBytes uses the platform
        // default charset.
        String form = HttpUtils.encodeParameters(params);
        byte[] bypes = form.getBytes();
        Logger.i(TAG, String.format("Http POST : %s [%s]", url, form));
		
		OutputStream outputStream = connection.getOutputStream();
		try {
			outputStream.write(bypes);
			outputStream.flush();
			outputStream.close();	
		} catch (IOException e) {
			connection.disconnect();
			throw e;
		}

		return connection;
	}
	
	private static void setHttpURLConnection(HttpURLConnection connection, HttpParameters headers){
		connection.setDoOutput(true);
        connection.setDoInput(true);
        // Both timeouts are 30 * 1000 = 30000 ms.
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);		

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("keepAlive", "false");
		connection.setRequestProperty("Connection", "close");
		connection.setUseCaches(false);
		// Caller headers are applied last, so one whose key matches a default above, such as
		// Content-Type, replaces that default.
		if(headers != null){
			for(int i = 0; i < headers.size(); i++)
				connection.setRequestProperty(headers.getKey(i), headers.getValue(i));
		}
	}
}
