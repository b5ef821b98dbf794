/*
 * Reports the outcome of a vCard edit request to the client's user-module listener. No payload is
 * parsed, because only the packet's type, id and error code are used. processPacket forwards
 * success or the error code only when the packet id equals the edit id held by the client.
 */
package com.lanvato.underwear.protocol.xmpp.processer.vcard;

import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppUserModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.vcard.IqVCardEditPacket;

/**
 * 个人其他信息编辑
 */
public class IqVCardEditPacketProcesser extends IqPacketProcesser {

    /**
     * Supplies both the listener and the expected edit id; when it is null, processPacket does
     * nothing.
     */
    private IMXmppClient client = null;

    public IqVCardEditPacketProcesser(Class<?> packetCls,
            IMXmppClient client) {
        super(packetCls);
        this.client = client;
    }

    @Override
    public void processPacket(IPacket packet) {
        if (null == this.client) {
            return;
        }
        if (packet instanceof IqVCardEditPacket) {
            IMXmppUserModuleListener userModuleListener = this.client
                    .getUserModuleListener();
            if (null != userModuleListener) {
                IqVCardEditPacket vcardPacket = (IqVCardEditPacket) packet;
                // Only the response whose id equals client.getEditVcardId() reaches the listener;
                // other IqVCardEditPacket responses are dropped without a callback.
                if (vcardPacket.getId().equals(client.getEditVcardId())) {
                    if ("result".equals(vcardPacket.getType())) {
                        // Success is reported with an error code of 0.
                        userModuleListener.onEditVCardResult(true, 0);
                    } else if ("error".equals(vcardPacket.getType())) {
                        userModuleListener.onEditVCardResult(false,
                                vcardPacket.getError().getCode());
                    }
                }
            }
        }
    }

    @Override
    public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml)
            throws XmppException {
        // The edit response carries nothing to parse, so the packet is returned unchanged.
        return iqPacket;
    }
}
