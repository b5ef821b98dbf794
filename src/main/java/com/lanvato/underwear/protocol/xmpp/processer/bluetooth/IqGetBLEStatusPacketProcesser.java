/*
 * Collects a user's bound underwear devices and a peer JID from BLE-status IQs and reports them to
 * the client's Bluetooth module listener. parseQueryChildElement turns each device element into an
 * Underwear in devList, reads otherjid and the error code into a TypeResultData, and stores that
 * data on the packet. processPacket reads the data back and calls onGetBleStatus, setting the
 * success flag from the IQ type.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqGetBLEStatusPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqGetBLEStatusPacket.TypeResultData;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.ArrayList;

public class IqGetBLEStatusPacketProcesser extends IqPacketProcesser {

	private IMXmppClient client = null;

	public IqGetBLEStatusPacketProcesser(Class<?> packetClass,IMXmppClient client){
	   	super(packetClass);
   	 	this.client = client;
	}
	
	/**
	 * Delegates with a null client, so packets are parsed but processPacket never dispatches them.
	 */
	public IqGetBLEStatusPacketProcesser(Class<?> packetClass) {
		this(packetClass, null);
	}
	

	@Override
	public void processPacket(IPacket packet) {
		if( client == null || ! (packet instanceof IqGetBLEStatusPacket)) {
			return;
		}
    	IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
    	if( listener == null) {
    		return;
    	}
    	
    	IqGetBLEStatusPacket iqPacket = (IqGetBLEStatusPacket)packet;
    	// The data is fetched before the type check because both branches pass jid and devList. A
    	// result packet always reports code 0, whatever errCode holds.
    	TypeResultData data = iqPacket.getData4Result();
    	if("result".equals(iqPacket.getType())) {
    		listener.onGetBleStatus(true, data.jid,data.devList,0);
    	}else if("error".equals(iqPacket.getType())){
    		listener.onGetBleStatus(false, data.jid,data.devList,data.errCode);
    	}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml) throws XmppException {
		TypeResultData typeData = new TypeResultData();
		// devList starts empty and jid null, so a query with no device or error elements reports
		// an empty list and no JID.
		typeData.devList = new ArrayList<Underwear>();
		typeData.jid = null;
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xml);
			reader.skipToNextStartTag();
			while (true) {
				int type = reader.getType();
				String name = reader.getName();

				if (type == XmlPullParser.START_TAG) {

					if ("device".equals(name)) {
						Underwear under = new Underwear();
						// The type comes from the type attribute and the name from the element's
						// text. Every device element adds one entry, repeats included.
						under.setType(UnderwearType.parseFrom(reader.getAttribute("type")));
						
						String jidStr = reader.getAttribute("otherjid");
						if (!TextUtils.isEmpty(jidStr)) {
							// otherjid may appear on any device element or on the error element,
							// and each non-empty value overwrites jid, so the last one wins:
							// devices carrying otherjid a and then b leave jid as b.
							typeData.jid = Jid.parseJID(jidStr);
						}
						under.setName(reader.parseText());
						typeData.devList.add(under);
					} else if ("error".equals(name)) {
						String jidStr = reader.getAttribute("otherjid");
						if (!TextUtils.isEmpty(jidStr)) {
							typeData.jid = Jid.parseJID(jidStr);
						}
						// -1 is the fallback value passed to parseInt for the code attribute.
						typeData.errCode = NumericUtils.parseInt(reader.getAttribute("code"),-1);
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

		((IqGetBLEStatusPacket) iqPacket).setData(typeData);

		return iqPacket;
	}

}
