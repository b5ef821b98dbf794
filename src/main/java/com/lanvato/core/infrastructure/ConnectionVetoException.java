/*
 * Checked exception a listener throws from onConnectionStarting to veto a connection; it stops the
 * notification loop and reaches the caller. The constructors just forward message and cause to
 * Exception.
 */
package com.lanvato.core.infrastructure;

/**
 * 连接异常
 * 
 */
public class ConnectionVetoException extends Exception {

	private static final long serialVersionUID = -8367622853236734546L;

	public ConnectionVetoException() {
		super();
	}

	public ConnectionVetoException(String detailMessage) {
		super(detailMessage);

	}

	public ConnectionVetoException(Throwable throwable) {
		super(throwable);

	}

	public ConnectionVetoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);

	}

}
