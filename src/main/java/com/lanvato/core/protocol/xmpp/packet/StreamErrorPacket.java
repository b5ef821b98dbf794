/*
 * Abstract stream-error packet whose element name XmppUtils matches; it renders as an empty
 * string.
 */
package com.lanvato.core.protocol.xmpp.packet;

public abstract class StreamErrorPacket implements IPacket {
	
	public static final String ELEMENT_NAME = "stream:error";
	

	@Override
	public String toPacketXml() {
		return "";
	}

}
