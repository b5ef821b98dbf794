/*
 * Drives a client connection through three stages. startingConnection records the context, fires
 * the starting event and starts the handler. establishingConnection opens a plain or SSL socket
 * and fires the established event. handleConnection runs the handler and then fires the closed
 * event. connect runs all three on the caller's thread, aconnect runs connect on a new thread and
 * only logs failures, and connectWithSynchStart runs the first two stages on the caller's thread
 * and handling on a new one. The connectionCtx field is overwritten on each attempt.
 */
package com.lanvato.core.infrastructure.socket;

import com.lanvato.core.infrastructure.Connection;
import com.lanvato.core.infrastructure.ConnectionException;
import com.lanvato.core.infrastructure.ConnectionFailedException;
import com.lanvato.core.infrastructure.ConnectionVetoException;
import com.lanvato.core.infrastructure.utils.IOCloseUtils;
import com.renritor.platform.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * SocketConnector (for client side)<br> <br> 
 * 使用范例：<br> <br> 
 * SocketConnector conn = ...<br> 
 * conn.setSocketHandler(new SocketHandler(){...})<br> 
 * conn.connect(new ConnectionContext(...));<br><br> 
 */
public class SocketConnector extends Connection {
	public static final String TAG = SocketConnector.class.getSimpleName();
	private SocketHandler socketHandler;
	/**
	 * Set on each start, so with several attempts it holds the most recent context.
	 */
	private ConnectionContext connectionCtx;
	
	public SocketConnector() {
		
	}
	
	public SocketConnector(SocketHandler socketHandler) {
		this.socketHandler = socketHandler;
	}

	public ConnectionContext getConnectionCtx() {
		return connectionCtx;
	}

	public SocketHandler getSocketHandler() {
		return socketHandler;
	}

	public void setSocketHandler(SocketHandler socketHandler) {
		this.socketHandler = socketHandler;
	}
	
	/**
	 * Connect to the remote host specified by the ConnectionContext.
	 * this method will blocked until SocketHandler finished.
	 * 
	 * @param connectionCtx
	 */
	public void connect(ConnectionContext connectionCtx) throws ConnectionVetoException, ConnectionFailedException{	
		// Uses the stored handler, so it must be set first because startingConnection calls
		// start() on it.
		connect(socketHandler, connectionCtx);
	}
	
	/**
	 * Connect to the remote host specified by the ConnectionContext
	 * on a new thread; this method returns immediately.
	 * 
	 * @param connectionCtx
	 */
	public void aconnect(ConnectionContext connectionCtx, String threadName){	
		aconnect(socketHandler, connectionCtx, threadName);
	}
	
	public void connect(SocketHandler socketHandler, ConnectionContext connectionCtx) 
			throws ConnectionVetoException, ConnectionFailedException{	
		try {
			
			startingConnection(socketHandler, connectionCtx);
			
			Socket socket = establishingConnection(socketHandler, connectionCtx);
			// An IOException from the handler counts as a passive close, not a failure, so the
			// outer catches never see it. The socket is closed in every case once handling ends.
			try {
				handleConnection(socket, socketHandler, connectionCtx);
			} catch (IOException e) {
				Logger.d(TAG, e.getStackTrace().toString());
				fireConnectionClosedPassively();
			} finally{
				IOCloseUtils.closeSocket(socket);
			}
			
		} catch (IOException e) {
			Logger.d(TAG, e.getStackTrace().toString());
			fireConnectionFailed();
			throw new ConnectionFailedException("Cannot Connect to remote host", e);
		} catch (ConnectionException e) {
			Logger.d(TAG, e.getStackTrace().toString());
			fireConnectionFailed();
			throw new ConnectionFailedException("Cannot Connect to remote host", e);
		} catch (ConnectionVetoException e) {
			Logger.d(TAG, e.getStackTrace().toString());
			fireConnectionFailed();
			throw e;
		}
	}	
	
	public void aconnect(final SocketHandler socketHandler, 
			final ConnectionContext connectionCtx, String threadName){	
		
		// Failures are only logged here; the caller learns of them only through the fired
		// connection events.
		Thread thread = new Thread(new Runnable(){
			public void run() {
				try {
					connect(socketHandler, connectionCtx);
				} catch (ConnectionFailedException e) {
					Logger.d(TAG, e.getStackTrace().toString());
				} catch (ConnectionVetoException e) {
					Logger.d(TAG, e.getStackTrace().toString());
				}				
			}		
		});
		
		// A null name leaves the thread's default name.
		if(threadName != null)
			thread.setName(threadName);
		
		thread.start();
	}	
	
	public void connectWithSynchStart(final HandshakeableSocketHandler socketHandler, 
			final ConnectionContext connectionCtx, String threadName) 
			throws ConnectionException, ConnectionVetoException, IOException{
		Socket socket = null;
		// fail makes the finally block close the socket only on error paths; on success the worker
		// thread owns the socket and closes it.
		boolean fail = false;
		
		try {
			startingConnection(socketHandler, connectionCtx);
			
			socket = establishingConnection(socketHandler, connectionCtx);
			
			SocketRunnable runner = new SocketRunnable(){
				public void run() {
					try {
						// Inside the anonymous subclass, socket resolves to the inherited
						// SocketRunnable field, not the local variable.
						handleConnection(socket, socketHandler, connectionCtx);
					} catch (IOException e) {
						Logger.d(TAG, e.getStackTrace().toString());
						fireConnectionClosedPassively();
					} finally{
						IOCloseUtils.closeSocket(socket);
					}					
				}		
			};
			
			// This assignment is needed before start because the runnable reads its own field,
			// which would otherwise be null.
			runner.socket = socket;
			Thread thread = new Thread(runner);
			
			if(threadName != null)
				thread.setName(threadName);
			
			thread.start();			
		} catch (IOException e) {
			fail = true;
			fireConnectionFailed();
			throw new ConnectionFailedException("Cannot Connect to remote host", e);
		} catch (ConnectionException e) {
			Logger.d(TAG, e.getStackTrace().toString());
			fail = true;
			fireConnectionFailed();
			throw new ConnectionFailedException("Cannot Connect to remote host");
		} catch (ConnectionVetoException e) {
			Logger.d(TAG, e.getStackTrace().toString());
			fail = true;
			fireConnectionFailed();
			throw e;
		} finally{
			if(fail){
				IOCloseUtils.closeSocket(socket);
			}
		}
	}

	protected void startingConnection(SocketHandler socketHandler, 
			ConnectionContext connectionCtx) throws ConnectionVetoException{
		// The context is stored before the starting event fires, so getConnectionCtx already
		// returns it then. If firing throws, the handler's start() is never called.
		this.connectionCtx = connectionCtx;
		fireConnectionStarting();
		socketHandler.start();
	}
	
	protected Socket establishingConnection(SocketHandler socketHandler, 
	ConnectionContext connectionCtx) throws IOException, ConnectionException{
		Socket socket;
		
		if(connectionCtx.isSSL())
			socket = createSSLSocket(connectionCtx);
		else
			socket = createSocket(connectionCtx.getHost(), connectionCtx.getPort());
		
		// Fires only after the socket exists, because a creation failure throws before reaching
		// this line.
		this.fireConnectionEstablished();
		
		return socket;
	}
	
	protected void handleConnection(Socket socket, SocketHandler socketHandler, 
	ConnectionContext connectionCtx) throws IOException{
		// Blocks until the handler returns; the closed event fires only when handle returns
		// normally.
		socketHandler.handle(socket, connectionCtx);
		this.fireConnectionClosed();
	}
	
	/**
	 * Protected hook so a subclass can change how plain sockets are created.
	 */
	protected Socket createSocket(InetAddress address, int port) throws IOException{
        return new Socket(address, port);
	}
	
	protected Socket createSSLSocket(ConnectionContext connectionCtx) throws IOException{
		return null;
	}
	
	/**
	 * Runnable carrying the socket to be handled on its own thread.
	 */
	abstract class SocketRunnable implements Runnable{
		/**
		 * Set by the code that creates the runnable before its thread starts, and read by run().
		 */
		Socket socket;
	}
}
