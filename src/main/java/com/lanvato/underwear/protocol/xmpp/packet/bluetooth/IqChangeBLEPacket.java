/*
 * Builds the change request of the device namespace, addressed to the fixed JID constant; apart
 * from its child type it serializes like the bind request. A set packet holding TypeSetData writes
 * one device element, with the underwear type value as its type attribute and the Bluetooth name
 * as text. Other packets write no children.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.bluetooth.Underwear;

public class IqChangeBLEPacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:device";
    public static final String JID = "sess-man@192.168.1.12";
    public static final String CHILDTYPE = "change";
    private IqData data;

    public IqChangeBLEPacket() throws XmppException {
    }

    /**
     * The one-argument constructor always targets JID, so the destination cannot be chosen per
     * call.
     */
    public IqChangeBLEPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) this.data;
    }

    /**
     * set requires TypeSetData and result requires TypeResultData, while error accepts any data;
     * mismatches and null throw IllegalArgumentException.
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
        XmlGenerator generator = new XmlGenerator();
        //<device type="0">BLEName</device>
        TypeSetData sdata;
        if (this.data instanceof TypeSetData) {
            sdata = (TypeSetData) this.data;
            generator.startTag("device");
            // underwearType must be non-null, as getTypeValues is called on it unchecked.
            generator.attribute("type", sdata.underwearType.getTypeValues());
            generator.text(sdata.BLEName);
            generator.endTag();
        }

        return generator.getXml();
    }

    public static class TypeResultData extends IqData {

    }

    public static class TypeSetData extends IqData {
        public String BLEName;
        public Underwear.UnderwearType underwearType;
    }
}
