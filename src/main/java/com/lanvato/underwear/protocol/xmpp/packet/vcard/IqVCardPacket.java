/*
 * Builds the vcard-temp IQ that requests or carries a user's vCard. setData stores a payload whose
 * class must match the packet type. getIqChildNode wraps whatever getChildElementXML yields in a
 * vCard element that carries the namespace.
 */
package com.lanvato.underwear.protocol.xmpp.packet.vcard;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.user.User;

public class IqVCardPacket extends IqPacket {
	public static final String XMLNS = "vcard-temp";
	public static final String CHILD_NODE_NAME = "vCard";
	private IqPacket.IqData data;

	public IqVCardPacket() {
		super();
		this.setChildNodeName(CHILD_NODE_NAME);
	}

	public IqVCardPacket(String type, Jid to) {
		super(type, to, XMLNS);
		this.setChildNodeName(CHILD_NODE_NAME);
	}

	@Override
	protected String getIqChildNode() {
		// An empty body, as when a TypeGetData has no jid, yields the self-closing form, for
		// example <vCard xmlns='vcard-temp'/>.
		final String child_xml = this.getChildElementXML();
		if (TextUtils.isEmpty(child_xml)) {
			return String.format("<%s xmlns='%s'/>", getChildNodeName(), getXmlns());
		}
		return String.format("<%s xmlns='%s'>%s</vCard>", getChildNodeName(), getXmlns(), child_xml);
	}

	public TypeGetData getData4Get() {
		return (TypeGetData) this.data;
	}

	public TypeResultData getData4Result() {
		return (TypeResultData) this.data;
	}

	/**
	 * Set ext node data information
	 */
	public void setData(IqPacket.IqData data) {
		final String type = this.getType();
		if (data == null || TextUtils.isEmpty(type)) {
			throw new IllegalArgumentException("data or type is null");
		}
		// Only get and result packets check the payload class; error packets accept any IqData.
		if ("get".equals(type) && data instanceof TypeGetData) {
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
	protected String getChildElementXML() {
		final XmlGenerator xmlSerialize = new XmlGenerator();
		// For a get request, serializing copies the target jid onto the packet's to address as a
		// side effect. Nothing is written to the generator, so the body stays empty.
		if (data instanceof TypeGetData) {
			final TypeGetData getData = (TypeGetData) this.data;
			if (getData.jid == null) {
				return "";
			} else {
				setTo(getData.jid);
			}
		}
		return xmlSerialize.getXml();
	}

	public static class TypeGetData extends IqPacket.IqData {
		public Jid jid;
	}

	public static class TypeResultData extends IqPacket.IqData {
		public User user;
	}
}
