/*
 * Builds an IQ resource-binding packet in the xmpp-bind namespace. setData pairs TypeSetData only
 * with type set, pairs TypeResultData only with result, and lets error take any data. For set
 * data, the child is a bind element wrapping a resource element. When the child XML is empty, the
 * bind element is self-closed instead.
 */
package com.lanvato.underwear.protocol.xmpp.packet;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqbindPacket extends IqPacket {
    public static final String XMLNS = "urn:ietf:params:xml:ns:xmpp-bind";
    public static final String CHILD_NODE_NAME = "bind";

    private IqData data;

    public IqbindPacket() {
        setChildNodeName(CHILD_NODE_NAME);
    }

    public IqbindPacket(String type) {
        super(type, "", XMLNS);
        setChildNodeName(CHILD_NODE_NAME);
    }

    @Override
    protected String getIqStart() {
        return String.format("<iq type='%s' id='%s'>", getType(), getId());
    }

    @Override
    protected String getIqChildNode() {
        String xml;
        String childNode = getChildElementXML();
        if (TextUtils.isEmpty(childNode)) {
            xml = String.format("<%s xmlns='%s'/>", getChildNodeName(), getXmlns());
        } else {
            xml = String.format("<%s xmlns='%s'>%s</bind>", getChildNodeName(), getXmlns(), childNode);
        }
        return xml;
    }

    public void setData(IqData data) {
        // The type is read here, so it must already be set, for example through the type
        // constructor. The no-argument constructor never sets it, so setData would throw.
        String type = getType();

        if (data == null || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("data or type is null");
        }

        if ("set".equals(type)) {
            if (data instanceof TypeSetData) {
                this.data = data;
                return;
            }
        } else if ("result".equals(type)) {
            if (data instanceof TypeResultData) {
                this.data = data;
                return;
            }
        } else if ("error".equals(type)) {
            // Error packets accept any IqData subclass, so a typed getter on one of them can fail
            // its cast.
            this.data = data;
            return;
        }

        throw new IllegalArgumentException("data's type isnot match to iq's type");
    }

    public TypeSetData getData4Set() {
        // The cast is unchecked. Data stored for another type throws ClassCastException, and a
        // packet whose data was never set returns null.
        return (TypeSetData)data;
    }

    public TypeResultData getData4Result() {
        return (TypeResultData)data;
    }

    @Override
    protected String getChildElementXML() {
        XmlGenerator generator = new XmlGenerator();

        if (data instanceof TypeSetData) {
            TypeSetData tsData = (TypeSetData)data;
            generator.startTag("resource");
            generator.text(tsData.resource);
            generator.endTag();
        }

        return generator.getXml();
    }

    public static class TypeSetData extends IqData{
        public String resource;
    }

    public static class TypeResultData extends IqData{
        public Jid jid;
    }
}
