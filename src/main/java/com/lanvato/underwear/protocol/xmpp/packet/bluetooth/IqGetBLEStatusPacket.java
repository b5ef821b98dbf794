/*
 * Builds the get request of the device namespace, addressed to the fixed JID constant.
 * getChildElementXML always emits one device element with a fixed type attribute, and adds
 * otherjid when the set data names a peer. The result data holds an error code, a jid and a list
 * of Underwear; nothing in this class reads those fields.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.bluetooth.Underwear;

import java.util.List;

public class IqGetBLEStatusPacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:device";
    public static final String JID = "sess-man@192.168.1.12";
    public static final String CHILDTYPE = "get";
    private IqData data;

    public IqGetBLEStatusPacket() throws XmppException {
    }

    public IqGetBLEStatusPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    public TypeResultData getData4Result() {
        return (TypeResultData) this.data;
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) this.data;
    }


    /**
     * set needs TypeSetData and result needs TypeResultData, while error takes any data;
     * everything else, including null, throws IllegalArgumentException.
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
        // Unlike the sibling packets, the data is cast without an instanceof check, so this must
        // only run while TypeSetData is stored. Other data throws ClassCastException, and null
        // data throws NullPointerException at the jid access.
        XmlGenerator generator = new XmlGenerator();
        //<device type="0" otherjid="..."/>

        TypeSetData sdata = (TypeSetData) this.data;
        generator.startTag("device");
        generator.attribute("type", "0");

        // otherjid is added only when jid is set and its bare form is non-empty; otherwise the
        // element carries just type.
        if (sdata.jid != null) {
            String jidStr = sdata.jid.getJIDWithoutResource();
            if (!TextUtils.isEmpty(jidStr)) {
                generator.attribute("otherjid", jidStr);
            }
        }

        generator.endTag();
        return generator.getXml();
    }


    public static class TypeResultData extends IqData {
        public int errCode;
        public Jid jid;
        public List<Underwear> devList;
    }

    public static class TypeSetData extends IqData {
        public Jid jid;
    }
}
