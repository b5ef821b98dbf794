/*
 * Turns break-up-lover IQ packets into calls on the client's Bluetooth module listener.
 * parseQueryChildElement uses the IQ type to pick a set parser or a result parser. Either parser
 * walks the query XML into a TypeSetData or TypeResultData holding a User and stores it on the
 * packet. processPacket reads that stored data back, so it depends on parsing having run first,
 * and then picks the callback from the status type and error code. A processor built without a
 * client still parses packets but never dispatches them.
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
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBreakUpLoverPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBreakUpLoverPacket.TypeResultData;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBreakUpLoverPacket.TypeSetData;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqBreakUpLoverPacketProcesser extends IqPacketProcesser {

	/**
	 * Stays null when the one-argument constructor is used, and then processPacket returns at
	 * once.
	 */
	private IMXmppClient client = null;

	public IqBreakUpLoverPacketProcesser(Class<?> packetClass) {
		super(packetClass);
	}
	
	public IqBreakUpLoverPacketProcesser(Class<?> packetClass,IMXmppClient client){
	   	super(packetClass);
   	 	this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if( client == null || ! (packet instanceof IqBreakUpLoverPacket)) {
			return;
		}
    	IMXmppBluetoothModuleListener listener = client.getBluetoothModuleListener();
    	if( listener == null) {
    		return;
    	}
    	IqBreakUpLoverPacket iqPacket = (IqBreakUpLoverPacket)packet;
    	if("set".equals(iqPacket.getType())) {
    		TypeSetData data = iqPacket.getData4Set();
    		// no status type and no error code: an incoming break-up request
    		if(TextUtils.isEmpty(data.type)&& data.errCode == 0){
    			listener.onReceivedBreakUploverRequest(data.user);
    		}else if(!TextUtils.isEmpty(data.type)&& data.type.equals("cancel")){
    			listener.onBreakUploverResult(data.user, 0);
    		}else {
    			listener.onBreakUploverResult(data.user, data.errCode);
    		}
    	}else if("result".equals(iqPacket.getType())){
    		TypeResultData data = iqPacket.getData4Result();
    		// Only errCode 0 counts as the online-status reply. A success element sets errCode to
    		// its code, such as 200, which is nonzero and so is routed to onBreakUploverResult
    		// instead.
    		if( data.errCode == 0){
    			listener.onBreakUpLoverOnlineStatus(data.online, data.user);
    		}else {
    			listener.onBreakUploverResult(data.user, data.errCode);
    		}
    	}else if("error".equals(iqPacket.getType())){
    	}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml) throws XmppException {
    	// Only result and set IQs are parsed; any other type, error included, yields null.
    	if(iqPacket.getType().equals("result")){
    		return parseQueryChildElement2Result(iqPacket, xml);
    	}else if(iqPacket.getType().equals("set")){
    		return parseQueryChildElement2Set(iqPacket, xml);
    	}
		
		return null;
	}
	
	/**
	 * The parser reads no JID from the set XML, so the user's JID is taken from the packet sender.
	 */
	private IqPacket parseQueryChildElement2Set(IqPacket iqPacket, String xml) throws XmppException{
	    	TypeSetData typeData = new TypeSetData();
	    	User user = new User();
	    	user.setJid(iqPacket.getFrom());
			XmlStreamReader reader = null;
			try {
				reader = new XmlStreamReader(xml);
				reader.skipToNextStartTag();
				while (true) {
					int type = reader.getType();
					String name = reader.getName();

					if (type == XmlPullParser.START_TAG) {
						// status is tested with its own if, outside the chain below, so its type
						// attribute is kept and the chain then finds no match for that element.
						if ("status".equals(name)) {
							typeData.type = reader.getAttribute("type");
						}
						if ("nick".equals(name)) {
							user.setNick(reader.parseText());
						} else if ("success".equals(name)) {
							// A later success or error element overwrites an earlier one, so the
							// last such element in the query decides errCode. 200 and 400 are the
							// fallback values passed to parseInt.
							typeData.errCode = NumericUtils.parseInt(reader.getAttribute("code"), 200);
						}else if ("error".equals(name)) {
							typeData.errCode = NumericUtils.parseInt(reader.getAttribute("code"), 400);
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
			// The cast assumes this processor is registered for IqBreakUpLoverPacket; the same
			// packet object is returned with its data attached.
			typeData.user = user;
			((IqBreakUpLoverPacket) iqPacket).setData(typeData);

			return iqPacket;
	}
	
	private IqPacket parseQueryChildElement2Result(IqPacket iqPacket, String xml) throws XmppException{
    	TypeResultData typeData = new TypeResultData();
    	User user = new User();
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xml);
			reader.skipToNextStartTag();
			while (true) {
				int type = reader.getType();
				String name = reader.getName();

				if (type == XmlPullParser.START_TAG) {
					if ("status".equals(name)) {
						// online is true only for the exact type value online, so any other or
						// missing type gives false. Here the JID comes from the status element's
						// jid attribute, not from the packet sender as in the set parser.
						typeData.online = "online".equals(reader.getAttribute("type"));
						user.setJid(Jid.parseJID(reader.getAttribute("jid")));
					}
					if ("nick".equals(name)) {
						user.setNick(reader.parseText());
					} else if ("success".equals(name)) {
						typeData.errCode = NumericUtils.parseInt(reader.getAttribute("code"), 200);
					}else if ("error".equals(name)) {
						typeData.errCode = NumericUtils.parseInt(reader.getAttribute("code"), 400);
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
		typeData.user = user;
		((IqBreakUpLoverPacket) iqPacket).setData(typeData);

		return iqPacket;
	}

}
