/*
 * Fills an existing MessagePacket from the XML of an incoming message by walking it with a pull
 * parser. An x element's xmlns becomes the packet type, and an id element's text becomes the
 * packet id. The walk returns at the closing message tag or on an IOException. The reader is
 * closed in finally.
 */
package com.lanvato.underwear.protocol.xmpp.message;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;
import com.lanvato.core.protocol.xmpp.processer.MessagePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class XEventMessagePacketProcesser extends MessagePacketProcesser {
    public XEventMessagePacketProcesser(Class<?> clazz, IMXmppClient mIMXmppClient) {
        super(clazz);
    }

    @Override
    public MessagePacket parseElement(MessagePacket packet, String elementText) throws XmppException {
        XmlStreamReader parser = null;
        try {
            parser = new XmlStreamReader(elementText);
            // Moves to the first start tag, so the first getType and getName in the loop already
            // see an element.
            parser.skipToNextStartTag();

            do {
                int e = parser.getType();
                String name = parser.getName();
                if (e == XmlPullParser.START_TAG) {
                    if ("x".equals(name)) {
                        String xml = parser.getAttribute("xmlns");
                        // The namespace is used as the type, so an event payload gives the packet
                        // type jabber:x:event (MessageType.TYPE_X_EVENT).
                        packet.setType(xml);
                    } else if ("id".equals(name)) {
                        packet.setId(parser.parseText());
                    }
                } else if (e == XmlPullParser.END_TAG) {
                    if ("message".equals(name)) {
                        return packet;
                    }
                }

                parser.next();
            } while (true);
        } catch (IOException e) {
            // On a read error the packet is returned with whatever type and id were set before the
            // failure.
            return packet;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    @Override
    public void processPacket(IPacket packet) {

    }
}
