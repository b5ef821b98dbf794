/*
 * Declines a game invitation with a "reject" IQ in "jabber:iq:game" addressed to the given
 * recipient. The child element is always empty, so the packet's meaning comes from its namespace
 * and element name alone.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqRejectInviteBlePacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "reject";

    private IqData data;

    public IqRejectInviteBlePacket() throws XmppException {
        super();
    }

    public IqRejectInviteBlePacket(String type, Jid to) {
        super(type, to, XMLNS, CHILDTYPE);
    }

    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public void setData(IqData data) {
        String type = getType();
        if (data == null || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        // Only result and error packets can hold data. A set packet, even one given TypeSetData,
        // reaches the exception below.
        if ("result".equals(type) && (data instanceof TypeResultData)) {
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
        // No tags are started, so nothing from the stored data is written.
        return xml.getXml();
    }

    public static class TypeSetData extends IqData {

    }

    public static class TypeResultData extends IqData {

    }

}
