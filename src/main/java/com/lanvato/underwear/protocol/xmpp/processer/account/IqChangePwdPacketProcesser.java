/*
 * Turns password-change IQ replies into a boolean callback on the client's listener: true for a
 * result packet, false for an error. The client can be supplied at construction or later via
 * setClientListener. No callback fires while the client or its listener is null.
 */
package com.lanvato.underwear.protocol.xmpp.processer.account;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.lanvato.underwear.protocol.xmpp.packet.account.IqChangePwdPacket;

/**
 * 客户端扩展IQ协议的包处理类
 * 
 */
public class IqChangePwdPacketProcesser extends IqPacketProcesser {
	private IMXmppClient client = null;

	public IqChangePwdPacketProcesser(Class<?> classz, IMXmppClient client) {
		super(classz);
		this.client = client;
	}

	public IqChangePwdPacketProcesser(Class<?> classz) {
		this(classz, null);
	}

	public void setClientListener(IMXmppClient client) {
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (this.client != null && packet instanceof IqChangePwdPacket) {
			IMXmppClientListener listener = this.client.getClientListener();
			if (listener != null) {
				IqChangePwdPacket iqRegPack = (IqChangePwdPacket) packet;
				if ("result".equals(iqRegPack.getType())) {
					listener.onChangePwdResult(true);
				} else if ("error".equals(iqRegPack.getType())) {
					// Only the failure flag is passed on; the packet's error code is not
					// forwarded.
					listener.onChangePwdResult(false);
				}
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xml) throws XmppException {
		// The reply body is not parsed; the packet is returned as it is.
		return packet;
	}

}
