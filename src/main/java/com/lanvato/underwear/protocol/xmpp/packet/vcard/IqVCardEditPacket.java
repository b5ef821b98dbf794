/*
 * Builds the vcard-temp IQ that uploads profile edits. The packet type must be set first, because
 * setData checks the payload class against it. getChildElementXML then reads the stored payload.
 * Only a TypeSetData payload emits fields: nick and signature are DES-encrypted and
 * Base64-encoded, the other values go out as plain text, and each photo becomes a nested element.
 */
package com.lanvato.underwear.protocol.xmpp.packet.vcard;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.User;

import java.util.List;

public class IqVCardEditPacket extends IqPacket {
	public static final String XMLNS = "vcard-temp";
	public static final String CHILD_NODE_NAME = "vCard";
	/**
	 * Stays null until a call to setData succeeds.
	 */
	private IqPacket.IqData data;

	public IqVCardEditPacket() throws XmppException {
		super();
		this.setChildNodeName(CHILD_NODE_NAME);
	}

	public IqVCardEditPacket(String type, Jid to) {
		super(type, to, XMLNS);
		this.setChildNodeName(CHILD_NODE_NAME);
	}

	/**
	 * This is an unchecked cast, so it holds only after setData has stored a TypeSetData;
	 * otherwise it throws ClassCastException.
	 */
	public TypeSetData getData4Set() {
		return (TypeSetData) this.data;
	}

	public TypeResultData getData4Result() {
		return (TypeResultData) this.data;
	}

	/**
	 * Set ext node data information
	 */
	public void setData(IqPacket.IqData data) {
		// A 'set' packet given a TypeResultData, for example, matches no branch and falls through
		// to the mismatch exception.
		final String type = this.getType();
		if (data == null || TextUtils.isEmpty(type)) {
			throw new IllegalArgumentException("data or type is null");
		}
		if ("set".equals(type) && data instanceof TypeSetData) {
			this.data = data;
		} else if ("result".equals(type) && data instanceof TypeResultData) {
			this.data = data;
		} else if ("error".equals(type)) {
			this.data = data;
		} else {
			throw new IllegalArgumentException("data's type isnot match to iq's type");
		}
	}

	@Override
	public String getChildElementXML() {
		final XmlGenerator xmlSerialize = new XmlGenerator();
		// Any other payload, or no payload at all, writes no elements.
		if (data instanceof TypeSetData) {
			final TypeSetData getData = (TypeSetData) this.data;
			// The user, its place, its photo and its photo list are each dereferenced below, so
			// all of them must be non-null.
			xmlSerialize.startTag("nick");
			xmlSerialize.text(DES.encryptBase64(getData.user.getNick()));
			xmlSerialize.endTag();

			xmlSerialize.startTag("province");
			xmlSerialize.text(getData.user.getPlace().getProvince());
			xmlSerialize.endTag();

			xmlSerialize.startTag("city");
			xmlSerialize.text(getData.user.getPlace().getCity());
			xmlSerialize.endTag();

			xmlSerialize.startTag("sex");
			xmlSerialize.text(getData.user.getGender().toString());
			xmlSerialize.endTag();

			xmlSerialize.startTag("birthday");
			xmlSerialize.text(getData.user.getBirthday());
			xmlSerialize.endTag();

			xmlSerialize.startTag("email");
			xmlSerialize.text(getData.user.getEmail());
			xmlSerialize.endTag();

			xmlSerialize.startTag("sig");
			xmlSerialize.text(DES.encryptBase64(getData.user.getSig()));
			xmlSerialize.endTag();

			xmlSerialize.startTag("avatar");
			xmlSerialize.text(getData.user.getPhoto().getPicture());
			xmlSerialize.endTag();

			// An empty list still opens and closes the photos wrapper.
			final List<Photograph> photoList = getData.user.getPhotoList();
			final int listSize = photoList.size();

			xmlSerialize.startTag("photos");
			for (int i = 0; i < listSize; i++) {
				final Photograph photo = photoList.get(i);
				xmlSerialize.startTag("photo");
				xmlSerialize.text(photo.getPicture());
				xmlSerialize.endTag();
			}
			xmlSerialize.endTag();
		}
		return xmlSerialize.getXml();
	}

	public static class TypeSetData extends IqPacket.IqData {
		public User user;
	}

	public static class TypeResultData extends IqPacket.IqData {
	}
}
