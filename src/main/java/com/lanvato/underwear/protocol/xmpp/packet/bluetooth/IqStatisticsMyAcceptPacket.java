/*
 * Builds a "myaccept" IQ in "jabber:iq:game", sent to the JID constant or to a given recipient. A
 * set packet carries TypeSetData, whose network string is written as a network_from element.
 * Result packets take the field-less TypeResultData, and error packets take any IqData.
 * getChildElementXML reads what setData stored, so setData must run before the XML is generated
 * for the element to appear.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqStatisticsMyAcceptPacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "myaccept";
    public static final String JID = "remote-bob002@192.168.1.12";

    private IqData data;

    public IqStatisticsMyAcceptPacket() throws XmppException {
        super();
    }

    public IqStatisticsMyAcceptPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    public IqStatisticsMyAcceptPacket(String type, Jid to) {
        super(type, to, XMLNS, CHILDTYPE);
    }

    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) data;
    }

    public void setData(IqData data) {
        String type = getType();
        if (data == null || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        if ("set".equals(type) && (data instanceof TypeSetData)) {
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
        XmlGenerator xml = new XmlGenerator();
        // Result data, error data or no data writes nothing, leaving the child element empty.
        if (data instanceof TypeSetData) {
            TypeSetData typedata = (TypeSetData) data;

            xml.startTag("network_from");
            // Unlike the invite packet, the network text comes from the caller rather than being
            // read from the device during serialization.
            xml.text(typedata.network);
            xml.endTag();

        }
        return xml.getXml();
    }

    public static class TypeSetData extends IqData {
        public String network;

    }

    public static class TypeResultData extends IqData {

    }

}
