/*
 * Builds an outgoing message whose child is a jabber:x:event element. That element holds an id tag
 * with the packet's id, followed by an empty delivered tag. The opening message tag always names
 * the recipient, and adds a from attribute only when a sender is set.
 */
package com.lanvato.underwear.protocol.xmpp.message;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;

public class XEventMessagePacket extends MessagePacket {

    private PacketData data;

    public XEventMessagePacket() {

    }

    public XEventMessagePacket(String type, Jid to) {
        super(type, to);
    }

    public PacketData getData() {
        return data;
    }

    public void setData(PacketData data) {
        if (data == null) {
            throw new IllegalArgumentException("data or type is null");
        }
        this.data = data;
    }

    @Override
    protected String getChildElementXML() {
        XmlGenerator generator = new XmlGenerator();
        generator.startTag("x");
        generator.attribute("xmlns", "jabber:x:event");

        generator.startTag("id");
        // The id is read when the XML is built, so setId must be called before serialising for the
        // event to name the intended message.
        generator.text(getId());
        generator.endTag();

        generator.startTag("delivered");
        generator.endTag();

        generator.endTag();

        return generator.getXml();
    }

    @Override
    protected String getMessageStart() {
        String message;
        // getTo() is dereferenced in both branches, so a recipient must be set before the start
        // tag is built.
        if (getFrom() == null) {
            message = String.format("<message to='%s'>", getTo().toString());
        } else {
            message = String.format("<message to='%s' from='%s'>", getTo().toString(), getFrom().toString());
        }
        return message;
    }

    public static class PacketData{
        public String delivered;
    }
}
