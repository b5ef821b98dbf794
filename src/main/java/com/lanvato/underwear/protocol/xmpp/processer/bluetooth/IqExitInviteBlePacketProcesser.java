/*
 * Passes exit-game notices from IQ packets to the client's Bluetooth module listener.
 * parseQueryChildElement fills a TypeSetData with a User built from the jid and nick child
 * elements and stores it on the packet. processPacket then hands that user to onExitGameMassage
 * for set packets, and null for error packets.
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
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqExitInviteBlePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqExitInviteBlePacket.TypeSetData;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqExitInviteBlePacketProcesser extends IqPacketProcesser {

	private IMXmppClient client = null;

	public IqExitInviteBlePacketProcesser(Class<?> packetClass) {
		super(packetClass);
	}
	
	public IqExitInviteBlePacketProcesser(Class<?> packetClass,IMXmppClient client){
	   	super(packetClass);
   	 	this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		// Returns silently without a client, for any other packet class, or when no Bluetooth
		// listener is registered.
		if( client == null || ! (packet instanceof IqExitInviteBlePacket)) {
			return;
		}
    	IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
    	if( listener == null) {
    		return;
    	}
    	IqExitInviteBlePacket iqPacket = (IqExitInviteBlePacket)packet;
    	if("set".equals(iqPacket.getType())) {
    		TypeSetData data=iqPacket.getData4Set();
    		listener.onExitGameMassage(data.user);
    	}else if("error".equals(iqPacket.getType())){
    		// An error IQ is reported as a null user, so the listener receives null here.
    		listener.onExitGameMassage(null);
    	}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml) throws XmppException {
		// The User is attached before parsing, so a query with no jid or nick element still yields
		// a non-null user holding only what its constructor set.
		TypeSetData typeData=new TypeSetData();
    	User user = new User();
    	typeData.user = user;
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xml);
			reader.skipToNextStartTag();
			while (true) {
				int type = reader.getType();
				String name = reader.getName();

				if (type == XmlPullParser.START_TAG) {
					// Unlike the status-based parsers, the JID here is the text content of a jid
					// element, not an attribute.
					if ("jid".equals(name)) {
						user.setJid(Jid.parseJID(reader.parseText()));
					} else if ("nick".equals(name)) {
						user.setNick(reader.parseText());
					} 
				} else if (type == XmlPullParser.END_TAG && "query".equals(name)) {
					break;
				}
				reader.next();
			}
		} catch (IOException e) {
			throw new XmppException(e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		
		((IqExitInviteBlePacket) iqPacket).setData(typeData);

		return iqPacket;
	}

}
