/*
 * Static helpers that peek at a raw XMPP stanza string to decide how it should be handled, without
 * building a full packet object. Each getter opens its own XmlStreamReader over the string and
 * skips to the first start tag. It checks that this root is the expected element, then reads event
 * by event until it finds the wanted child or reaches the root's end tag. formatProcesserKey joins
 * a namespace and an optional type into one string key.
 */
package com.lanvato.core.protocol.xmpp;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;
import com.lanvato.core.protocol.xmpp.packet.StreamErrorPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class XmppUtils {

    /**
     * An empty or null type yields the namespace alone; otherwise the two are joined with a dash,
     * e.g. ("jabber:iq:roster", "set") gives "jabber:iq:roster-set".
     */
    public static String formatProcesserKey(String xmlns, String type) {
        if (TextUtils.isEmpty(type))
            return xmlns;
        return String.format("%s-%s", xmlns, type);
    }

    /**
     * Returns null when the root is not <iq>. Otherwise it returns an IqChildNode describing the
     * first child start tag after <iq>, whatever its name, including <error>. If </iq> comes
     * first, the node's fields stay unset.
     */
    public static IqChildNode getIqPacketChildNode(String xml) throws XmppException, IOException {
        IqChildNode iqChildNode = null;
        XmlStreamReader reader = new XmlStreamReader(xml);
        reader.skipToNextStartTag();
        if (reader.getType() == XmlPullParser.START_TAG && IqPacket.ELEMENT_NAME.equals(reader.getName())) {
            iqChildNode = new IqChildNode();
            while (true) {
                int eventType = reader.next();
                String name = reader.getName();
                // Only the first child is inspected; the loop stops at it, so later siblings are
                // never read.
                if (eventType == XmlPullParser.START_TAG) {
                    iqChildNode.setName(name);
                    iqChildNode.setXmlns(reader.getAttribute("xmlns"));
                    iqChildNode.setType(reader.getAttribute("type"));
                    break;
                } else if (eventType == XmlPullParser.END_TAG && IqPacket.ELEMENT_NAME.equals(name)) {
                    break;
                }
            }
        }
        return iqChildNode;
    }

    /**
     * Prefers the message's own type attribute. Only when that is empty does it fall back to the
     * xmlns of the first <x> child. Returns null when the root is not <message>, and keeps the
     * empty type value when no <x> is found.
     */
    public static String getMessagePacketType(String xml) throws XmppException, IOException {
        String xmlns = null;
        XmlStreamReader reader = new XmlStreamReader(xml);
        reader.skipToNextStartTag();
        if (reader.getType() == XmlPullParser.START_TAG &&
                MessagePacket.ELEMENT_NAME
                        .equals(reader.getName())) {
            // The xmlns variable first holds the type attribute and is only replaced by an <x>
            // namespace when this is empty.
            xmlns = reader.getAttribute("type");
            if (TextUtils.isEmpty(xmlns)) {
                while (true) {
                    int eventType = reader.next();
                    String name = reader.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if ("x".equals(name)) {
                            xmlns = reader.getAttribute("xmlns");
                            break;
                        }
                    } else if (eventType == XmlPullParser.END_TAG && MessagePacket.ELEMENT_NAME.equals(name)) {
                        break;
                    }
                }
            }
        }
        return xmlns;
    }

    /**
     * Has three outcomes: null when the root is not stream:error, "conflict" when a <conflict>
     * child appears, and "" for any other stream error.
     */
    public static String getStreamErrorPacketType(String xml) throws XmppException, IOException {
        String type = null;
        XmlStreamReader reader = new XmlStreamReader(xml);
        reader.skipToNextStartTag();
        if ((reader.getType() != XmlPullParser.START_TAG) || !StreamErrorPacket.ELEMENT_NAME
                .equals(reader.getName())) {
            return type;
        }
        // The empty string marks "a stream error, but not a conflict", which callers can tell
        // apart from null.
        type = "";
        while (true) {
            int eventType = reader.next();
            String name = reader.getName();
            if (eventType == XmlPullParser.START_TAG) {
                // Only the bare local name "conflict" matches; other stream error conditions leave
                // the result empty.
                if ("conflict".equals(name)) {
                    type = name;
                    break;
                }
            } else if (eventType == XmlPullParser.END_TAG &&
                    StreamErrorPacket.ELEMENT_NAME
                            .equals(name)) {
                break;
            }
        }
        return type;
    }
}
