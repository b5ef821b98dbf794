/*
 * Turns an incoming IQ about an accepted Bluetooth invite into a listener callback.
 * parseQueryChildElement reads the dev element's text into a TypeSetData and attaches it with
 * setData, and processPacket reads it back through getData4Set. A set packet is reported as
 * success with the parsed underwear type, and an error packet as failure with the error code.
 * Nothing happens unless a client was given and it has a Bluetooth module listener.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqAcceptInviteBlePacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqAcceptInviteBlePacketProcesser extends IqPacketProcesser {
	
	/**
	 * Stays null with the one-argument constructor, so processPacket then returns without any
	 * callback.
	 */
	private IMXmppClient client = null;
	
	public IqAcceptInviteBlePacketProcesser(Class<?> clazz) {
		super(clazz);
	}
	
	public IqAcceptInviteBlePacketProcesser(Class<?> clazz,IMXmppClient pClient) {
		super(clazz);
		client=pClient;
	}

	@Override
	public void processPacket(IPacket packet) {
		if(client==null)
		{
			return;
		}
		if(packet instanceof IqAcceptInviteBlePacket)
		{
			IMXmppBluetoothModuleListener listener=client.getBluetoothModuleListener();
			if(listener==null)
			{
				return;
			}
			IqAcceptInviteBlePacket iqPacket = (IqAcceptInviteBlePacket)packet;
			if ("set".equals(iqPacket.getType())) {
				IqAcceptInviteBlePacket.TypeSetData data=iqPacket.getData4Set();
				// Success always carries code 0. The error branch below passes a null type and the
				// code from the packet's error element instead.
				listener.onInviteResult(true, data.underwearType, 0);
			}
			else if ("error".equals(iqPacket.getType())) {
				listener.onInviteResult(false,null,iqPacket.getError().getCode());
				
			}
		}
		
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xmlContent) throws XmppException {
		IqAcceptInviteBlePacket.TypeSetData data=new IqAcceptInviteBlePacket.TypeSetData();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xmlContent);
			reader.skipToNextStartTag();
			int type;
			// Visits every token after the first start tag until the closing query tag. Only a dev
			// start tag is read; all other elements pass through unread.
			while (true) {
				type = reader.getType();
				String name = reader.getName();
				
				if (type == XmlPullParser.START_TAG) {
					if("dev".equals(name)){
						 data.underwearType = Underwear.UnderwearType.parseFrom(reader.parseText());
					}
				} else if (type == XmlPullParser.END_TAG) {
					if("query".equals(name)){
						break;
					}
				}
				reader.next();
			}
		}
		catch (IOException ex) {
			// Reader I/O failures surface as XmppException, and the finally block closes the
			// reader on both paths.
			throw new XmppException(ex);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		((IqAcceptInviteBlePacket)packet).setData(data);
		return packet;
	}

	
}
