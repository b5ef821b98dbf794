/*
 * Turns a reject-invite IQ into an invite result for the client's bluetooth listener, always
 * reporting that the invite was not accepted. The query content is not parsed, so processPacket
 * works from the IQ type and error code only.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqRejectInviteBlePacket;

public class IqRejectInviteBlePacketProcesser extends IqPacketProcesser {

	/**
	 * Null with the one-argument constructor, so processPacket returns without dispatching.
	 */
	private IMXmppClient client = null;
	
	public IqRejectInviteBlePacketProcesser(final Class<?> clazz) {
		super(clazz);
	}

	public IqRejectInviteBlePacketProcesser(final Class<?> clazz, final IMXmppClient client) {
		super(clazz);
		this.client = client;
	}
	
	@Override
	public void processPacket(IPacket packet) {
		if (client == null || !(packet instanceof IqRejectInviteBlePacket)) {
			return;
		}
		IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
		if (listener != null) {

			IqRejectInviteBlePacket iqRejectInviteBlePacket = (IqRejectInviteBlePacket) packet;
			if ("set".equals(iqRejectInviteBlePacket.getType())) {
				// A rejection has no user, so null is passed with code 0. A "result" packet
				// matches neither branch and reports nothing.
				listener.onInviteResult(false, null, 0);
			} else if ("error".equals(iqRejectInviteBlePacket.getType())) {

				listener.onInviteResult(false, null, iqRejectInviteBlePacket.getError().getCode());
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String query)
			throws XmppException {
		return packet;
	}
}
