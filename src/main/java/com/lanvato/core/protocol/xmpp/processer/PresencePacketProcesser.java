/*
 * Presence parsing only creates an instance of the configured class reflectively and returns it.
 * The packet string is never read, so from, to, id and type keep whatever the new instance starts
 * with; subclasses implement processPacket.
 */
package com.lanvato.core.protocol.xmpp.processer;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.PresencePacket;

public abstract class PresencePacketProcesser implements IPacketProcesser {

	private Class<?> packetCls;
	
	public PresencePacketProcesser(Class<?> packetCls) {
		this.packetCls = packetCls;
	}
	@Override
	public IPacket parsePacket(String packet) throws XmppException {
		PresencePacket presencePacket = null;
		try {
			// packetCls must be a PresencePacket subclass with an accessible no-arg constructor.
			presencePacket = (PresencePacket) packetCls.newInstance();
		} catch (InstantiationException e) {
			throw new XmppException(e);
		} catch (IllegalAccessException e) {
			throw new XmppException(e);
		}
		return presencePacket;
	}

}
