/*
 * Parses a bluetooth invite IQ into a TypeData holding the peer user, an online flag and a network
 * string, then routes it to the client's bluetooth listener by IQ type. A "set" packet is reported
 * as an incoming invite with the user and network. A "result" packet is reported as the peer's
 * online status with the user. parseQueryChildElement must have stored the data on the packet
 * before processPacket reads it.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqInviteBlePacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqInviteBlePacketProcesser extends IqPacketProcesser {
	
	/**
	 * Null with the one-argument constructor, in which case processPacket does nothing.
	 */
	private IMXmppClient client = null;

	public IqInviteBlePacketProcesser(final Class<?> clazz) {
		super(clazz);
	}
	
	public IqInviteBlePacketProcesser(final Class<?> clazz, final IMXmppClient client) {
		super(clazz);
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (client == null || !(packet instanceof IqInviteBlePacket)) {
			return;
		}
		IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
		if (listener != null) {

			IqInviteBlePacket iqInviteBlePacket = (IqInviteBlePacket) packet;
			IqInviteBlePacket.TypeData data = iqInviteBlePacket.getData();
			if ("set".equals(iqInviteBlePacket.getType())) {
				listener.onReceivedInvite(data.user, data.network);
			} else if ("result".equals(iqInviteBlePacket.getType())) {
				// Only the online flag and user are passed for a result; any network_from value
				// parsed into data is not used on this path.
				listener.onLineResult(data.online, data.user);
			} else if ("error".equals(iqInviteBlePacket.getType())) {
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String query)
			throws XmppException {
		IqInviteBlePacket.TypeData data = new IqInviteBlePacket.TypeData();
		// data.user is always created, so listeners get a User even when no jid, nick or dev
		// element appears; fields not seen stay unset.
		data.user = new User();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(query);
			reader.skipToNextStartTag();
			while (true) {
				final int type = reader.getType();
				final String name = reader.getName();
				if (type == XmlPullParser.START_TAG) {
					// The status element supplies both the online flag, true only when its type
					// attribute is exactly "online", and the jid attribute. Elements are applied
					// in document order, so a later jid element overwrites that jid.
					if ("status".equals(name)) {
						data.online = "online".equals(reader.getAttribute("type"));
						data.user.setJid(Jid.parseJID(reader.getAttribute("jid")));
					} else if ("jid".equals(name)) {
						data.user.setJid(Jid.parseJID(reader.parseText()));
					} else if ("nick".equals(name)) {
						data.user.setNick(reader.parseText());
					} else if ("dev".equals(name)) {
						data.user.setUnderType(Underwear.UnderwearType.parseFrom(reader.parseText()));
					} else if ("network_from".equals(name)) {
						
						data.network = reader.parseText();
					}
				} else if (type == XmlPullParser.END_TAG) {
					if ("query".equals(name)) {
						break;
					}
				}
				reader.next();
			}
		} catch (IOException e) {
			// IOException becomes XmppException, and finally closes the reader on both paths.
			throw new XmppException(e);
		} finally {

			if (reader != null) {

				reader.close();
			}
		}
		((IqInviteBlePacket) packet).setData(data);
		return packet;
	}

}
