/*
 * Builds the XML for an XMPP chat message: an opening message tag that carries sender profile
 * attributes, followed by a body element and a type element. Both parts read from a single
 * ChatPacketData held by the packet, which is stored through setData. getMessageStart reads that
 * data with no null check, so setData must run before it; getChildElementXML instead emits nothing
 * when data is null. The sender nickname and the text body are passed through DES.encryptBase64
 * before being written, while the avatar, URLs and type are written as given.
 */
package com.lanvato.underwear.protocol.xmpp.packet.chat;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.user.Gender;

public class ChatMessagePacket extends MessagePacket {
    /**
     * Holds one message's payload and sender profile. type selects the body layout: "audio" writes
     * url and audioLen, "image" writes url, and any other value writes body text.
     * fromUnderwearType starts as NONE, so the fromdev attribute is left out unless a caller
     * changes it.
     */
    public static class ChatPacketData {
        public String type;
        public String url;
        public int audioLen;
        public String body;

        public String network_from;

        public String fromNick;
        public String fromPhoto;
        public Gender fromGender;

        public Underwear.UnderwearType fromUnderwearType = Underwear.UnderwearType.NONE;
    }

    private ChatPacketData data;

    public ChatMessagePacket() {
        super();
    }

    public ChatMessagePacket(String messageType, Jid to) {
        super(messageType, to);
    }

    public ChatPacketData getData() {
        return this.data;
    }

    /**
     * 为了保证消息格式规范，禁止set为null
     */
    public void setData(ChatPacketData data) {
        // Only a null holder is rejected; the fields inside it, including type, are not checked
        // here.
        if (data == null)
            throw new IllegalArgumentException("data or type is null");
        this.data = data;
    }

    @Override
    protected String getMessageStart() {
        String messageStartXml;
        // Null nickname and photo are replaced with empty strings on the shared data object, so
        // the change persists for later calls; otherwise String.format would write the text "null"
        // into the attributes.
        if (data.fromNick == null) {
            data.fromNick = "";
        }
        if (data.fromPhoto == null) {
            data.fromPhoto = "";
        }
        // The two branches differ only in whether a from attribute follows to; with no sender JID,
        // the from attribute is omitted.
        if (getFrom() == null) {
            messageStartXml = "<message type='%s' id='%s' to='%s' fromnick='%s' fromavatar='%s' fromsex='%s' ";
            // The format string is assembled first, and the matching format call below must pass
            // the optional values in the same order: fromdev, then network_from.
            if (data.fromUnderwearType != Underwear.UnderwearType.NONE)
                messageStartXml += "fromdev='%s' ";

            // No trailing space is needed after this attribute because the closing ">" comes next.
            if (!TextUtils.isEmpty(data.network_from)) {
                messageStartXml += "network_from='%s'";
            }
            messageStartXml += ">";

            // Four combinations are possible. For example, with a device type set and network_from
            // empty, the string has seven placeholders and receives seven arguments, the last
            // being getTypeValues().
            if (data.fromUnderwearType != Underwear.UnderwearType.NONE) {
                if (TextUtils.isEmpty(data.network_from))
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender, data.fromUnderwearType.getTypeValues());
                else
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender, data.fromUnderwearType.getTypeValues(), data.network_from);
            } else {
                if (TextUtils.isEmpty(data.network_from))
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender);
                else
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender, data.network_from);
            }
        } else {
            // Same layout as above, with the sender JID inserted as the fourth argument.
            messageStartXml = "<message type='%s' id='%s' to='%s' from='%s' fromnick='%s' fromavatar='%s' fromsex='%s' ";
            if (data.fromUnderwearType != Underwear.UnderwearType.NONE) {
                messageStartXml += "fromdev='%s' ";
            }

            if (!TextUtils.isEmpty(data.network_from)) {
                messageStartXml += "network_from='%s'";
            }
            messageStartXml += ">";

            if (data.fromUnderwearType != Underwear.UnderwearType.NONE) {
                if (TextUtils.isEmpty(data.network_from))
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), getFrom().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender, data.fromUnderwearType.getTypeValues());
                else
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), getFrom().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender, data.fromUnderwearType.getTypeValues(), data.network_from);
            } else {
                if (TextUtils.isEmpty(data.network_from))
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), getFrom().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender);
                else
                    messageStartXml = String.format(messageStartXml, getType(), getId(), getTo().toString(), getFrom().toString(), DES.encryptBase64(data.fromNick), data.fromPhoto, data.fromGender, data.network_from);
            }
        }
        return messageStartXml;
    }

    @Override
    protected String getChildElementXML() {
        // For example, type "image" with url "u" gives a body element with attribute url="u", then
        // a type element containing "image". When data is set, data.type must be non-null, because
        // equals is called on it.
        XmlGenerator xmlGen = new XmlGenerator();
        if (data != null) {
            // 语音消息
            if (data.type.equals("audio")) {
                xmlGen.startTag("body");
                xmlGen.attribute("url", data.url);
                // audioLen is written as its decimal string, for example 12 becomes "12".
                xmlGen.attribute("audioLen", data.audioLen + "");
                xmlGen.endTag();
            }
            // 图片消息
            else if (data.type.equals("image")) {
                xmlGen.startTag("body");
                xmlGen.attribute("url", data.url);
                xmlGen.endTag();
            } else {
                // Every type other than audio or image, including plain text, writes the body text
                // through DES.encryptBase64.
                xmlGen.startTag("body");
                xmlGen.text(DES.encryptBase64(data.body));
                xmlGen.endTag();
            }

            // The type element is always written after the body, whichever branch ran.
            xmlGen.startTag("type");
            xmlGen.text(data.type);
            xmlGen.endTag();
        }
        return xmlGen.getXml();
    }
}
