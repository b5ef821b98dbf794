/*
 * Contract for any packet that can render itself as an outgoing XML string.
 */
package com.lanvato.core.protocol.xmpp.packet;

public interface IPacket {
	String toPacketXml();
}
