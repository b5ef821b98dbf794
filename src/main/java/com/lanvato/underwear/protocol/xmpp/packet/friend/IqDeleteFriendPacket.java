/*
 * Builds an attention-namespace IQ packet whose child type is "delete", addressed to a fixed
 * session-manager JID. setData accepts TypeSetData only for "set", TypeResultData only for
 * "result", any payload for "error", and throws for every other type. getChildElementXML writes a
 * jid_att element with the bare JID when the stored payload is TypeSetData, and writes nothing
 * otherwise.
 */
package com.lanvato.underwear.protocol.xmpp.packet.friend;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqDeleteFriendPacket extends IqPacket {

    public static final String JID = "sess-man@192.168.1.12";
    public static final String XMLNS = "jabber:iq:attention";
    public static final String CHILDTYPE = "delete";

    /**
     * Stays null until setData succeeds.
     */
    private IqPacket.IqData data;

    public IqDeleteFriendPacket() {
        super();
    }

    public IqDeleteFriendPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    public static class TypeSetData extends IqPacket.IqData {
        public Jid jid;
    }

    public static class TypeResultData extends IqPacket.IqData {
        public int errCode;
    }

    /**
     * Each getter casts the same field, so only the one that matches the stored payload class
     * succeeds; both return null before setData.
     */
    public TypeSetData getData4Set() {
        return (TypeSetData) data;
    }

    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public void setData(IqData data) {
        // The type must already be set on the base packet, or this call throws.
        String type = getType();
        if (null == data || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        if ("set".equals(type)) {
            if (!(data instanceof TypeSetData))
                throw new IllegalArgumentException("data's type isnot match to iq's type");

            this.data = data;
        } else if ("result".equals(type)) {
            if (!(data instanceof TypeResultData))
                throw new IllegalArgumentException("data's type isnot match to iq's type");

            this.data = data;
        } else if ("error".equals(type)) {
            this.data = data;
        } else {
            throw new IllegalArgumentException("data's type isnot match to iq's type");
        }
    }

    @Override
    protected String getChildElementXML() {
        XmlGenerator xmlGen = new XmlGenerator();
        // getJIDWithoutResource drops the resource part, so only the bare JID goes out; a null jid
        // here would throw.
        if (data instanceof TypeSetData) {
            TypeSetData setData = (TypeSetData) data;
            xmlGen.startTag("jid_att");
            xmlGen.text(setData.jid.getJIDWithoutResource());
            xmlGen.endTag();
        }
        return xmlGen.getXml();
    }
}
