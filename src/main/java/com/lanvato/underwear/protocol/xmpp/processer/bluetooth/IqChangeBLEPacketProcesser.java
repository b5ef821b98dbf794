/*
 * Reports the outcome of a change-bound-BLE-device request to the client's Bluetooth module
 * listener. Parsing only steps the reader past the query element and attaches an empty
 * TypeResultData. The outcome therefore comes only from the IQ type and, for errors, from the
 * packet's own error element.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqChangeBLEPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqChangeBLEPacket.TypeResultData;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqChangeBLEPacketProcesser extends IqPacketProcesser {

	/**
	 * Null when built with the one-argument constructor, in which case processPacket returns at
	 * once.
	 */
	private IMXmppClient client = null;

	public IqChangeBLEPacketProcesser(Class<?> packetClass) {
		super(packetClass);
	}
	
	public IqChangeBLEPacketProcesser(Class<?> packetClass,IMXmppClient client){
	   	super(packetClass);
   	 	this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if( client == null || ! (packet instanceof IqChangeBLEPacket)) {
			return;
		}
    	IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
    	if( listener == null) {
    		return;
    	}
    	IqChangeBLEPacket iqPacket = (IqChangeBLEPacket)packet;
    	// result means success with code 0. error passes the code from the packet-level error, not
    	// from anything inside the query. Other types, such as set or get, produce no callback.
    	if("result".equals(iqPacket.getType())){
    		listener.onChangeBindBleDevice(true,0);
    	}else if("error".equals(iqPacket.getType())){
    		listener.onChangeBindBleDevice(false,iqPacket.getError().getCode());
    	}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml) throws XmppException {
    	TypeResultData typeData=new TypeResultData();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xml);
			reader.skipToNextStartTag();
			while (true) {
				int type = reader.getType();
				String name = reader.getName();

				// No child elements are read; the loop only advances to the closing query tag.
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
		((IqChangeBLEPacket) iqPacket).setData(typeData);

		return iqPacket;
	}

}
