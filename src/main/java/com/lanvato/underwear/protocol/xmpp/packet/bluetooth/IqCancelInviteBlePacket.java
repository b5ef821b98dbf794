/*
 * Builds the cancel request of the game namespace, which never carries any child content. setData
 * validates the data against the iq type but keeps only result and error data, which
 * getData4Result can read.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqCancelInviteBlePacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "cancel";
    private IqData data;

    public IqCancelInviteBlePacket() throws XmppException {
    }

    public IqCancelInviteBlePacket(String type, Jid toJid) {
        super(type, toJid, XMLNS, CHILDTYPE);
    }

    /**
     * Casts without checking; error data of another subclass throws ClassCastException here.
     */
    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    /**
     * Set data passes validation yet leaves the field unchanged, so a set packet never holds data
     * through this method.
     */
    public void setData(IqData data) {
        String type = getType();
        if (data != null && !TextUtils.isEmpty(type)) {

            if ("set".equals(type) && data instanceof TypeSetData) {
                // set data carries nothing and is not kept
            } else if ("result".equals(type) && data instanceof TypeResultData) {
                this.data = data;
            } else if ("error".equals(type)) {
                this.data = data;
            } else {
                throw new IllegalArgumentException("data's type isnot match to iq's type");
            }
        } else {
            throw new IllegalArgumentException("data or type is null");
        }
    }

    @Override
    public String getChildElementXML() {
        // Returns the generator's output with nothing added, whatever the iq type and data.
        XmlGenerator generator = new XmlGenerator();
        return generator.getXml();
    }

    public static class TypeSetData extends IqData {
    }

    public static class TypeResultData extends IqData {
    }
}
