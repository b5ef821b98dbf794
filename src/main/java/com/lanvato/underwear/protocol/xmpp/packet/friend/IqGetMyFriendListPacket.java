/*
 * Builds a paged attention-namespace IQ query whose child type is "att_select", addressed to a
 * fixed session-manager JID. A "get" packet carries TypeGetData with a page number, page size and
 * JID; a "result" packet carries TypeResultData with friendList. setData rejects mismatched
 * payload classes and unknown types, and accepts any payload for "error". The get payload is
 * serialized as pno, psize and jid elements, so the JID element name here is jid rather than
 * jid_att.
 */
package com.lanvato.underwear.protocol.xmpp.packet.friend;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.user.User;

import java.util.List;

public class IqGetMyFriendListPacket extends IqPacket {

    public static final String JID = "sess-man@192.168.1.12";
    public static final String XMLNS = "jabber:iq:attention";
    public static final String CHILDTYPE = "att_select";

    /**
     * Stays null until setData succeeds.
     */
    private IqPacket.IqData data;

    public IqGetMyFriendListPacket() {
        super();
    }

    public IqGetMyFriendListPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    /**
     * pageNo and pageSize are written verbatim, with no bounds check.
     */
    public static class TypeGetData extends IqData {
        public int pageNo;
        public int pageSize;
        public Jid jid;
    }

    public static class TypeResultData extends IqData {
        public List<User> friendList;
    }

    /**
     * Throws ClassCastException if a get payload is stored; returns null before setData.
     */
    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public void setData(IqData data) {
        // The type must be set on the base packet first, or this call throws.
        String type = getType();
        if (null == data || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        if ("get".equals(type)) {
            if (!(data instanceof TypeGetData))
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
        // For example, pageNo 1 and pageSize 10 give pno "1" and psize "10", followed by the bare
        // JID; payloads of any other class produce empty child XML.
        if (data instanceof TypeGetData) {
            TypeGetData getData = (TypeGetData) data;
            xmlGen.startTag("pno");
            xmlGen.text(getData.pageNo + "");
            xmlGen.endTag();

            xmlGen.startTag("psize");
            xmlGen.text(getData.pageSize + "");
            xmlGen.endTag();

            xmlGen.startTag("jid");
            xmlGen.text(getData.jid.getJIDWithoutResource());
            xmlGen.endTag();
        }
        return xmlGen.getXml();
    }
}
