/*
 * Builds the inform request of the bluetooth namespace. For a set packet holding TypeSetData,
 * getChildElementXML writes one status element whose attributes come from the data. Result and
 * error packets produce no children. setData pairs iq type with data subclass as in the sibling
 * packets.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqBleInformPacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:bluetooth";
    public static final String CHILDTYPE = "inform";
    private IqData data;

    public IqBleInformPacket() throws XmppException {
    }

    public IqBleInformPacket(String type, Jid toJid) {
        super(type, toJid, XMLNS, CHILDTYPE);
    }

    public TypeResultData getData4Result() {
        return (TypeResultData) this.data;
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) this.data;
    }


    /**
     * Call after the type is set: set needs TypeSetData, result needs TypeResultData and error
     * takes anything; otherwise IllegalArgumentException is thrown.
     */
    public void setData(IqData data) {
        String type = this.getType();
        if (data != null && !TextUtils.isEmpty(type)) {

            if ("set".equals(type) && data instanceof TypeSetData) {
                this.data = data;
            } else if ("result".equals(type) && data instanceof TypeResultData) {
                this.data = data;
            } else {
                if (!"error".equals(type)) {
                    throw new IllegalArgumentException("data's type isnot match to iq's type");
                }

                this.data = data;
            }

        } else {
            throw new IllegalArgumentException("data or type is null");
        }
    }

    @Override
    public String getChildElementXML() {
        //<status dev="devId" type="1"/>

        XmlGenerator generator = new XmlGenerator();

        TypeSetData sdata;
        if (this.data instanceof TypeSetData) {
            sdata = (TypeSetData) this.data;

            // The status element is written even when both attributes are skipped, giving an empty
            // status for empty data.
            generator.startTag("status");
            // type takes the open field and dev takes devName, and each is omitted when null or
            // empty. Their order differs from the sample above, which does not matter because XML
            // attribute order carries no meaning.
            if (!TextUtils.isEmpty(sdata.open)) {
                generator.attribute("type", sdata.open);
            }
            if (!TextUtils.isEmpty(sdata.devName)) {
                generator.attribute("dev", sdata.devName);
            }
            generator.endTag();

        }

        return generator.getXml();
    }

    public static class TypeResultData extends IqData {

    }

    public static class TypeSetData extends IqData {
        public String devName;
        public String open;

    }
}
