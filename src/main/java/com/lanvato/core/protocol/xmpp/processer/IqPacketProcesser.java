/*
 * Base parser for incoming <iq> strings. parsePacket creates the packet reflectively from the
 * class given to the constructor and copies from, to, id and type off the root. It then walks the
 * children. <error> becomes an XmppError and forces type error. A named child becomes the query,
 * recording its name, xmlns and type, and its XML goes to parseQueryChildElement. Start tags with
 * an empty name are gathered and handed, wrapped, to onParseExtendElement at </iq>. Subclasses
 * implement processPacket and may override the two default hooks.
 */
package com.lanvato.core.protocol.xmpp.processer;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppError;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public abstract class IqPacketProcesser implements IPacketProcesser {

	/**
	 * Must name an IqPacket subclass with an accessible no-arg constructor. Otherwise
	 * instantiation fails with an XmppException, or the cast throws ClassCastException.
	 */
	private Class<?> packetCls;

	public IqPacketProcesser(Class<?> packetCls) {
		this.packetCls = packetCls;
	}

	@Override
	public IPacket parsePacket(String packet) throws XmppException {
		XmlStreamReader reader = null;
		IqPacket iqPacket;
		try {
			iqPacket = (IqPacket) packetCls.newInstance();
		} catch (InstantiationException e) {
			throw new XmppException(e);
		} catch (IllegalAccessException e) {
			throw new XmppException(e);
		}
		try {
			reader = new XmlStreamReader(packet);
			reader.skipToNextStartTag();
			if (reader.getType() == XmlPullParser.START_TAG) {
				// a root start tag other than <iq> yields the packet unparsed
				if (IqPacket.ELEMENT_NAME
						.equals(reader.getName())) {
					iqPacket.setFrom(Jid.parseJID(reader
							.getAttribute("from")));
					iqPacket.setTo(Jid.parseJID(reader
							.getAttribute("to")));
					iqPacket.setId(reader
							.getAttribute("id"));
					// A root type of error installs the -1 placeholder error through
					// IqPacket.setType.
					iqPacket.setType(reader
							.getAttribute("type"));

					StringBuilder stringBuilder = new StringBuilder();
					while (true) {
						int eventType = reader.next();
						String name = reader.getName();
						if ((eventType == XmlPullParser.START_TAG)) {
							if (TextUtils.isEmpty(name) || "error".equals(name)) {
								if ("error".equals(name)) {
									// A missing or unparsable code falls back to 0.
									int code = NumericUtils.parseInt(
											reader.getAttribute("code"), 0);
									String errorType = reader
											.getAttribute("type");
									String errorMessage = reader
											.getAttribute("desc");
									XmppError error = new XmppError(code, XmppError.Type.fromString(errorType));
									error.setMessage(errorMessage);
									iqPacket.setError(error);
									// The type is forced to error even if the root declared
									// another type. The parsed error replaces any placeholder set
									// from the root attribute.
									iqPacket.setType(IqPacket.TYPE_ERROR);
									String node = reader
											.parseCurrentNode();
									if (!TextUtils.isEmpty(node))
										onParseErrorIqElement(iqPacket, node);
								} else {
									String node = reader.parseCurrentNode();
									stringBuilder.append(node);
								}
							} else {
								// Each non-error child overwrites name, xmlns and childType, so
								// with several children the last one wins.
								iqPacket.setChildNodeName(name);
								iqPacket.setXmlns(reader.getAttribute("xmlns"));
								iqPacket.setChildType(reader.getAttribute("type"));
								
								String node = reader.parseCurrentNode();
								if (!TextUtils.isEmpty(node))
									parseQueryChildElement(iqPacket, node);
							}
						} else if (eventType == XmlPullParser.END_TAG && "iq".equals(name)) {
							// Collected nodes are wrapped under one synthetic root, e.g. nodes N1
							// and N2 become <extends>N1N2</extends>. The hook is skipped when
							// nothing was collected.
							if(stringBuilder.length()>0){
								stringBuilder.insert(0,
										"<extends>");
								stringBuilder
										.append("</extends>");
								onParseExtendElement(iqPacket,
										stringBuilder.toString());
							}
							// The loop leaves only at the </iq> end tag.
							break;
						}
						
					}
				}
			} else {
				throw new XmppException("xml isn't iq xml");
			}

		} catch (IOException e) {
			throw new XmppException(e);
		} finally {
			if (reader != null)
				reader.close();
		}

		return iqPacket;
	}

	/**
	 * Subclasses turn the query child's XML into packet fields; parsePacket ignores the returned
	 * value.
	 */
	public abstract IqPacket parseQueryChildElement(IqPacket iqPacket,
			String childElement) throws XmppException;

	/**
	 * Default hook that leaves the packet as it is; override to read details from the <error>
	 * element's XML.
	 */
	protected IqPacket onParseErrorIqElement(IqPacket iqPacket, String node)
			throws XmppException {
		return iqPacket;
	}
	
	
	/**
	 * Default hook that leaves the packet as it is; override to read the <extends>-wrapped nodes.
	 */
	public IqPacket onParseExtendElement(IqPacket iqPacket, String node)
			throws XmppException {
		return iqPacket;
	}

	

}
