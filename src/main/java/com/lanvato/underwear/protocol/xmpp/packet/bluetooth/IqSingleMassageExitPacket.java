/*
 * Builds a "myexit" IQ in "jabber:iq:game", addressed either to the JID constant or to an explicit
 * recipient. setData pairs set with TypeSetData, result with TypeResultData and error with any
 * IqData. Any other pairing throws IllegalArgumentException.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqSingleMassageExitPacket extends IqPacket {
    public static final String XMLNS = "jabber:iq:game";
    public static final String CHILDTYPE = "myexit";
    public static final String JID = "remote-bob002@192.168.1.12";

    private IqData data;

    public IqSingleMassageExitPacket() throws XmppException {
        super();
    }

    /**
     * Uses the JID constant as the destination. The two-argument constructor below lets the caller
     * choose the recipient instead.
     */
    public IqSingleMassageExitPacket(String type) {
        super(type, JID, XMLNS, CHILDTYPE);
    }

    public IqSingleMassageExitPacket(String type, Jid to) {
        super(type, to, XMLNS, CHILDTYPE);
    }

    /**
     * Both payload classes have no fields. Each getter casts the stored data, so asking for the
     * wrong shape throws ClassCastException, and asking before setData returns null.
     */
    public TypeResultData getData4Result() {
        return (TypeResultData) data;
    }

    public TypeSetData getData4Set() {
        return (TypeSetData) data;
    }

    public void setData(IqData data) {
        String type = getType();
        if (data == null || TextUtils.isEmpty(type))
            throw new IllegalArgumentException("data or type is null");

        if ("set".equals(type) && (data instanceof TypeSetData)) {
            this.data = data;
        } else if ("result".equals(type) && data instanceof TypeResultData) {
            this.data = data;
        } else if ("error".equals(type)) {
            this.data = data;
        } else {
            throw new IllegalArgumentException("data's type isnot match to iq's type");
        }
    }

    public static class TypeSetData extends IqData {

    }

    public static class TypeResultData extends IqData {

    }

}
