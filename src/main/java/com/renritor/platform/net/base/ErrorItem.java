package com.renritor.platform.net.base;

import java.io.Serializable;

/**
 * Why a request failed: the HTTP status (or -1 when none came back) and a message.
 */
public class ErrorItem implements Serializable {
	private static final long serialVersionUID = 4204535962733163585L;

	private final int code;
	private final String message;

	public ErrorItem(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "ErrorItem [code=" + code + ", message=" + message + "]";
	}
}
