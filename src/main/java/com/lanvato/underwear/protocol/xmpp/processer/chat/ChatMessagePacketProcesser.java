/*
 * Turns incoming chat message stanzas into ChatMessage objects for the chat listener. parseElement
 * reads the raw message XML into a ChatPacketData and stores it on the packet, and processPacket
 * then reads that data back through getData, so processPacket expects parseElement to have run on
 * the same packet first. The sender's nick, avatar, gender and device type come from attributes on
 * the message element. The body, media URL and audio length come from the body element, and the
 * message kind comes from the type element.
 */
package com.lanvato.underwear.protocol.xmpp.processer.chat;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;
import com.lanvato.core.protocol.xmpp.processer.MessagePacketProcesser;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppChatModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.chat.ChatMessagePacket;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class ChatMessagePacketProcesser extends MessagePacketProcesser {
	
	/**
	 * Supplies the chat listener. When it is null, processPacket does nothing.
	 */
	private IMXmppClient client = null;

	public ChatMessagePacketProcesser(Class<?> packetCls , IMXmppClient zclient) {
		super(packetCls);
		client = zclient;
	}

	@Override
	public void processPacket(IPacket packet) {
		if( client != null && packet instanceof ChatMessagePacket ){
			IMXmppChatModuleListener listener = client.getChatModuleListener();
			if( listener != null ){
				ChatMessagePacket msgPacket = (ChatMessagePacket) packet;
				ChatMessagePacket.ChatPacketData packetData = msgPacket.getData();
				ChatMessage msg = new ChatMessage();
				// The session id is the sender JID without its resource, so messages from any
				// resource of one contact land in the same session.
				msg.setSessionId(msgPacket.getFrom().getJIDWithoutResource());
				// Every message built here is incoming, so it is not from me and starts as
				// displayed but unread.
				msg.setFromMe(false);
				msg.setFromJid(msgPacket.getFrom());
				msg.setToJid(msgPacket.getTo());
				msg.setFromNickname(packetData.fromNick);
				msg.setFromPhoto(packetData.fromPhoto);
				msg.setFromGender(packetData.fromGender);
				msg.setFromUnderwearType(packetData.fromUnderwearType);
				//消息接收时间
				msg.setTime(System.currentTimeMillis());
				msg.setStatus(ChatMessage.STATUS_DISPLAY_UNREAD);

					// The type text picks the kind. "image" keeps the URL as the media id and
					// builds a 90-size thumbnail URL from it. "audio" keeps the URL and its
					// duration. "game" decrypts the body into the content only. Any other value,
					// including a missing type element (null), becomes text whose decrypted body
					// fills both content and subject.
					if( "image".equals(packetData.type)){
						msg.setThumbnail(DataFactoryUtil.formatImageSmailURL(packetData.url , 90));
						msg.setMediaFileId(packetData.url);
						msg.setType(ChatMessage.TYPE_IMAGE);
					}else if( "audio".equals(packetData.type)){
						msg.setMediaFileId(packetData.url);
						msg.setMediaDurationSeconds(packetData.audioLen);
						msg.setType(ChatMessage.TYPE_AUDIO);
					}else if( "game".equals(packetData.type)){
						msg.setType(ChatMessage.TYPT_GAME);
						String bodyTxt = DES.decryptBase64(packetData.body);
						msg.setContent(bodyTxt);
					}else {
						String bodyTxt = DES.decryptBase64(packetData.body);
						msg.setContent(bodyTxt);
						msg.setSubject(bodyTxt);
						msg.setType(ChatMessage.TYPE_TEXT);
					}
					// The listener also gets the raw network_from attribute, which is null when
					// the message element lacks it.
					listener.onChatMessageReceived(msg , packetData.network_from);
			}
		}
	}

	@Override
	public MessagePacket parseElement(MessagePacket packet, String elementContent)throws XmppException {
		XmlStreamReader parser = null;
		ChatMessagePacket.ChatPacketData data = new ChatMessagePacket.ChatPacketData();
		try {
			parser = new XmlStreamReader(elementContent);
			parser.skipToNextStartTag();
			do {
				int type = parser.getType();
				String tagName = parser.getName();
				if( type == XmlPullParser.START_TAG ){
					if( "message".equals(tagName) ){
                        // The sender nick arrives DES-encrypted and Base64-encoded. Gender and
                        // device type are mapped by their own parseFrom methods.
                        data.fromNick = DES.decryptBase64(parser.getAttribute("fromnick"));
                        data.fromPhoto = parser.getAttribute("fromavatar");
                        data.fromGender = Gender.parseFrom(parser.getAttribute("fromsex"));
                        data.fromUnderwearType = Underwear.UnderwearType.parseFrom(parser.getAttribute("fromdev"));
                        data.network_from = parser.getAttribute("network_from");
					}else if( "body".equals(tagName)){
						data.url = parser.getAttribute("url");
						// A missing or non-numeric audioLen becomes 0.
						data.audioLen = NumericUtils.parseInt( parser.getAttribute("audioLen"), 0 );
						data.body = parser.parseText();
					}else if( "type".equals( tagName) ){
						data.type = parser.parseText();
					}
				}else if( type == XmlPullParser.END_TAG ){
					if( "message".equals(tagName) ){
						break;
					}
				}
				parser.next();
			} while (true);
		} catch (IOException e) {
			// a read error keeps the fields parsed so far
		} finally {
			if (parser != null) {
	            parser.close();
	        }
		}
		((ChatMessagePacket) packet).setData(data);
		return packet;
	}

}
