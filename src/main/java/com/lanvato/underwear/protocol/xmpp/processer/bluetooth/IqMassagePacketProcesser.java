/*
 * Handles massage IQs. Replies to a sent massage are reported as success or failure, and "set"
 * packets carry a remote instruction that is parsed into a NetInstruct and forwarded to the
 * client's bluetooth listener. parseQueryChildElement builds the TypeSetResultData from the
 * query's type, number, model and music elements and stores it on the packet. processPacket later
 * reads it back through getData4SetResult.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.model.bluetooth.NetInstruct;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqMassagePacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqMassagePacketProcesser extends IqPacketProcesser {

	/**
	 * Null when built with the one-argument constructor; processPacket then ignores every packet.
	 */
	private IMXmppClient client = null;
	
	public IqMassagePacketProcesser(final Class<?> clazz) {
		super(clazz);
	}
	
	public IqMassagePacketProcesser(final Class<?> clazz, final IMXmppClient client) {
		super(clazz);
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (client == null || !(packet instanceof IqMassagePacket)) {
			return;
		}
		IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
		if (listener != null) {

			IqMassagePacket iqMassagePacket = (IqMassagePacket) packet;
			if ("result".equals(iqMassagePacket.getType())) {
				// A "result" carries no instruction, so only success and code 0 are reported.
				listener.onSendMassageResult(true, 0);
			} else if ("set".equals(iqMassagePacket.getType())) {
				
				IqMassagePacket.TypeSetResultData reseultData = iqMassagePacket.getData4SetResult();
				listener.onReveivedNetInstruct(reseultData.reveivedInstruct);
			} else if ("error".equals(iqMassagePacket.getType())) {
				
				// Failures are reported as false with the code from the packet's error element.
				listener.onSendMassageResult(false, iqMassagePacket.getError().getCode());
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String query)
			throws XmppException {
		IqMassagePacket.TypeSetResultData data = new IqMassagePacket.TypeSetResultData();
		// A NetInstruct is always created, so a query with none of the known elements still yields
		// an instruction whose fields are left unset.
		data.reveivedInstruct = new NetInstruct();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(query);
			reader.skipToNextStartTag();
			while (true) {
				final int type = reader.getType();
				final String name = reader.getName();
				if (type == XmlPullParser.START_TAG) {
					// Elements may come in any order. Each is applied when its start tag is met,
					// and tags with other names are passed over. A repeated element overwrites the
					// earlier value.
					if ("type".equals(name)) {
						data.reveivedInstruct.setUnderwearType(Underwear.UnderwearType.parseFrom(reader.parseText()));
					} else if ("number".equals(name)) {
						// The strength is not in the packet: 15 for a point, 0 for point 0 (finger up),
						// as the local touch sends them. number, model and music are all read
						// through NumericUtils.parseInt with the same second argument, 1.
						int number = NumericUtils.parseInt(reader.parseText(), 1);
						data.reveivedInstruct.setInstruct(new Instruct(number, number == 0 ? 0 : 15));
					} else if ("model".equals(name)) {
						data.reveivedInstruct.setModel(NumericUtils.parseInt(reader.parseText(), 1));
					} else if ("music".equals(name)) {
						data.reveivedInstruct.setMusic(NumericUtils.parseInt(reader.parseText(), 1));
					}
				} else if (type == XmlPullParser.END_TAG) {
					if ("query".equals(name)) {
						break;
					}
				}
				reader.next();
			}
		} catch (IOException e) {
			// IOException is rethrown as XmppException, and the reader is closed in finally on
			// both paths.
			throw new XmppException(e);
		} finally {

			if (reader != null) {

				reader.close();
			}
		}
		((IqMassagePacket) packet).setData(data);
		return packet;
	}
}
