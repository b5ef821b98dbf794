/*
 * Handles the resource-binding IQ reply. parseQueryChildElement pulls the bound jid out of the
 * bind element and stores it on the packet. processPacket then reports to the client listener
 * either success with that jid, or failure with the server's error code.
 */
package com.lanvato.underwear.protocol.xmpp.processer;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.lanvato.underwear.protocol.xmpp.packet.IqbindPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

/**
 * 客户端扩展IQ协议的包处理类
 * 
 */
public class IqbindPacketProcesser extends IqPacketProcesser {
	private IMXmppClient client = null;

	public IqbindPacketProcesser(Class<?> classz, IMXmppClient client) {
		super(classz);
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (this.client != null && packet instanceof IqbindPacket) {
			IMXmppClientListener listener = this.client.getClientListener();
			if (listener != null) {
				IqbindPacket iqBindPack = (IqbindPacket) packet;
				if ("result".equals(iqBindPack.getType())) {
					// A result reports the jid stored during parsing, together with a code of 0.
					listener.onBindResult(true, iqBindPack.getData4Result().jid, 0);
				} else if ("error".equals(iqBindPack.getType())) {
					listener.onBindResult(false, null, iqBindPack.getError().getCode());
				}
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xml) throws XmppException {
		XmlStreamReader reader = null;
		try {
			final IqbindPacket.TypeResultData result = new IqbindPacket.TypeResultData();
			reader = new XmlStreamReader(xml);
			// The reader starts on the first start tag and walks events until the closing bind
			// tag. Every jid start tag overwrites the result, so the last jid seen wins.
			reader.skipToNextStartTag();
			do {
				int eventType = reader.getType();
				String tag = reader.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if ("jid".equals(tag)) {
						result.jid = Jid.parseJID(reader.parseText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("bind".equals(tag)) {
						break;
					}
				}
				reader.next();
			} while (true);
			((IqbindPacket) packet).setData(result);
		} catch (IOException e) {
			// Read failures surface as XmppException; the finally block closes the reader either
			// way.
			throw new XmppException(e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return packet;
	}

}
