/*
 * Answers a lover request with a "delete" IQ in "jabber:iq:lover" sent to the given recipient. A
 * set packet carries TypeSetData, whose type string becomes the type attribute of a status
 * element. A result packet carries TypeResultData with a user and an error code, and an error
 * packet stores any IqData. The two getters cast the stored data to whichever shape the caller
 * expects.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.user.User;

public class IqRejectAddLoverPacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:lover";
    public static final String CHILDTYPE = "delete";

    private IqData data;

    public IqRejectAddLoverPacket() throws XmppException {
        super();
    }

    public IqRejectAddLoverPacket(String type, Jid to) {
        super(type, to, XMLNS, CHILDTYPE);
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) data;
    }

    /**
     * Throws ClassCastException when called on a set packet, or on an error packet holding another
     * subclass.
     */
    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public void setData(IqData data) {
        String type = getType();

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
    protected String getChildElementXML() {
        XmlGenerator xml = new XmlGenerator();

        if (data instanceof TypeSetData) {
            TypeSetData dataSet = (TypeSetData) data;
            // A null or empty type leaves the child element empty rather than writing a status tag
            // with a blank attribute. For type "x", the output is a status element with type="x"
            // and no content.
            if (!TextUtils.isEmpty(dataSet.type)) {
                xml.startTag("status");
                xml.attribute("type", dataSet.type);
                xml.endTag();
            }
        }

        return xml.getXml();
    }

    public static class TypeSetData extends IqData {
        public String type;
    }

    public static class TypeResultData extends IqData {
        public User user;
        public int errCode;
    }
}
