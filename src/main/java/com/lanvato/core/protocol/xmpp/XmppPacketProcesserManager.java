/*
 * Routes received stanza XML to registered processers and returns the parsed packet. Processers
 * sit in separate HashMaps for each stanza kind, filled by the register methods. Each process
 * method pulls a key from the XML, looks it up, and for iq, message and presence falls back to a
 * do-nothing processer. It then calls parsePacket followed by processPacket on the processer it
 * chose. For iq, a processer keyed by the child's namespace and type wins over one registered for
 * the stanza id.
 */
package com.lanvato.core.protocol.xmpp;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;
import com.lanvato.core.protocol.xmpp.packet.PresencePacket;
import com.lanvato.core.protocol.xmpp.packet.StreamErrorPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.core.protocol.xmpp.processer.MessagePacketProcesser;
import com.lanvato.core.protocol.xmpp.processer.PresencePacketProcesser;
import com.lanvato.core.protocol.xmpp.processer.StreamErrorPacketProcesser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class XmppPacketProcesserManager {

    public static final String TAG = XmppPacketProcesserManager.class.getSimpleName();

    private Map<String, IqPacketProcesser> iqMapper = new HashMap<String, IqPacketProcesser>();
    /**
     * Keyed by the iq id attribute and consulted only when no namespace processer matches; entries
     * stay until unregisterIqById removes them.
     */
    private Map<String, IqPacketProcesser> iqIdMapper = new HashMap<String, IqPacketProcesser>();
    private Map<String, MessagePacketProcesser> messageMapper = new HashMap<String, MessagePacketProcesser>();
    private Map<String, PresencePacketProcesser> presenceMapper = new HashMap<String, PresencePacketProcesser>();
    private Map<String, StreamErrorPacketProcesser> streamErrorMapper = new HashMap<String, StreamErrorPacketProcesser>();

    public void registerIq(String key, IqPacketProcesser processer) {
        // A later registration under the same key replaces the earlier one.
        iqMapper.put(key, processer);
    }

    public void unregisterIq(String key) {
        iqMapper.remove(key);
    }

    public void registerIqById(String id, IqPacketProcesser processer) {
        iqIdMapper.put(id, processer);
    }

    public void unregisterIqById(String id) {
        iqIdMapper.remove(id);
    }

    public void registerMessage(String type, MessagePacketProcesser processer) {
        messageMapper.put(type, processer);
    }

    public void unregisterMessage(String type) {
        messageMapper.remove(type);
    }

    public void registerStreamError(String type, StreamErrorPacketProcesser processer) {
        streamErrorMapper.put(type, processer);
    }

    public void unregisterStreamError(String type) {
        streamErrorMapper.remove(type);
    }

    IqPacket processIqPacket(String xml) throws XmppException {
        XmlStreamReader reader = null;
        // Stays empty unless the first start tag is an iq carrying an id.
        String id = "";
        String xmlns = "";
        String childType = ""; 
        
        try {
            reader = new XmlStreamReader(xml);
            reader.skipToNextStartTag();
            if (reader.getType() == XmlPullParser.START_TAG) {
                String nodeName = reader.getName();
                if ("iq".equals(nodeName)) {
                    id = reader.getAttribute("id");
                }
            }
            // The child element is read from the full XML, separately from the reader above.
            IqChildNode child = XmppUtils.getIqPacketChildNode(xml);
            if (child != null) {
                xmlns = child.getXmlns();
                childType = child.getType();
            }
        } catch (IOException ioe) {
            // Wrapped so the read loop in the connection handler logs it and keeps reading.
            throw new XmppException(ioe);
        } finally {
            // Closed on both success and failure.
            if (reader != null) {
                reader.close();
            }
        }

        String processerkey = XmppUtils.formatProcesserKey(xmlns, childType);
        IqPacketProcesser processer = iqMapper.get(processerkey);
        if (processer == null) {
            // Falls back to a processer waiting on this exact id, e.g. one registered for a
            // request's reply.
            processer = iqIdMapper.get(id);
        }
        if (processer == null) {
            // The fallback leaves the child element unparsed and does nothing on process, so an
            // unmatched iq still returns the packet that parsePacket builds.
            processer = new IqPacketProcesser(IqPacket.class) {

                @Override
                public IqPacket parseQueryChildElement(IqPacket packet, String xml) throws XmppException {
                    return packet;
                }

                @Override
                public void processPacket(IPacket packet) {

                }

            };
        }
        // Parsing comes first so processPacket receives the filled packet, which is also returned
        // for queueing.
        IqPacket packet = (IqPacket) processer.parsePacket(xml);
        processer.processPacket(packet);
        return packet;
    }

    MessagePacket processMessagePacket(String xml) throws XmppException {
        String type;
        try {
            // The type string is the message map key; a missing type still works as a lookup,
            // since HashMap accepts a null key.
            type = XmppUtils.getMessagePacketType(xml);
        } catch (IOException e) {
            throw new XmppException(e);
        }

        MessagePacketProcesser processer = messageMapper.get(type);
        if (processer == null) {
            // Unregistered message types still return a packet, with no extra element parsing.
            processer = new MessagePacketProcesser(MessagePacket.class) {

                @Override
                public MessagePacket parseElement(MessagePacket packet, String xml) throws XmppException {
                    return packet;
                }

                @Override
                public void processPacket(IPacket packet) {

                }

            };
        }
        MessagePacket packet = (MessagePacket) processer.parsePacket(xml);
        processer.processPacket(packet);
        return packet;
    }

    PresencePacket processPresencePacket(String xml) throws XmppException {
        String type;
        try {
            // The presence type is read with the same helper that message stanzas use.
            type = XmppUtils.getMessagePacketType(xml);
        } catch (IOException e) {
            throw new XmppException(e);
        }

        PresencePacketProcesser processer = presenceMapper.get(type);
        if (processer == null) {
            processer = new PresencePacketProcesser(PresencePacket.class) {

                @Override
                public void processPacket(IPacket packet) {

                }

            };
        }
        PresencePacket packet = (PresencePacket) processer.parsePacket(xml);
        processer.processPacket(packet);
        return packet;
    }

    StreamErrorPacket processStreamErrorPacket(String xml) throws XmppException {
        String type;
        try {
            type = XmppUtils.getStreamErrorPacketType(xml);
        } catch (IOException e) {
            throw new XmppException(e);
        }

        StreamErrorPacketProcesser processer = streamErrorMapper.get(type);
        StreamErrorPacket packet = null;
        // An unregistered stream error type parses nothing, and the method returns null.
        if (processer == null) {
        } else {
            packet = (StreamErrorPacket) processer.parsePacket(xml);
            processer.processPacket(packet);
        }
        return packet;
    }
}
