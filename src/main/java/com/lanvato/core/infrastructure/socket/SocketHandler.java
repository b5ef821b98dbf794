package com.lanvato.core.infrastructure.socket;

import java.io.IOException;
import java.net.Socket;

/**
 * SocketHandler<br> <br> 
 */
public interface SocketHandler {
	/**
	 * will be called by SocketConnector before Connection establish
	 */
	void start();
	
	/**
	 * The connector closes the socket after this returns or throws. An IOException counts as a
	 * passive close.
	 */
	void handle(Socket socket, ConnectionContext connectionCtx) throws IOException;
	
	void shutdown();
	
	boolean isConnected(); 
}
