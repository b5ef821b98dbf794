/*
 * Builds a jabber:iq:register packet that creates an account, always addressed to the constant
 * server value JID. For a set packet carrying TypeSetData, the child holds the account's identify
 * value as username together with its password. setData enforces that pairing and lets error
 * packets take any data.
 */
package com.lanvato.underwear.protocol.xmpp.packet.account;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.user.User;

public class IqRegisterPacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:register";
    /**
     * 服务器JID 域名.
     */
    public static final String JID = "192.168.1.12";
    private IqData data;

    public IqRegisterPacket() throws XmppException {
    }

    public IqRegisterPacket(String type) {
        // Passes the constant JID where IqChangePwdPacket passes its recipient Jid, so every typed
        // register packet targets the same server.
        super(type, JID, XMLNS);
    }

    @Override
    public String getChildElementXML() {
        XmlGenerator generator = new XmlGenerator();

        if (data instanceof TypeSetData) {
            TypeSetData existData = (TypeSetData)data;
            generator.startTag("username");
            // The account on the data must be non-null, or reading its identify value throws
            // NullPointerException.
            generator.text(existData.account.getIdentify());
            generator.endTag();

            generator.startTag("password");
            generator.text(existData.account.getPassword());
            generator.endTag();
        }

        return generator.getXml();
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

    /**
     * The cast is unchecked, so it fails for error packets whose data is not TypeSetData.
     */
    public TypeSetData getData4Set() {
        return (TypeSetData)data;
    }

    public static class TypeSetData extends IqData{
        public Account account;
        public User user;
    }
}
