/*
 * Reports the outcome of a massage-end IQ to the client's bluetooth listener. No payload is
 * parsed: parseQueryChildElement returns the packet untouched, and processPacket relies only on
 * the IQ type and, for errors, the error code.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqMassageEndPacket;

public class IqMassageEndPacketProcesser extends IqPacketProcesser {

	/**
	 * Left null by the one-argument constructor, which turns processPacket into a no-op.
	 */
	private IMXmppClient client = null;
	
	public IqMassageEndPacketProcesser(final Class<?> clazz) {
		super(clazz);
	}
	
	public IqMassageEndPacketProcesser(final Class<?> clazz, final IMXmppClient client) {
		super(clazz);
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (client == null || !(packet instanceof IqMassageEndPacket)) {
			return;
		}
		IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
		if (listener != null) {

			IqMassageEndPacket iqMassageEndPacket = (IqMassageEndPacket) packet;
			if ("result".equals(iqMassageEndPacket.getType())) {
				listener.onSendMassageEndResult(true, 0);
			} else if ("set".equals(iqMassageEndPacket.getType())) {
				// A "set" packet is reported exactly like a "result": success with code 0.
				listener.onSendMassageEndResult(true, 0);
			} else if ("error".equals(iqMassageEndPacket.getType())) {
				
				// Only this branch reports false, passing the code from the packet's error
				// element.
				listener.onSendMassageEndResult(false, iqMassageEndPacket.getError().getCode());
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String query)
			throws XmppException {
		return packet;
	}
}
