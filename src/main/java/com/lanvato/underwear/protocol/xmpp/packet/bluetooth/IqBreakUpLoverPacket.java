/*
 * Builds the delete request of the lover namespace; apart from the child type it serializes
 * exactly like the add request. A set packet holding TypeSetData yields an optional status element
 * plus the logged-in user's nick, read through the App logic at serialization time. Result and
 * error packets yield no children. setData checks that the data subclass matches the iq type, and
 * the getters cast it back.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.App;
import com.lanvato.underwear.model.user.User;

public class IqBreakUpLoverPacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:lover";
    public static final String CHILDTYPE = "delete";
    private IqData data;

    public IqBreakUpLoverPacket() throws XmppException {
    }

    public IqBreakUpLoverPacket(String type, Jid toJid) {
        super(type, toJid, XMLNS, CHILDTYPE);
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) this.data;
    }

    /**
     * Both getters cast without checking, so reading set data from a result packet throws
     * ClassCastException.
     */
    public TypeResultData getData4Result() {
        return (TypeResultData) this.data;
    }


    /**
     * set needs TypeSetData and result needs TypeResultData, while error accepts any data;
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
    protected String getChildElementXML() {

        //<status type="..."/>
        //<nick>昵称</nick>

        XmlGenerator generator = new XmlGenerator();

        TypeSetData sdata;
        if (this.data instanceof TypeSetData) {
            sdata = (TypeSetData) this.data;

            // Skipped when type is null or empty, so only nick is sent.
            if (!TextUtils.isEmpty(sdata.type)) {
                generator.startTag("status");
                generator.attribute("type", sdata.type);
                generator.endTag();
            }

            generator.startTag("nick");
            // The nick belongs to the current user rather than to the data; user and errCode in
            // TypeSetData are not serialized.
            String nick = App.getInstance().getLogicManager().getUserLogic().getMe().getNick();
            generator.text(nick);
            generator.endTag();
        }

        return generator.getXml();
    }

    public static class TypeResultData extends IqData {
        public User user;
        public boolean online;
        public String type;
        public int errCode;
    }

    public static class TypeSetData extends IqData {
        public String type;
        public int errCode;
        public User user;
    }
}
