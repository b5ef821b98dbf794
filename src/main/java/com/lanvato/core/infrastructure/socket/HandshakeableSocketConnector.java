/*
 * Connector that runs a handshake on the new socket before reporting the connection as
 * established, when the handler supports one. Any other handler takes the base connector's path
 * unchanged.
 */
package com.lanvato.core.infrastructure.socket;

import com.lanvato.core.infrastructure.ConnectionException;

import java.io.IOException;
import java.net.Socket;

public class HandshakeableSocketConnector extends SocketConnector {
	public HandshakeableSocketConnector() {
		
	}
	
	public HandshakeableSocketConnector(HandshakeableSocketHandler socketHandler) {
		super(socketHandler);
	}
	
	@Override
	protected Socket establishingConnection(SocketHandler socketHandler, 
	ConnectionContext connectionCtx) throws IOException, ConnectionException {
		Socket socket;
		
		if(socketHandler instanceof HandshakeableSocketHandler) { 
			if(connectionCtx.isSSL())
				socket = createSSLSocket(connectionCtx);	
			else
				socket = createSocket(connectionCtx.getHost(), connectionCtx.getPort());
			// If the handshake throws anything, the socket is closed and a failure to close is
			// attached as suppressed before rethrowing. Under Java's precise rethrow, t can only
			// carry what the try block throws.
			try {
				((HandshakeableSocketHandler) socketHandler).handshake(socket, connectionCtx);
			} catch (Throwable t) {
				try {
					socket.close();
				} catch (IOException closeEx) {
					t.addSuppressed(closeEx);
				}
				throw t;
			}
			// Established fires only after a successful handshake, whereas the base class fires it
			// as soon as the socket exists.
			this.fireConnectionEstablished();
		} else {
			socket = super.establishingConnection(socketHandler, connectionCtx);
		}
		
		return socket;
	}
}
