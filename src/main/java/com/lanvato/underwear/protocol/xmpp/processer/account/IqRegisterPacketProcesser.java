/*
 * Turns registration IQ replies into a callback on the client's listener. A result passes success
 * with code 0, and an error passes failure with the packet's error code. The client may be given
 * at construction or set later via setClientListener; until then replies are dropped.
 */
package com.lanvato.underwear.protocol.xmpp.processer.account;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.lanvato.underwear.protocol.xmpp.packet.account.IqRegisterPacket;

/**
 * 客户端扩展IQ认证协议的包处理类
 * 
 */
public class IqRegisterPacketProcesser extends IqPacketProcesser {
	private IMXmppClient client = null;

	public IqRegisterPacketProcesser(Class<?> classz, IMXmppClient client) {
		super(classz);
		this.client = client;
	}

	public IqRegisterPacketProcesser(Class<?> classz) {
		this(classz, null);
	}

	public void setClientListener(IMXmppClient client) {
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (this.client != null && packet instanceof IqRegisterPacket) {
			IMXmppClientListener listener = this.client.getClientListener();
			if (listener != null) {
				IqRegisterPacket iqRegPack = (IqRegisterPacket) packet;
				if ("result".equals(iqRegPack.getType())) {
					listener.onRegisterResult(true, 0);
				} else if ("error".equals(iqRegPack.getType())) {
					// getError is dereferenced here, so an error packet must already carry its
					// parsed error by the time it arrives.
					listener.onRegisterResult(false, iqRegPack.getError().getCode());
				}
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xml) throws XmppException {
		// No child content is read from the reply.
		return packet;
	}

}
