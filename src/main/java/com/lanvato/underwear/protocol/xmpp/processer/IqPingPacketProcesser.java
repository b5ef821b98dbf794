/*
 * Reacts to inbound ping IQ replies by telling the client's listener that a ping result arrived.
 * The client can be given at construction or later through setClientListener; until then packets
 * are ignored.
 */
package com.lanvato.underwear.protocol.xmpp.processer;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.lanvato.underwear.protocol.xmpp.packet.IqPingPacket;

/**
 * 客户端扩展IQ协议的包处理类
 * 
 */
public class IqPingPacketProcesser extends IqPacketProcesser {
	private IMXmppClient client = null;

	public IqPingPacketProcesser(Class<?> classz, IMXmppClient client) {
		super(classz);
		this.client = client;
	}

	public IqPingPacketProcesser(Class<?> classz) {
		this(classz, null);
	}

	public void setClientListener(IMXmppClient client) {
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		// Packets of other classes are dropped without notice, and so are all packets while the
		// client or its listener is missing.
		if (this.client != null && packet instanceof IqPingPacket) {
			IMXmppClientListener listener = this.client.getClientListener();
			if (listener != null) {
				IqPingPacket iqPingPack = (IqPingPacket) packet;
				if ("result".equals(iqPingPack.getType())) {
					listener.onPing();
				} else if ("error".equals(iqPingPack.getType())) {
				}
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xml) throws XmppException {
		// Pings carry no child content, so the packet is returned unparsed.
		return packet;
	}

}
