/*
 * Parses a vCard IQ response into a single User and delivers it to the client's user-module
 * listener. parseQueryChildElement takes the User's jid from the packet's from address and fills
 * profile fields from elements up to </vCard>. It then stores the User as result data on the
 * packet. processPacket passes that user on for a result-type packet, or the error code for an
 * error-type packet. Nothing is reported when the client or its listener is null.
 */
package com.lanvato.underwear.protocol.xmpp.processer.vcard;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppUserModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.vcard.IqVCardPacket;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IqVCardPacketProcesser extends IqPacketProcesser {
	private IMXmppClient client = null;
	public IqVCardPacketProcesser(Class<?> packetCls, IMXmppClient client) {
		super(packetCls);
		this.client = client;
	}

	@Override
	public void processPacket(IPacket packet) {
		if (null == this.client) { return; }
		if (packet instanceof IqVCardPacket) {
			IMXmppUserModuleListener userModuleListener = this.client.getUserModuleListener();
			if(null != userModuleListener) {
				IqVCardPacket vcardPacket = (IqVCardPacket)packet;
				if ("result".equals(vcardPacket.getType())) {
					// The user comes from the result data set by parseQueryChildElement; success
					// carries an error code of 0.
					userModuleListener.onGetVCard(true, vcardPacket.getData4Result().user, 0);
				} else if ("error".equals(vcardPacket.getType())) {
					// A failure carries a null user and the packet's error code.
					userModuleListener.onGetVCard(false, null, vcardPacket.getError().getCode());
				}
			}
		}
	}
	
	@Override
	public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml)
			throws XmppException {
		User user = new User();
		// The jid comes from the packet's sender, not from the XML body.
		user.setJid(iqPacket.getFrom());
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xml);
			reader.skipToNextStartTag();
			// One flat loop matches field tags wherever they occur until </vCard>; unmatched tags
			// are skipped.
			for (;;) {
				int element_type = reader.getType();
				String tagName = reader.getName();
				if (element_type == XmlPullParser.START_TAG) {
					if ("sex".equals(tagName)) {
						user.setGender(Gender.parseFrom(reader.parseText()));
					} else if ("nick".equals(tagName)) {
						// Nick and sig text go through DES.decryptBase64 before they are stored.
						user.setNick(DES.decryptBase64(reader.parseText()));
					} else if ("avatar".equals(tagName)) {
						String avatar = reader.parseText();
						// The Photograph gets the raw avatar text first, then its
						// formatImageSmailURL form with 180.
						user.setPhoto(new Photograph(avatar, DataFactoryUtil.formatImageSmailURL(avatar, 180)));
					} else if ("sig".equals(tagName)) {
						user.setSig(DES.decryptBase64(reader.parseText()));
					} else if ("province".equals(tagName)) {
						// Writes into the object returned by getPlace(), so that call must return
						// a non-null object.
						user.getPlace().setProvince(reader.parseText());
					} else if ("city".equals(tagName)) {
						user.getPlace().setCity(reader.parseText());
					} else if ("birthday".equals(tagName)) {
						user.setBirthday(reader.parseText());
					} else if("avatar".equals(tagName)) {
						String avatar = reader.parseText();
						user.setPhoto(new Photograph(DataFactoryUtil.formatImageSmailURL(avatar, 180),avatar));
					} else if ("photos".equals(tagName)) {
						// Each photos element builds a fresh list, and setPhotoList replaces any
						// earlier one.
						List<Photograph> photoList = new ArrayList<Photograph>();
						// Starts on the <photos> tag itself and advances until </photos> or an
						// empty photo.
						for(;;) {
							element_type = reader.getType();
							tagName = reader.getName();
							if (element_type == XmlPullParser.START_TAG) {
								if ("photo".equals(tagName)) {
									Photograph photo = new Photograph();
									String url = reader.parseText();
									// An empty photo text stores the photos gathered so far and
									// leaves this loop. Any later photo elements are not
									// collected, because the outer loop has no photo branch.
									if (TextUtils.isEmpty(url)) {
										user.setPhotoList(photoList);
										break;
									}
									// Each Photograph gets only its picture URL here.
									photo.setPicture(url);
									photoList.add(photo);
								}
							} else if (element_type == XmlPullParser.END_TAG) {
								if ("photos".equals(tagName)) {
									user.setPhotoList(photoList);
									break;
								}
							}
							reader.next();
						}
					}
				} else if (element_type == XmlPullParser.END_TAG) {
					// </vCard> ends parsing of the whole body.
					if ("vCard".equals(tagName)) {
						break;
					}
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
		// Wraps the user as result data; the cast requires iqPacket to be an IqVCardPacket.
		IqVCardPacket.TypeResultData data = new IqVCardPacket.TypeResultData();
		data.user = user;
		((IqVCardPacket) iqPacket).setData(data);
		return iqPacket;
	}
}
