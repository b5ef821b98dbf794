/*
 * Abstract base for presence stanzas that adds only the element name and type constants to
 * StanzaPacketBase.
 */
package com.lanvato.core.protocol.xmpp.packet;

public abstract class PresencePacket extends StanzaPacketBase {

	public static final String ELEMENT_NAME = "presence";

	public static final String TYPE_ERROR = "error";
	
	public static final String TYPE_UNSUBSCRIBED = "unsubscribed";
	
	public static final String TYPE_SUBSCRIBE = "subscribe";
	

}
