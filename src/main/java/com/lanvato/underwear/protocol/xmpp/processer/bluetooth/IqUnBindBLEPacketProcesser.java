/*
 * Reports the outcome of a device unbind IQ to the client's bluetooth listener: "result" means
 * success with code 0, "error" means failure with the packet's error code. parseQueryChildElement
 * walks the query to its closing tag without extracting any field and attaches an empty
 * TypeResultData, so the listener gets no payload.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqUnBindBLEPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

/**
 * @类说明 机器解绑解析器
 */
public class IqUnBindBLEPacketProcesser extends IqPacketProcesser {

	/**
	 * Left null by the one-argument constructor, which makes processPacket a no-op.
	 */
	private IMXmppClient client = null;
	
	public IqUnBindBLEPacketProcesser(final Class<?> clazz) {
		super(clazz);
	}
	
	public IqUnBindBLEPacketProcesser(final Class<?> clazz, final IMXmppClient client) {
		super(clazz);
		this.client = client;
	}
	
	@Override
	public void processPacket(IPacket packet) {
		if (client == null || !(packet instanceof IqUnBindBLEPacket)) {
			return;
		}
		IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
		if (listener != null) {

			IqUnBindBLEPacket iqUnBindBLEPacket = (IqUnBindBLEPacket) packet;
			// Other IQ types, such as "set", match neither branch and reach the listener not at
			// all.
			if ("result".equals(iqUnBindBLEPacket.getType())) {

				listener.onUnBindBleDevice(true, 0);
			} else if ("error".equals(iqUnBindBLEPacket.getType())) {

				listener.onUnBindBleDevice(false, iqUnBindBLEPacket.getError().getCode());
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String query)
			throws XmppException {
		// Created with no fields set; nothing in the loop below writes to it.
		IqUnBindBLEPacket.TypeResultData resultData = new IqUnBindBLEPacket.TypeResultData();
		XmlStreamReader reader = null;
		try {
			
			reader = new XmlStreamReader(query);
			reader.skipToNextStartTag();
			// Advances node by node until the end tag named query; tags with other names, opening
			// or closing, are passed over.
			while (true) {
				final int type = reader.getType();
				final String name = reader.getName();
				if (type == XmlPullParser.START_TAG) {

				} else if (type == XmlPullParser.END_TAG) {
					if ("query".equals(name)) {
						break;
					}
				}
				reader.next();
			}
		} catch (IOException e) {
			// Read errors are rethrown as XmppException, and finally closes the reader either way.
			throw new XmppException(e);
		} finally {

			if (reader != null) {

				reader.close();
			}
		}
		((IqUnBindBLEPacket) packet).setData(resultData);
		return packet;
	}
}
