/*
 * Builds the list of users who follow the current user from a query reply and hands it to the
 * favorite-module listener. parseQueryChildElement turns each att element into a User, reading the
 * jid attribute and the nick, sex, sig, avatar, deviceType and birthday children, and stores the
 * list on the packet. processPacket then passes that list on for a "result" IQ, or a null list
 * with the error code for an "error" IQ.
 */
package com.lanvato.underwear.protocol.xmpp.processer.friend;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppFavoriteModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqGetMyFollowerListPacket;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.ArrayList;

public class IqGetMyFollowerListPacketProcesser extends IqPacketProcesser {

	private IMXmppClient client = null;

	public IqGetMyFollowerListPacketProcesser(Class<?> packetCls, IMXmppClient zclient) {
		super(packetCls);
		client = zclient;
	}

	@Override
	public void processPacket(IPacket packet) {
		if( client != null ){
			if( packet instanceof IqGetMyFollowerListPacket ){
				IMXmppFavoriteModuleListener listener = client.getFavoriteModuleListener();
				if( listener != null ){
					IqGetMyFollowerListPacket smsPacket = (IqGetMyFollowerListPacket) packet;
					IqGetMyFollowerListPacket.TypeResultData resData = smsPacket.getData4Result();
					if("result".equals(smsPacket.getType()) ) {
						// The code is always 0 on success. The list is empty, not null, when the
						// query held no att elements.
						listener.onGetMyfollerwearListResult( true, resData.followerList, 0 );
					} else if("error".equals(smsPacket.getType()) ) {
						listener.onGetMyfollerwearListResult( false, null, smsPacket.getError().getCode() );
					}
				}
			}
		}
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String elementContent)throws XmppException {
		IqGetMyFollowerListPacket.TypeResultData data = new IqGetMyFollowerListPacket.TypeResultData();
		// The list is created before parsing so that a reply without att elements still yields an
		// empty list.
		data.followerList = new ArrayList<User>();
		
		XmlStreamReader parser = null;
		try {
			parser = new XmlStreamReader(elementContent);
			parser.skipToNextStartTag();
			do {
				int type = parser.getType();
				String tagName = parser.getName();
				if( type == XmlPullParser.START_TAG ){
					if( "att".equals(tagName) ){
						User user = new User();
						user.setJid( Jid.parseJID( parser.getAttribute("jid") ) );
						// The inner loop starts on the att start tag itself, which matches none of
						// the child names, and advances from there. Child elements are read until
						// the matching closing att tag.
						do {
							int subType = parser.getType();
							String subtagName = parser.getName();
							if( subType == XmlPullParser.START_TAG ){
								if( "nick".equals(subtagName) ){
									// Nick and signature arrive DES-encrypted and Base64-encoded.
									// Sex and deviceType go through their enums' parseFrom, and
									// birthday is kept as the raw text.
									user.setNick( DES.decryptBase64( parser.parseText() ) );
								}else if( "sex".equals(subtagName) ){
									user.setGender(Gender.parseFrom( parser.parseText() ));
								}else if( "sig".equals( subtagName ) ){
									user.setSig(DES.decryptBase64( parser.parseText() ) );
								}else if( "avatar".equals( subtagName ) ){
									String avatar = parser.parseText();
									// The avatar text is kept as the full image and also turned
									// into a 180-size thumbnail URL through formatImageSmailURL.
									user.setPhoto( new Photograph(avatar , DataFactoryUtil.formatImageSmailURL(avatar, 180)));
								}else if( "deviceType".equals( subtagName ) ){
									user.setUnderType(Underwear.UnderwearType.parseFrom( parser.parseText() ));
								}else if( "birthday".equals(subtagName)){
									user.setBirthday( parser.parseText() );
								}
							}else if( subType == XmlPullParser.END_TAG ){
								if( "att".equals(subtagName)){
									// A user is added only when its closing att tag is reached, so
									// an att element cut off before its end adds nothing.
									data.followerList.add(user);
									break;
								}
							}
							parser.next();
						} while (true);
					}
				}else if( type == XmlPullParser.END_TAG ){
					if( "query".equals(tagName)){
						break;
					}
				}
				// After the inner loop breaks on the closing att tag, this call moves past it so
				// the outer loop does not see the same tag again.
				parser.next();
			} while (true);
		} catch (IOException e) {
			// A read error is rethrown as XmppException, and the partly built list is not attached
			// to the packet.
			throw new XmppException(e);
		} finally {
			if (parser != null) {
	            parser.close();
	        }
		}
		((IqGetMyFollowerListPacket) packet).setData( data );
		return packet;
	}

}
