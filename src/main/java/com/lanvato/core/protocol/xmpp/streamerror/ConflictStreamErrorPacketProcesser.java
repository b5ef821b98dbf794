/*
 * Turns a stream:error reply that contains a conflict element into a ConflictStreamErrorPacket and
 * reports it to the client's listener. parsePacket checks the root element, scans its children for
 * conflict and sid, and rejects input lacking conflict; processPacket then passes the packet's
 * stream id to onConnectConflict.
 */
package com.lanvato.core.protocol.xmpp.streamerror;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.processer.StreamErrorPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * 流冲突错误包处理者，通知客户端连接冲突
 */
public class ConflictStreamErrorPacketProcesser extends StreamErrorPacketProcesser {
    private IMXmppClient client = null;

    public ConflictStreamErrorPacketProcesser(IMXmppClient conn) {
        client = conn;
    }

    @Override
    public void processPacket(IPacket packet) {
        // Returns without notice when no client was given, the packet is of another type, or the
        // client has no listener, so nothing is reported in those cases.
        if (client == null
                || ! (packet instanceof ConflictStreamErrorPacket)) {
            return;
        }

        IMXmppClientListener listener = client.getClientListener();

        if (listener == null) {
            return;
        }

        ConflictStreamErrorPacket dataPacket = (ConflictStreamErrorPacket) packet;

        // If the source xml had no sid element, the stream id passed here is the empty string the
        // packet starts with.
        listener.onConnectConflict(dataPacket.getStreamId());
    }

    /*

     <stream:error>
     <conflict xmlns="urn:ietf:params:xml:ns:xmpp-streams"></conflict>
     <sid>stream id</sid>
     </stream:error>

     */
    @Override
    public IPacket parsePacket(String xml) throws XmppException {
        ConflictStreamErrorPacket packet = new ConflictStreamErrorPacket();
        XmlStreamReader reader = null;
        boolean conflict = false;

        try {
            reader = new XmlStreamReader(xml);
            reader.skipToNextStartTag();

            if (reader.getType() != XmlPullParser.START_TAG) {
                //------ 必须从START_TAG开始 ---------
                throw new XmppException("xml isn't stream:error xml");
            }

            String name = reader.getName();

            if (!"stream:error".equals(name)) {
                throw new XmppException("xml isn't stream:error conflict xml");
            }

            // Reads event by event until the closing stream:error tag; children other than
            // conflict and sid, and their text, are skipped.
            while (true) {
                int type = reader.next();
                name = reader.getName();
                if (type == XmlPullParser.START_TAG) {
                    if ("conflict".equals(name)) {
                        conflict = true;
                    } else if ("sid".equals(name)) {
                        // sid is recorded whether or not conflict has been seen yet, so its order
                        // among the children does not matter.
                        String streamId = reader.parseText();
                        packet.setStreamId(streamId);
                    }
                } else {
                    if ("stream:error".equals(name) && type == XmlPullParser.END_TAG) {
                        break;
                    }
                }
            }

            if (!conflict) {
                throw new XmppException("xml isn't stream:error conflict xml");
            }
        } catch (IOException ioe) {
            throw new XmppException(ioe);
        } finally {
            // Closes the reader on every path, including the XmppException throws above.
            if (reader != null) {
                reader.close();
            }
        }

        return packet;
    }
}
