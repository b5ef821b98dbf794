/*
 * Ends a game session with an "emsg" IQ in "jabber:iq:game" sent to the given recipient. The child
 * element always contains a single empty gameend tag, whatever data is attached. setData stores
 * data only for result packets with TypeResultData or for error packets.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqMassageEndPacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "emsg";

    private IqData data;

    public IqMassageEndPacket() throws XmppException {
        super();
    }

    public IqMassageEndPacket(String type, Jid to) {
        super(type, to, XMLNS, CHILDTYPE);
    }

    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public void setData(IqData data) {
        String type = getType();
        if (data == null || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        // A set packet cannot carry data here, and calling setData on one throws. The outgoing XML
        // does not depend on data anyway.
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
        xml.startTag("gameend");
        xml.endTag();
        return xml.getXml();
    }

    /**
     * Has no fields, so a stored result holds nothing beyond its class.
     */
    public static class TypeResultData extends IqData {

    }
}
