/*
 * Builds a jabber:iq:register packet that changes a password. The username is taken from the
 * recipient Jid, and the new password comes from TypeSetData. setData accepts TypeSetData only for
 * type set, accepts any data for error, and throws for every other type.
 */
package com.lanvato.underwear.protocol.xmpp.packet.account;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqChangePwdPacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:register";

    private IqData data;

    public IqChangePwdPacket() throws XmppException {
    }

    public IqChangePwdPacket(String type, Jid to) {
        super(type, to, XMLNS);
    }

    public void setData(IqData data) {
        String type = getType();

        if (data == null || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("data or type is null");
        }

        if ("set".equals(type)) {
            if (data instanceof TypeSetData) {
                this.data = data;
                return;
            }
        } else if ("error".equals(type)) {
            this.data = data;
            return;
        }

        throw new IllegalArgumentException("data's type isnot match to iq's type");
    }

    public TypeSetData getData4Set() {
        return (TypeSetData)data;
    }

    @Override
    public String getChildElementXML() {
        XmlGenerator generator = new XmlGenerator();

        // Without TypeSetData, as with error data or no data at all, nothing is written into the
        // child.
        if (data instanceof TypeSetData) {
            TypeSetData existData = (TypeSetData)data;

            generator.startTag("username");
            // The username comes from the recipient Jid, so the packet must be built with the
            // account's own Jid as its to value.
            generator.text(getTo().getUsername());
            generator.endTag();

            generator.startTag("password");
            generator.text(existData.pwd);
            generator.endTag();
        }

        return generator.getXml();
    }

    @Override
    protected String getIqStart() {
        // The recipient value is written as the from attribute, and no to attribute is written.
        return String.format("<iq xmlns='jabber:client' id='%s' type='%s' from='%s'>", getId(), getType(), getTo());
    }

    public static class TypeSetData extends IqData{
        public String pwd;
    }

}
