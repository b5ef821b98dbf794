package com.renritor.platform.net.base;

/**
 * Types shared by the request transport and its callers.
 */
public final class ProtocolType {
	private ProtocolType() {
	}

	/**
	 * Events a request reports through IRequestCallBack, in order: START, then PROGRESS any number
	 * of times, then one of SUCCESS, ERROR or CANCEL.
	 */
	public enum ResponseEvent {
		START,
		SUCCESS,
		ERROR,
		CANCEL,
		PROGRESS
	}
}
