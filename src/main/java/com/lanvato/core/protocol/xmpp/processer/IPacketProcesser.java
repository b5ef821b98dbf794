/*
 * Two-step contract: parsePacket turns a raw XML string into an IPacket, and processPacket acts on
 * it.
 */
package com.lanvato.core.protocol.xmpp.processer;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;

public interface IPacketProcesser {

	public IPacket parsePacket(String packet) throws XmppException;

	public void processPacket(IPacket packet);
}
