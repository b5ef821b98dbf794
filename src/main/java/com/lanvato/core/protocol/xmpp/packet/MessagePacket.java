/*
 * Outgoing <message> stanza. toPacketXml writes a root tag with type, id, to and optional from,
 * then the body from getChildElementXML, then the closing tag. The body is empty here, and
 * subclasses override it to add payload.
 */
package com.lanvato.core.protocol.xmpp.packet;

import com.lanvato.core.protocol.xmpp.Jid;

public class MessagePacket extends StanzaPacketBase {

	public static final String ELEMENT_NAME = "message";

	public MessagePacket() {
	}

	public MessagePacket(String type, Jid to) {
		super(type);
		setTo(to);
	}

	public String toPacketXml() {
		StringBuffer packet = new StringBuffer();
		packet.append(getMessageStart());
		packet.append(getChildElementXML());
		packet.append("</message>");
		return packet.toString();
	}

	protected String getMessageStart() {
		if (getFrom() == null) {
			// The recipient must be set, because toString is called on it directly; a null to
			// throws NullPointerException.
			return String.format("<message type='%s' id='%s' to='%s'>", getType(), getId(), getTo().toString());
		} else {
			return String.format("<message type='%s' id='%s' to='%s' from='%s'>", getType(), getId(), getTo().toString(),
					getFrom().toString());
		}
	}

	/**
	 * Returns an empty body by default, so a plain MessagePacket renders only its root element.
	 */
	protected String getChildElementXML() {
		return "";
	}

}
