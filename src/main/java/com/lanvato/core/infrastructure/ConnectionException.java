package com.lanvato.core.infrastructure;

/**
 * 连接异常
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 2658236591234719823L;

	public ConnectionException() {
		super();
	}

	public ConnectionException(String msg) {
		super(msg);
	}

	public ConnectionException(Throwable tr) {
		super(tr);
	}

	public ConnectionException(String msg, Throwable tr) {
		super(msg, tr);
	}
}
