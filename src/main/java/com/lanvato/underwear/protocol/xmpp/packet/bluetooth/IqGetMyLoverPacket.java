/*
 * Builds a "find" IQ in the "jabber:iq:lover" namespace, always addressed to the JID constant, and
 * keeps reply data attached through setData. Result packets accept only TypeResultData and error
 * packets accept any IqData.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.underwear.model.user.User;

public class IqGetMyLoverPacket extends IqPacket {
    public static final String CHILDTYPE = "find";
    public static final String XMLNS = "jabber:iq:lover";
    public static final String JID = "sess-man@192.168.1.12";

    private IqData data;

    public IqGetMyLoverPacket() throws XmppException {
        super();
    }

    /**
     * The IQ type comes from the caller, and the destination is always the JID constant.
     */
    public IqGetMyLoverPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    /**
     * Casts the stored data, so it returns null before setData runs. It throws ClassCastException
     * when an error packet holds another IqData subclass.
     */
    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public void setData(IqData data) {
        String type = getType();

        if (data == null || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("data or type is null");
        }

        if ("result".equals(type) && data instanceof TypeResultData) {
            this.data = data;
        } else if ("error".equals(type)) {
            this.data = data;
        } else {
            throw new IllegalArgumentException("data's type isnot match to iq's type");
        }
    }

    public static class TypeResultData extends IqData {
        public User user;
    }
}
