/*
 * Requests unbinding of a device with an "unbind" IQ in "jabber:iq:device", always addressed to
 * the JID constant. A set packet carries TypeSetData naming the device and its underwear type, and
 * getChildElementXML writes these as one device element. Result and error packets store data
 * without writing any XML.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.bluetooth.Underwear;

public class IqUnBindBLEPacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:device";
    public static final String CHILDTYPE = "unbind";
    public static final String JID = "sess-man@192.168.1.12";

    private IqData data;

    public IqUnBindBLEPacket() throws XmppException {
        super();
    }

    public IqUnBindBLEPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) data;
    }

    public void setData(IqData data) {
        String type = getType();
        if (data == null || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        // Set requires TypeSetData and result requires TypeResultData, while error accepts any
        // IqData. Every other pairing throws IllegalArgumentException.
        if ("set".equals(type) && (data instanceof TypeSetData)) {
            this.data = data;
        } else if ("result".equals(type) && (data instanceof TypeResultData)) {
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

        if (data instanceof TypeSetData) {
            TypeSetData typedata = (TypeSetData) data;

            // Produces one device element with a type attribute taken from the underwear type's
            // type values and the BLE name as text. A null underwearType throws
            // NullPointerException.
            xml.startTag("device");
            xml.attribute("type", typedata.underwearType.getTypeValues());
            xml.text(typedata.BLEName);
            xml.endTag();

        }
        return xml.getXml();
    }

    public static class TypeSetData extends IqData {
        public String BLEName;                     //ble设备名字
        public Underwear.UnderwearType underwearType;         //设备类型

    }

    public static class TypeResultData extends IqData {

    }

}
