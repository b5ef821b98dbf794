/*
 * Checked failure for a connection that could not be established; the constructors only pass
 * message and cause to the superclass.
 */
package com.lanvato.core.infrastructure;

/**
 * 建立连接失败
 * 
 */
public class ConnectionFailedException extends ConnectionException {

	private static final long serialVersionUID = -7144970006647720469L;

	public ConnectionFailedException() {
		super();
	}

	public ConnectionFailedException(String msg) {
		super(msg);
	}

	public ConnectionFailedException(String msg, Throwable tr) {
		super(msg, tr);
	}

}
