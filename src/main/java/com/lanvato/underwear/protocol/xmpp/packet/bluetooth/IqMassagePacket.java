/*
 * Sends one massage instruction to a game partner as an "smsg" IQ in "jabber:iq:game". The caller
 * attaches TypeSetResultData, which is accepted for both set and result packets.
 * getChildElementXML then flattens its sendNetInstruct into type, number, model and music
 * elements. Error packets store any IqData and serialize no elements.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.bluetooth.NetInstruct;

public class IqMassagePacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "smsg";

    private IqData data;

    public IqMassagePacket() throws XmppException {
        super();
    }

    public IqMassagePacket(String type, Jid to) {
        super(type, to, XMLNS, CHILDTYPE);
    }

    public TypeSetResultData getData4SetResult() {
        return (TypeSetResultData) data;
    }

    public void setData(IqData data) {
        String type = getType();
        if (data == null || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        if ("set".equals(type) && (data instanceof TypeSetResultData)) {
            this.data = data;
        } else if ("result".equals(type) && data instanceof TypeSetResultData) {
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
        // Only sendNetInstruct is serialized. It must be non-null, as must its underwear type and
        // instruct, or a NullPointerException is thrown while the XML is built.
        if (data instanceof TypeSetResultData) {
            TypeSetResultData typeData = (TypeSetResultData) data;

            xml.startTag("type");
            xml.text(typeData.sendNetInstruct.getUnderwearType().getTypeValues());
            xml.endTag();

            xml.startTag("number");
            // Appending an empty string turns the point index into text, so an index of 3 is sent
            // as "3".
            xml.text(typeData.sendNetInstruct.getInstruct().getPointIndex() + "");
            xml.endTag();

            xml.startTag("model");
            // Model and music go through the same string concatenation. If either is an object
            // reference that is null, it is written as the text null.
            xml.text(typeData.sendNetInstruct.getModel() + "");
            xml.endTag();

            xml.startTag("music");
            xml.text(typeData.sendNetInstruct.getMusic() + "");
            xml.endTag();
        }
        return xml.getXml();
    }

    public static class TypeSetResultData extends IqData {
        public NetInstruct reveivedInstruct;
        public NetInstruct sendNetInstruct;
    }

}
