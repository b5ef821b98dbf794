/*
 * Serializes a game-invitation chat message whose opening tag carries the sender's profile as
 * attributes. setData must supply a ChatPacketData first. getMessageStart then puts empty strings
 * in place of a missing nick or photo and picks one of four templates, depending on whether a from
 * address exists and whether a device type is present. The nick and the fixed body text pass
 * through DES.encryptBase64 and the avatar is escaped, while the child elements do not use the
 * data at all.
 */
package com.lanvato.underwear.protocol.xmpp.packet.bluetooth;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.packet.MessagePacket;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.user.Gender;

public class InviteBlePushMessagePacket extends MessagePacket {

    /**
     * Null until setData is called; getMessageStart dereferences it, so serializing before then
     * throws NullPointerException.
     */
    private ChatPacketData data;

    public InviteBlePushMessagePacket() {
    }

    public InviteBlePushMessagePacket(String type, Jid to) {
        super(type, to);
    }

    public ChatPacketData getData() {
        return data;
    }

    public void setData(ChatPacketData data) {
        // Only null is rejected; unlike the setData methods of the iq packets, nothing ties the
        // data to the message type.
        if (data != null) {
            this.data = data;
        } else {
            throw new IllegalArgumentException("data or type is null");
        }
    }

    @Override
    protected String getMessageStart() {

        // Nulls are replaced in the shared data object itself, so the caller's ChatPacketData
        // keeps the empty strings after serialization.
        if (data.fromNick == null) {
            data.fromNick = "";
        }
        if (data.fromPhoto == null) {
            data.fromPhoto = "";
        }

        String str;

        if (getFrom() == null) {
            str = "<message type='%s' id='%s' to='%s' fromnick='%s' fromavatar='%s' fromsex='%s' ";
            // The fromdev placeholder is added only for a real device, so the placeholders match
            // the arguments: six without it, seven with it. fromUnderwearType must not be null,
            // because null differs from NONE and getTypeValues would then be called on it.
            if (data.fromUnderwearType != Underwear.UnderwearType.NONE) {
                str += "fromdev='%s' ";
            }
            str += ">";

            if (data.fromUnderwearType != Underwear.UnderwearType.NONE) {
                str = String.format(str, getType(), getId(),
                        getTo().toString(),
                        DES.encryptBase64(data.fromNick),
                        escapeAttribute(data.fromPhoto),
                        data.fromGender,
                        data.fromUnderwearType.getTypeValues());
            } else {
                str = String.format(str, getType(), getId(),
                        getTo().toString(),
                        DES.encryptBase64(data.fromNick),
                        escapeAttribute(data.fromPhoto),
                        data.fromGender);
            }
        } else {
            // Same template as above with a from attribute after to, giving seven or eight
            // placeholders.
            str = "<message type='%s' id='%s' to='%s' from='%s' fromnick='%s' fromavatar='%s' fromsex='%s' ";
            if (data.fromUnderwearType != Underwear.UnderwearType.NONE) {
                str += "fromdev='%s' ";
            }
            str += ">";

            if (data.fromUnderwearType != Underwear.UnderwearType.NONE) {
                str = String.format(str, getType(), getId(),
                        getTo().toString(),
                        getFrom().toString(),
                        DES.encryptBase64(data.fromNick),
                        escapeAttribute(data.fromPhoto),
                        data.fromGender,
                        data.fromUnderwearType.getTypeValues());
            } else {
                str = String.format(str, getType(), getId(),
                        getTo().toString(),
                        getFrom().toString(),
                        DES.encryptBase64(data.fromNick),
                        escapeAttribute(data.fromPhoto),
                        data.fromGender);
            }
        }
        return str;
    }

    // Escapes a value placed inside a single-quoted XML attribute
    private static String escapeAttribute(String value) {
        // & is replaced first; otherwise the ampersands of entities made by the later replacements
        // would be escaped again, turning < into &amp;lt; instead of &lt;.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    @Override
    protected String getChildElementXML() {
        //<body>按摩邀请</body>
        //<type>game</type>
        XmlGenerator generator = new XmlGenerator();
        // The body is a fixed string encrypted the same way as fromnick, and the type is always
        // game, so every invitation has identical children.
        generator.startTag("body");
        generator.text(DES.encryptBase64("按摩邀请"));
        generator.endTag();

        generator.startTag("type");
        generator.text("game");
        generator.endTag();

        return generator.getXml();
    }


    public static class ChatPacketData {

        public String fromNick;
        public String fromPhoto;
        public Gender fromGender;
        public Underwear.UnderwearType fromUnderwearType;

    }
}
