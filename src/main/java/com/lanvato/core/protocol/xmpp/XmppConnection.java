package com.lanvato.core.protocol.xmpp;

import com.lanvato.core.infrastructure.ConnectionException;
import com.lanvato.core.infrastructure.ConnectionVetoException;
import com.lanvato.core.infrastructure.IConnectionListener;
import com.lanvato.core.infrastructure.socket.ConnectionContext;
import com.lanvato.core.infrastructure.socket.HandshakeableSocketConnector;
import com.lanvato.core.protocol.xmpp.exception.SendPacketFailedException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IStanzaPacket;
import com.lanvato.core.protocol.xmpp.stream.IXmppStream;
import com.renritor.platform.utils.Logger;

import java.io.IOException;

/**
 * The Class XmppConnection.
 * 
 * XMPP连接类
 */
public class XmppConnection implements IXmppConnection{
	
	/** The Constant TAG. */
	public static final String TAG = XmppConnection.class.getSimpleName();
	/** 外部套接字连接器         */
	private HandshakeableSocketConnector 	conn;
	/** 数据包解析转发处理器      */
	private XmppConnectionHandler 			handler;
	/** 通用XML数据包事件管理器    */
	private XmppPacketProcesserManager 		pakcetProcesserManager;
	
	/**
	 * Instantiates a new boogie xmpp connection.
	 */
	public XmppConnection()
	{
		this(new XmppConnectionHandler());
	}
	
	/**
	 * Instantiates a new boogie xmpp connection.
	 * 
	 * @param handler the handler
	 */
	public XmppConnection(XmppConnectionHandler handler)
	{
		this(new HandshakeableSocketConnector(), handler);
	}
	
	/**
	 * Instantiates a new boogie xmpp connection.
	 * 
	 * @param conn the socket connector
	 * @param handler the handler
	 */
	public XmppConnection(HandshakeableSocketConnector conn, XmppConnectionHandler handler)
	{
		this.conn 		= conn;
		this.handler 	= handler;
	
		// create packet process manager and let it in handler
		this.pakcetProcesserManager = new XmppPacketProcesserManager();
		// Share one manager with the handler so getPacketProcesserManager returns the instance the
		// handler actually uses.
		this.handler.setPacketProcesserManager(pakcetProcesserManager);
	}
	
	/**
	 * Gets the packet processer manager.
	 * 
	 * @return the packet processer manager
	 */
	public XmppPacketProcesserManager getPacketProcesserManager(){
		return this.pakcetProcesserManager;
	}
	
	/**
	 * Sets the packet processer manager.
	 * 
	 * @param packetProcesserMgr the new packet processer manager
	 */
	public void setPacketProcesserManager(XmppPacketProcesserManager packetProcesserMgr){
		this.pakcetProcesserManager = packetProcesserMgr;
		// Push the replacement to the handler too; updating only the field would leave the handler
		// on the old manager.
		handler.setPacketProcesserManager(this.pakcetProcesserManager);
	}
	
	/**
	 * Gets the session context.
	 * 
	 * @return the session context
	 */
	public XmppSessionContext getSessionContext(){
		return handler.getSessionContext();
	}
	
	/**
	 * Adds the handshake stream.
	 * 
	 * @param stream the stream
	 */
	public void addHandshakeStream(IXmppStream stream){
		handler.addHandshakeStream(stream);
	}
	
	/**
	 * Adds the stream.
	 * 
	 * @param stream the stream
	 */
	public void addStream(IXmppStream stream){
		handler.addStream(stream);
	}
	
	/* (non-Javadoc)
	 * @see com.lanvato.core.protocol.xmpp.IXmppConnection#isConnected()
	 */
	@Override
	public boolean isConnected() {
		// Connection state comes from the handler, not the socket connector.
		return handler.isConnected();
	}
	
	/* (non-Javadoc)
	 * @see com.lanvato.core.protocol.xmpp.IXmppConnection#connect(java.lang.String, int, boolean)
	 */
	@Override
	public XmppSessionContext connect(String servername, int port, boolean waitOnConnect) throws ConnectionException, ConnectionVetoException{
		Logger.i(TAG, String.format("连接XMPP服务器(%s:%s)", servername, port));
		
		XmppSessionContext context = null;
		try {
			ConnectionContext ctx = new ConnectionContext(servername, port);

			// Only the synchronous path yields a session context. With waitOnConnect false this
			// method returns null, and callers must read getSessionContext once connected.
			if(waitOnConnect){
				// connect synchronously, then hand back the session context
				conn.connectWithSynchStart(handler, ctx, String.format("thread(%s)", servername));
				context = handler.getSessionContext();
			}
			else{
				// The worker thread is named after the server, as thread(<servername>), to tell
				// connections apart.
				conn.aconnect(handler, ctx, String.format("thread(%s)", servername));
			}
		}
		catch(IOException ex){
			// Every failure path shuts the handler down before rethrowing, so a failed connect
			// leaves no half-started handler. IOException is wrapped so callers only deal with the
			// declared connection exceptions.
			handler.shutdown();
			throw new ConnectionException(ex);
		}
		catch(ConnectionException ex){
			handler.shutdown();
			throw ex;
		}
		catch(ConnectionVetoException ex){
			handler.shutdown();
			throw ex;
		}
		
		return context;
	}

	/* (non-Javadoc)
	 * @see com.lanvato.core.protocol.xmpp.IXmppConnection#disconnect()
	 */
	@Override
	public void disconnect() {
		// Same teardown as the connect failure paths.
		handler.shutdown();
	}

	/* (non-Javadoc)
	 * @see com.lanvato.core.protocol.xmpp.IXmppConnection#addConnectionListener(com.lanvato.core.infrastructure.IConnectionListener)
	 */
	@Override
	public void addConnectionListener(IConnectionListener connectionListener) {
		// Listeners register on the socket connector, not on the handler.
		conn.addConnectionListener(connectionListener);
	}

	/* (non-Javadoc)
	 * @see com.lanvato.core.protocol.xmpp.IXmppConnection#removeConnectionListener(com.lanvato.core.infrastructure.IConnectionListener)
	 */
	@Override
	public void removeConnectionListener(IConnectionListener connectionListener) {
		conn.removeConnectionListener(connectionListener);
	}
	
	/* (non-Javadoc)
	 * @see com.lanvato.core.protocol.xmpp.IXmppConnection#sendPacket(com.lanvato.core.protocol.xmpp.packet.IStanzaPacket, boolean)
	 */
	@Override
	public IPacket sendPacket(IStanzaPacket packet, boolean waitForSuccess) throws SendPacketFailedException{
		try{
			return handler.queuePacket(packet, waitForSuccess);
		}
		catch(SendPacketFailedException ex){
			// Only send failures are logged; the exception is rethrown unchanged so callers still
			// see it.
			Logger.e(TAG, String.format("XMPP send failed : %s", ex.toString()));
			
			throw ex;
		}
	}
}
