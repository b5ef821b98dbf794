/*
 * Socket handler that also handshakes on a fresh socket before handling.
 */
package com.lanvato.core.infrastructure.socket;

import java.net.Socket;

public interface HandshakeableSocketHandler extends SocketHandler {
	void handshake(Socket socket, ConnectionContext connectionCtx) throws HandshakeFailedException;
}
