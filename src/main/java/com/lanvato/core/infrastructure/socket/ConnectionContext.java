package com.lanvato.core.infrastructure.socket;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Where a socket connects to: host and port, plain TCP.
 */
public class ConnectionContext {
	private final String host;
	private final int port;

	public ConnectionContext(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Resolves the host name at each call.
	 */
	public InetAddress getHost() throws UnknownHostException {
		return InetAddress.getByName(host);
	}

	public int getPort() {
		return port;
	}

	public boolean isSSL() {
		return false;
	}
}
