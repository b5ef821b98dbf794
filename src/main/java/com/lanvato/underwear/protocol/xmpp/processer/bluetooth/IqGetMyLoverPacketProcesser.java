/*
 * Turns a "get my lover" IQ reply into a User and hands it to the client's bluetooth listener.
 * parseQueryChildElement reads the query XML and stores a TypeResultData on the packet.
 * processPacket later reads that data back and, for a "result" packet, reports the user. A
 * processor built without a client still parses but never dispatches.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqGetMyLoverPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqGetMyLoverPacketProcesser extends IqPacketProcesser {

	/**
	 * Source of the listener. It stays null with the one-argument constructor, which makes
	 * processPacket return at once.
	 */
	private IMXmppClient client = null;

	public IqGetMyLoverPacketProcesser(final Class<?> clazz) {
		super(clazz);
	}

	public IqGetMyLoverPacketProcesser(final Class<?> clazz, final IMXmppClient client) {
		super(clazz);
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (client == null || !(packet instanceof IqGetMyLoverPacket)) {
			return;
		}
		IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
		if (listener != null) {

			IqGetMyLoverPacket iqGetMyLoverPacket = (IqGetMyLoverPacket) packet;
			IqGetMyLoverPacket.TypeResultData resultData = iqGetMyLoverPacket
					.getData4Result();
			// resultData.user can be null here when the reply carried a success or error element.
			if ("result".equals(iqGetMyLoverPacket.getType())) {
				listener.onGetMyLoverResult(resultData.user);
			} else if ("error".equals(iqGetMyLoverPacket.getType())) {
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String query)
			throws XmppException {
		// user begins as an empty User, so a query with no jid, success or error child still
		// yields a non-null user without a jid.
		IqGetMyLoverPacket.TypeResultData resultData = new IqGetMyLoverPacket.TypeResultData();
		User user = new User();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(query);
			reader.skipToNextStartTag();

			while (true) {
				int type = reader.getType();
				String name = reader.getName();
				if (type == XmlPullParser.START_TAG) {
					// a success or error element means there is no lover to report
					if ("success".equals(name)) {
						user = null;
						// Breaking here skips the rest of the query, so a jid after the success
						// element is never read. A jid read before it is dropped along with the
						// user.
						break;
					} else if ("error".equals(name)) {
						user = null;
						break;
					} else if ("jid".equals(name)) {
						user.setJid(Jid.parseJID(reader.parseText()));
					}
				} else if (type == XmlPullParser.END_TAG) {
					if ("query".equals(name)) {
						break;
					}
				}
				reader.next();
			}
		} catch (IOException e) {
			// Read failures surface as XmppException, and the finally block still closes the
			// reader.
			throw new XmppException(e);
		} finally {

			if (reader != null) {

				reader.close();
			}
		}
		resultData.user = user;
		((IqGetMyLoverPacket) packet).setData(resultData);
		return packet;
	}
}
