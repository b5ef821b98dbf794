/*
 * Relays Bluetooth status notices pushed as set IQs. parseQueryChildElement reads the dev and type
 * attributes of status elements into a TypeSetData and attaches it with setData. processPacket
 * reads it back via getData4Set and can fire two callbacks from one packet: first onBle2Connection
 * with the device name, then onBleConnectionStatus. Error IQs are accepted but produce no
 * callback. A missing client or listener stops processing.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBleInformPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqBleInformPacketProcesser extends IqPacketProcesser {
	
	/**
	 * Null with the one-argument constructor, so processPacket returns at once in that case.
	 */
	private IMXmppClient client = null;
	public IqBleInformPacketProcesser(Class<?> clazz) {
		super(clazz);
	}
	
	public IqBleInformPacketProcesser(Class<?> clazz,IMXmppClient pClient) {
		super(clazz);
		client=pClient;
	}

	@Override
	public void processPacket(IPacket packet) {
		if(client==null)
		{
			return;
		}
		if(packet instanceof IqBleInformPacket)
		{
			IMXmppBluetoothModuleListener listener=client.getBluetoothModuleListener();
			if(listener==null)
			{
				return;
			}
			IqBleInformPacket iqPacket = (IqBleInformPacket)packet;
			if ("set".equals(iqPacket.getType())) {
				IqBleInformPacket.TypeSetData data=iqPacket.getData4Set();
				// Each callback fires only when its field was filled. A packet with only a type
				// attribute reports the status without a device name, and the reverse also holds.
				if(!TextUtils.isEmpty(data.devName))
				{
					listener.onBle2Connection(data.devName);
				}
				if(!TextUtils.isEmpty(data.open)){
					// Only the exact value "on" reports true. Any other nonempty type reports
					// false, and an empty one reports nothing.
					if(data.open.equals("on"))
					{
						listener.onBleConnectionStatus(true);
					}
					else
					{
						listener.onBleConnectionStatus(false);
					}
				}
			}
			else if ("error".equals(iqPacket.getType())) {
				
				
			}
		}
		
	}
	


	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xmlContent) throws XmppException {
		IqBleInformPacket.TypeSetData data=new IqBleInformPacket.TypeSetData();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xmlContent);
			reader.skipToNextStartTag();
			int type;
			while (true) {
				type = reader.getType();
				String name = reader.getName();
				
				if (type == XmlPullParser.START_TAG) {
					if("status".equals(name)){
						String devName = reader.getAttribute("dev");
						String open = reader.getAttribute("type");
						// Empty or absent attributes are not copied. With several status elements,
						// a later one lacking dev keeps the earlier device name instead of
						// clearing it.
						if(!TextUtils.isEmpty(devName))
						{
							data.devName=devName;
						}
						if(!TextUtils.isEmpty(open)){
							data.open=open;
						}
						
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
			// I/O failures surface as XmppException, and the finally block closes the reader on
			// both paths.
			throw new XmppException(ex);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		((IqBleInformPacket)packet).setData(data);
		return packet;
	}

	
	

	
}
