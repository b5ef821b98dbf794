/*
 * Handles cancel-invite IQs by telling the client's Bluetooth module listener who cancelled.
 * Parsing reads no content: it steps through the query XML to its closing tag and attaches an
 * empty TypeSetData. processPacket uses only the packet's sender.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqCancelInviteBlePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqCancelInviteBlePacket.TypeSetData;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqCancelInviteBlePacketProcesser extends IqPacketProcesser {

	/**
	 * Null when built with the one-argument constructor, which leaves processPacket with nothing
	 * to call.
	 */
	private IMXmppClient client = null;

	public IqCancelInviteBlePacketProcesser(Class<?> packetClass) {
		super(packetClass);
	}
	
	public IqCancelInviteBlePacketProcesser(Class<?> packetClass,IMXmppClient client){
	   	super(packetClass);
   	 	this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		// Nothing happens without a client, for any other packet class, or when the client has no
		// Bluetooth listener set.
		if( client == null || ! (packet instanceof IqCancelInviteBlePacket)) {
			return;
		}
    	IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
    	if( listener == null) {
    		return;
    	}
    	IqCancelInviteBlePacket iqPacket = (IqCancelInviteBlePacket)packet;
    	// Only set packets trigger the callback; result and error packets are dropped.
    	if("set".equals(iqPacket.getType())) {
    		listener.onCancleInvite(iqPacket.getFrom());
    	}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml) throws XmppException {
    	TypeSetData typeData=new TypeSetData();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xml);
			reader.skipToNextStartTag();
			while (true) {
				int type = reader.getType();
				String name = reader.getName();

				// Start tags are consumed without being read; the loop only advances the reader to
				// the end of query.
				if (type == XmlPullParser.START_TAG) {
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
		((IqCancelInviteBlePacket) iqPacket).setData(typeData);

		return iqPacket;
	}

}
