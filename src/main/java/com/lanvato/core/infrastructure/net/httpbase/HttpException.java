/*
 * Checked exception that carries an HTTP status code; statusCode stays -1 when the exception is
 * built only from a cause.
 */
package com.lanvato.core.infrastructure.net.httpbase;

public class HttpException extends Exception {
	private static final long serialVersionUID = 5777381314307167592L;
	
	private int statusCode = -1;
	
	public HttpException(Exception cause){
		super(cause);
	}
	
	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}
	
	public HttpException(int statusCode) {
		this("", statusCode);
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		// For status 404 and message Not found this yields HttpException[404] : Not found.
		return String.format("HttpException[%s] : %s", statusCode, getMessage());
	}
}
