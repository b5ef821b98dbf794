/*
 * Base parser for incoming <message> strings. parsePacket creates the packet reflectively from the
 * class given to the constructor, checks that the root is <message>, and copies from, to, id and
 * type off it. It then passes the whole original string, not just the body, to the abstract
 * parseElement for subclass-specific content. Any other root throws an XmppException, and read
 * errors are wrapped the same way. The reader is closed in every case. processPacket is left to
 * subclasses.
 */
package com.lanvato.core.protocol.xmpp.processer;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public abstract class MessagePacketProcesser implements IPacketProcesser {

    private Class<?> packetCls;

    public MessagePacketProcesser(Class<?> packetCls) {
        this.packetCls = packetCls;
    }

    @Override
    public IPacket parsePacket(String packet) throws XmppException {
        XmlStreamReader reader = null;
        MessagePacket messagePacket;
        try {
            // packetCls must be a MessagePacket subclass with an accessible no-arg constructor. An
            // abstract class or a hidden constructor gives an XmppException, and a wrong type
            // gives a ClassCastException.
            messagePacket = (MessagePacket) packetCls.newInstance();
        } catch (InstantiationException e) {
            throw new XmppException(e);
        } catch (IllegalAccessException e) {
            throw new XmppException(e);
        }
        try {
            reader = new XmlStreamReader(packet);
            reader.skipToNextStartTag();
            // Unlike the iq parser, any root other than <message> is rejected, not returned
            // unparsed.
            if (reader.getType() == XmlPullParser.START_TAG &&
                    MessagePacket.ELEMENT_NAME
                            .equals(reader.getName())) {
                messagePacket.setFrom(Jid.parseJID(reader
                        .getAttribute("from")));
                messagePacket.setTo(Jid.parseJID(reader
                        .getAttribute("to")));
                messagePacket.setId(reader
                        .getAttribute("id"));
                messagePacket.setType(reader
                        .getAttribute("type"));

                // Receives the raw string, so a subclass must parse it again itself; the return
                // value is ignored.
                parseElement(messagePacket, packet);

            } else {
                throw new XmppException("xml isn't message xml");
            }

        } catch (IOException e) {
            throw new XmppException(e);
        } finally {
            if (reader != null)
                reader.close();
        }

        return messagePacket;
    }

    public abstract MessagePacket parseElement(MessagePacket messagePacket,
                                               String packet) throws XmppException;


}
