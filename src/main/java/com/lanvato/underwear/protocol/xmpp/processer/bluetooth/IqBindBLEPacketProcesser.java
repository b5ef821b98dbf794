/*
 * Reports the server's answer to a Bluetooth device bind request. parseQueryChildElement only
 * advances through the query XML to its closing tag. It attaches a newly created TypeResultData
 * with nothing filled in, because no child element is read. processPacket maps a result IQ to
 * success with code 0 and an error IQ to failure with the error element's code. Both go through
 * the client's Bluetooth module listener; other IQ types are ignored.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBindBLEPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqBindBLEPacketProcesser extends IqPacketProcesser {
	
	/**
	 * Left null by the one-argument constructor, which turns processPacket into a no-op.
	 */
	private IMXmppClient client = null;

	public IqBindBLEPacketProcesser(Class<?> clazz) {
		super(clazz);
	}
	
	public IqBindBLEPacketProcesser(Class<?> clazz,IMXmppClient pClient) {
		super(clazz);
		client=pClient;
	}

	@Override
	public void processPacket(IPacket packet) {
		if(client==null)
		{
			return;
		}
		if(packet instanceof IqBindBLEPacket)
		{
			IMXmppBluetoothModuleListener listener=client.getBluetoothModuleListener();
			if(listener==null)
			{
				return;
			}
			IqBindBLEPacket iqPacket = (IqBindBLEPacket)packet;
			if ("result".equals(iqPacket.getType())) {
				listener.onBindBleDevice(true, 0);
			}
			else if ("error".equals(iqPacket.getType())) {
				listener.onBindBleDevice(false,iqPacket.getError().getCode());
				
			}
		}
		
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xmlContent) throws XmppException {
		IqBindBLEPacket.TypeResultData data=new IqBindBLEPacket.TypeResultData();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xmlContent);
			reader.skipToNextStartTag();
			int type;
			while (true) {
				type = reader.getType();
				String name = reader.getName();
				
				// Start tags are deliberately skipped. The loop only moves the reader to the
				// closing query tag so that parsing ends at the right place.
				if (type == XmlPullParser.START_TAG) {
					
				} else if (type == XmlPullParser.END_TAG) {
					if("query".equals(name)){
						break;
					}
				}
				reader.next();
			}
		}
		catch (IOException ex) {
			// I/O failures are wrapped in XmppException, and the finally block closes the reader
			// on both paths.
			throw new XmppException(ex);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		((IqBindBLEPacket)packet).setData(data);
		return packet;
	}


	
}
