/*
 * Holds the per-connection socket, XML reader, stream writer and auth data that the handshake and
 * stanza streams share. reset drops all four and runs from the constructor, so a new context
 * starts empty.
 */
package com.lanvato.core.protocol.xmpp;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.stream.XmppAuthData;

import java.net.Socket;

public class XmppStreamContext {

	private Socket socket;
	private XmlStreamReader reader;
	private XmppStreamWriter writer;
	
	private XmppAuthData authData;
	
	public XmppStreamContext() {
		this.reset();
	}

	public Socket getSocket() {
		return socket;
	}
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	public XmppStreamWriter getWriter() {
		return writer;
	}
	public void setWriter(XmppStreamWriter writer) {
		this.writer = writer;
	}
	public XmlStreamReader getReader() {
		return reader;
	}
	public void setReader(XmlStreamReader reader) {
		this.reader = reader;
	}
	
	public XmppAuthData getAuthData() {
		return authData;
	}
	public void setAuthData(XmppAuthData authData) {
		this.authData = authData;
	}



	/**
	 * Only drops references; the socket and streams are not closed here.
	 */
	public void reset() {
		this.writer = null;
		this.socket = null;
		this.reader = null;
		if(this.authData!=null){
			// Auth data is wiped through clear before the reference is dropped.
			this.authData.clear();
			this.authData = null;
		}
	}
	
}
