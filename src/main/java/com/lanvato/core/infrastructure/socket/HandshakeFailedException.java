package com.lanvato.core.infrastructure.socket;

import java.io.IOException;

/**
 * The protocol handshake on a freshly opened socket failed.
 */
public class HandshakeFailedException extends IOException {
	private static final long serialVersionUID = -1792349001873120477L;

	public HandshakeFailedException(String msg, Throwable tr) {
		super(msg, tr);
	}
}
