/*
 * Handles the server's reply to a delete-friend IQ in the same way as the add-friend reply. The
 * query content is scanned for a success or error element, and its code attribute becomes the
 * result code. processPacket turns an IQ of type "result" or "error" into one onFriendDelResult
 * call on the favorite-module listener.
 */
package com.lanvato.underwear.protocol.xmpp.processer.friend;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppFavoriteModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqDeleteFriendPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqDeleteFriendsPacketProcesser extends IqPacketProcesser {

	private IMXmppClient client = null;

	public IqDeleteFriendsPacketProcesser(Class<?> packetCls, IMXmppClient zclient) {
		super(packetCls);
		client = zclient;
	}

	@Override
	public void processPacket(IPacket packet) {
		// Every guard must pass before the listener is called: a client is set, the packet is an
		// IqDeleteFriendPacket, and a listener is registered.
		if( client != null ){
			if( packet instanceof IqDeleteFriendPacket ){
				IMXmppFavoriteModuleListener listener = client.getFavoriteModuleListener();
				if( listener != null ){
					IqDeleteFriendPacket smsPacket = (IqDeleteFriendPacket) packet;
					IqDeleteFriendPacket.TypeResultData resData = smsPacket.getData4Result();
					if("result".equals(smsPacket.getType()) ) {
					    // Success means a "result" IQ whose parsed code is exactly 200. Any other
					    // parsed code is passed on with false.
					    if( resData.errCode == 200 ){
                            listener.onFriendDelResult( true, resData.errCode );
                        }else {
                            listener.onFriendDelResult( false, resData.errCode );
                        }
					} else if("error".equals(smsPacket.getType()) ) {
						listener.onFriendDelResult( false, smsPacket.getError().getCode() );
					}
				}
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String elementContent)throws XmppException {
		IqDeleteFriendPacket.TypeResultData data = new IqDeleteFriendPacket.TypeResultData();
		
		XmlStreamReader parser = null;
		try {
			parser = new XmlStreamReader(elementContent);
			parser.skipToNextStartTag();
			do {
			    int type = parser.getType();
                String tagName = parser.getName();
                if (type == XmlPullParser.START_TAG) {
                    if ("success".equals(tagName)) {
                        // Both element kinds share the same parse. A missing or non-numeric code
                        // falls back to 200, so <error/> without a code is later treated as
                        // success.
                        data.errCode = NumericUtils.parseInt(parser.getAttribute("code"), 200 );
                    } else if ("error".equals(tagName)) {
                        data.errCode = NumericUtils.parseInt(parser.getAttribute("code"), 200 );
                    }
				}else if( type == XmlPullParser.END_TAG ){
				    if( "query".equals(tagName)){
				        break;
				    }
				}
				parser.next();
			} while (true);
		} catch (IOException e) {
			// An IOException while reading is wrapped in XmppException. No data is set on the
			// packet in that case.
			throw new XmppException(e);
		} finally {
			if (parser != null) {
	            parser.close();
	        }
		}
		((IqDeleteFriendPacket) packet).setData( data );
		return packet;
	}

}
