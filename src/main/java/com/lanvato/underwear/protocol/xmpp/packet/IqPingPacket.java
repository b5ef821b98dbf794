/*
 * An IQ packet in the urn:xmpp:ping namespace whose child element is named ping. Its opening iq
 * tag carries only id and type, with no to or from.
 */
package com.lanvato.underwear.protocol.xmpp.packet;

import com.lanvato.core.protocol.xmpp.packet.IqPacket;

public class IqPingPacket extends IqPacket {
    public static final String XMLNS = "urn:xmpp:ping";
    public static final String CHILD_NODE_NAME = "ping";

    public IqPingPacket() {
        setChildNodeName(CHILD_NODE_NAME);
    }

    public IqPingPacket(String type) {
        super(type, "", XMLNS);
        setChildNodeName(CHILD_NODE_NAME);
    }

    @Override
    protected String getIqStart() {
        return String.format("<iq id='%s' type='%s'>", getId(), getType());
    }
}
