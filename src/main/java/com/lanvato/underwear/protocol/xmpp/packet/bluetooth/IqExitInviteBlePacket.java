/*
 * Builds the exit request of the game namespace. For a set packet holding TypeSetData,
 * getChildElementXML writes the bare jid and the nick of the user in the data, whereas the lover
 * packets send the local user's nick. Result and error packets write no children. setData pairs iq
 * type with data subclass, and the getters cast the data back.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.user.User;

public class IqExitInviteBlePacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "exit";
    private IqData data;

    public IqExitInviteBlePacket() throws XmppException {
    }

    public IqExitInviteBlePacket(String type, Jid toJid) {
        super(type, toJid, XMLNS, CHILDTYPE);
    }

    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) data;
    }

    /**
     * result needs TypeResultData and set needs TypeSetData; the checks are exclusive, so their
     * order has no effect. error takes any data, and other cases throw IllegalArgumentException.
     */
    public void setData(IqData data) {
        String type = getType();
        if (data != null && !TextUtils.isEmpty(type)) {

            if ("result".equals(type) && data instanceof TypeResultData) {
                this.data = data;
            } else if ("set".equals(type) && data instanceof TypeSetData) {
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
        //<jid>来源jid</jid>
        //<nick>昵称</nick>
        XmlGenerator generator = new XmlGenerator();

        TypeSetData sdata;
        if (this.data instanceof TypeSetData) {
            sdata = (TypeSetData) this.data;

            generator.startTag("jid");
            // user and its jid must be non-null here. The resource part is dropped, so only the
            // bare address is sent.
            generator.text(sdata.user.getJid().getJIDWithoutResource());
            generator.endTag();

            generator.startTag("nick");
            generator.text(sdata.user.getNick());
            generator.endTag();

        }

        return generator.getXml();
    }

    public static class TypeSetData extends IqData {

        public User user;
    }

    public static class TypeResultData extends IqData {
    }
}
