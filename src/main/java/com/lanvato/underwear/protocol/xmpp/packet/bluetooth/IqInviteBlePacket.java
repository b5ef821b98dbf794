/*
 * Serializes a game invitation IQ ("invite" in "jabber:iq:game") whose child element carries the
 * inviting user's bare JID, nickname, device type values and current network type. A caller
 * creates it with a type and recipient, then attaches TypeData through setData. getChildElementXML
 * builds the XML from that data. Set and result packets accept only TypeData, while error packets
 * take any IqData.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.App;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.NetworkUtils;

public class IqInviteBlePacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "invite";

    private IqData data;

    public IqInviteBlePacket() throws XmppException {
        super();
    }

    public IqInviteBlePacket(String type, Jid to) {
        super(type, to, XMLNS, CHILDTYPE);
    }

    public TypeData getData() {
        return (TypeData) data;
    }

    public void setData(IqData data) {
        String type = getType();
        if (data == null || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        // Set and result share the same payload class, so both branches store TypeData. Any other
        // pairing, including a "get" packet, ends in the exception below.
        if ("set".equals(type) && (data instanceof TypeData)) {
            this.data = data;
        } else if ("result".equals(type) && data instanceof TypeData) {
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
        // Error data, or no data at all, adds no elements. TypeData needs a non-null user, or a
        // NullPointerException is thrown here.
        if (data instanceof TypeData) {
            TypeData typedata = (TypeData) data;

            xml.startTag("jid");
            xml.text(typedata.user.getJid().getJIDWithoutResource());
            xml.endTag();

            xml.startTag("nick");
            xml.text(typedata.user.getNick());
            xml.endTag();

            xml.startTag("dev");
            // DataFactoryUtil.formatUnderWear reduces the user's device list to one underwear
            // type, and that type's values become the element text.
            xml.text(DataFactoryUtil.formatUnderWear(typedata.user.getDevList()).getTypeValues());
            xml.endTag();

            xml.startTag("network_from");
            // The network type is read from the app context when the XML is built, not taken from
            // TypeData.network.
            xml.text(NetworkUtils.getNetType(App.getInstance()));
            xml.endTag();


        }
        return xml.getXml();
    }

    public static class TypeData extends IqData {
        public User user;
        public boolean online;
        public String network;      //网络方式
    }

}
