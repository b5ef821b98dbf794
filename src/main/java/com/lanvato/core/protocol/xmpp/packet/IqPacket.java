/*
 * Outgoing and parsed <iq> stanza. toPacketXml concatenates three pieces: getIqStart for the root
 * tag with type, id, to and optional from; getIqChildNode for a single child element; and the
 * closing tag. The child element is named childNodeName (default "query") and carries xmlns and an
 * optional type. Child content comes from getChildElementXML. By default this is the text set
 * through setResultReplyText, and only when the type is result; subclasses can override it to
 * supply content. IqPacketProcesser fills the same fields through the setters when it parses
 * incoming XML.
 */
package com.lanvato.core.protocol.xmpp.packet;

import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppError;

public class IqPacket extends StanzaPacketBase {

	public static final String ELEMENT_NAME = "iq";

	public static final String TYPE_GET = "get";
	public static final String TYPE_SET = "set";
	public static final String TYPE_RESULT = "result";
	public static final String TYPE_ERROR = "error";
	
	/**
	 * Defaults to "query"; the parser overwrites it with the actual child element name.
	 */
	private String childNodeName = "query";
	
	private String xmlns = "";

	private String childType = "";

	/**
	 * Emitted only when the packet type is result; for get, set or error it is ignored.
	 */
	private String replyText = null;
	
	public IqPacket() {
	}


	public IqPacket(String type, Jid to, String xmlns) {
		super(type);

		setTo(to);
		setXmlns(xmlns);
	}

	public IqPacket(String type, String to, String xmlns) {
		this(type, Jid.parseJID(to), xmlns);
	}

	public IqPacket(String type, String to, String xmlns, String childType) {
		this(type, Jid.parseJID(to), xmlns);
		setChildType(childType);
	}

	public IqPacket(String type, Jid to, String xmlns, String childType) {
		this(type, to, xmlns);
		setChildType(childType);
	}

	@Override
	public void setType(String type) {
		super.setType(type);
		// Switching to error installs a placeholder XmppError(-1) only if no error is present, so
		// getError is non-null for error packets. An error set earlier is kept.
		if (TYPE_ERROR.equals(type) && getError()==null) {
			setError(new XmppError(-1));
		}
	}
	
	
	public String getChildNodeName() {
		return childNodeName;
	}

	public void setChildNodeName(String childNodeName) {
		this.childNodeName = childNodeName;
	}

	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	
	public String getChildType() {
		return childType;
	}

	public void setChildType(String childType) {
		this.childType = childType;
	}


	public String toPacketXml() {
		StringBuffer packet = new StringBuffer();
		packet.append(getIqStart());
		packet.append(getIqChildNode());
		packet.append("</iq>");
		return packet.toString();
	}

	protected String getIqStart() {
		// The from attribute is left out when no sender is set. To and from are rendered through
		// their string form by %s.
		if (getFrom() == null) {
			return String.format("<iq type='%s' id='%s' to='%s'>",
					getType(), getId(), getTo());
		} else {
			return String.format("<iq type='%s' id='%s' to='%s' from='%s'>",
					getType(), getId(), getTo(), getFrom());
		}
	}
	
	/**
	 * Picks one of four shapes from two tests: content empty or not, and childType empty or not.
	 * E.g. name query, xmlns jabber:iq:roster, no type and no content gives <query
	 * xmlns='jabber:iq:roster'/>. Adding type 'x' and content C gives <query
	 * xmlns='jabber:iq:roster' type='x'>C</query>.
	 */
	protected String getIqChildNode() {
		String childNode = getChildElementXML();
		if (TextUtils.isEmpty(childNode)) {
			if (TextUtils.isEmpty(getChildType())) {
				return String.format("<%s xmlns='%s'/>",
						getChildNodeName(), getXmlns());
			} else {
				return String.format("<%s xmlns='%s' type='%s'/>",
						getChildNodeName(), getXmlns(), getChildType());
			}
		} else {
			if (TextUtils.isEmpty(getChildType())) {
				return String.format("<%s xmlns='%s'>%s</%s>",
						getChildNodeName(), getXmlns(), childNode, getChildNodeName());
			} else {
				return String.format("<%s xmlns='%s' type='%s'>%s</%s>",
						getChildNodeName(), getXmlns(), getChildType(), childNode, getChildNodeName());
			}
		}
		
	}

	
	protected String getChildElementXML() {
		// Returns null for every type except result, so get, set and error packets render an empty
		// child element unless a subclass overrides this.
		return (TYPE_RESULT.equals(getType()) ? replyText : null);
	}
	
	public void setResultReplyText(String replyText) {
		this.replyText = replyText;
	}
	
	public void copyFrom(IStanzaPacket stanzaPacket) {
		super.copyFrom(stanzaPacket);
		// Beyond the base fields, only xmlns is taken from another IqPacket; childNodeName,
		// childType and replyText keep their current values.
		if (stanzaPacket instanceof IqPacket) {
			IqPacket iqPacket = (IqPacket) stanzaPacket;
			xmlns = iqPacket.getXmlns();
		}
	}

	public static abstract class IqData {

	}

}
