/*
 * Builds the accept iq of the game namespace. For a set request it reports the local device type
 * plus the network types of both sides. setData ties the stored data subclass to the iq type, and
 * the typed getters cast it back. getChildElementXML writes children only when set data is held,
 * so result and error packets carry an empty child.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.App;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.ui.app.utils.NetworkUtils;

public class IqAcceptInviteBlePacket extends IqPacket {

    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "accept";
    private IqData data;

    public IqAcceptInviteBlePacket() throws XmppException {
    }

    public IqAcceptInviteBlePacket(String type, Jid toJid) {
        super(type, toJid, XMLNS, CHILDTYPE);
    }


    /**
     * Casts without checking, so calling the wrong getter, for example after error data was
     * stored, throws ClassCastException.
     */
    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) data;
    }

    /**
     * Must be called after the type is known. set needs TypeSetData and result needs
     * TypeResultData, while error accepts any subclass; anything else, including null, throws
     * IllegalArgumentException.
     */
    public void setData(IqData data) {
        String type = getType();
        if (data != null && !TextUtils.isEmpty(type)) {

            if ("set".equals(type) && data instanceof TypeSetData) {
                this.data = data;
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
        //        <dev>devType</dev>
        //        <network_from>wifi</network_from>
        //        <network_to>wifi</network_to>

        XmlGenerator generator = new XmlGenerator();

        TypeSetData sdata;
        if (data instanceof TypeSetData) {
            sdata = (TypeSetData) data;
            generator.startTag("dev");
            // underwearType must be set, as getTypeValues is called on it directly.
            generator.text(sdata.underwearType.getTypeValues());
            generator.endTag();

            generator.startTag("network_from");
            // The local network type is read from the device at serialization time rather than
            // stored in the data.
            generator.text(NetworkUtils.getNetType(App.getInstance()));
            generator.endTag();

            generator.startTag("network_to");
            generator.text(sdata.network);
            generator.endTag();
        }

        return generator.getXml();
    }

    public static class TypeSetData extends IqData {

        public Underwear.UnderwearType underwearType;
        public String network;

    }

    public static class TypeResultData extends IqData {
    }
}
