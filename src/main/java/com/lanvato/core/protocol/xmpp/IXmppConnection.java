/*
 * Declares an XMPP connection that connects to a server and port, sends stanza packets,
 * disconnects, reports whether it is connected and manages connection listeners.
 */
package com.lanvato.core.protocol.xmpp;

import com.lanvato.core.infrastructure.ConnectionException;
import com.lanvato.core.infrastructure.ConnectionVetoException;
import com.lanvato.core.infrastructure.IConnectionListener;
import com.lanvato.core.protocol.xmpp.exception.SendPacketFailedException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IStanzaPacket;

public interface IXmppConnection 
{
	public IPacket				sendPacket(IStanzaPacket packet, boolean wait)throws SendPacketFailedException;
	/**
	 * XmppConnection returns a session context only when waitOnConnect is true, otherwise null,
	 * and shuts its handler down before rethrowing any connect failure.
	 */
	public XmppSessionContext 	connect(String servername, int port, boolean waitOnConnect) throws ConnectionException, ConnectionVetoException;
	public void 				disconnect();
	public void 				addConnectionListener(IConnectionListener connectionListener);  
	public void 				removeConnectionListener(IConnectionListener connectionListener);
	public boolean 				isConnected();
}
