/*
 * Holds the string constants that name the kinds of message this client exchanges over XMPP, such
 * as chat, system, charging, matching, game results and PK. The nested ChatMessageType names what
 * a chat message's content is. Every member is a static final String, so there is no state.
 */
package com.lanvato.underwear.protocol.xmpp;

public class MessageType {
    public static final String TYPE_CHAT = "chat";
    //系统消息类型，如提出好友请求
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_CHARGE = "charge";
    /**
     * This is the namespace that XEventMessagePacket writes on its x element.
     * XEventMessagePacketProcesser copies that xmlns into the packet type, so parsed event packets
     * carry this value as their type.
     */
    public static final String TYPE_X_EVENT = "jabber:x:event";
    //下票
    public static final String TYPE_FAVORITED = "favorited";
    public static final String TYPE_LEAVE = "leave";
    public static final String TYPE_SYSTEM_CHARGE = "systemcharge";
    public static final String TYPE_MATCH = "match";
    //随机配对断开.收缩内裤.
    public static final String TYPE_GAME_CUT = "matchcut";
    //随机配对 申请仲裁服务器判断游戏结果.返回游戏中的标记  顺延 扣费,以及关系链
    public static final String TYPE_GAME_RESULT = "gameresult";
    //爱德华.剪刀手爱德华指挥器(TexasPK)
    public static final String TYPE_TEXAS_PK = "texaspk";
    //不能顺延状态.
    public static final String TYPE_MATCHEND = "matchend";
    //爱德华.剪刀手爱德华指挥器(TexasPK),退出PK.
    public static final String TYPE_PK_END = "pkend";
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_SYSTEM_CHARGE_FAIL = "systemchargefail";

    /**
     * The class is declared without static, but its members are compile-time constants. They are
     * therefore read as MessageType.ChatMessageType.TYPE_IMAGE and so on, with no instance needed.
     */
    public class ChatMessageType{
        /**
         * 消息类型必须是图片.
         */
        public static final String TYPE_IMAGE = "image";

        /**
         * 消息类型必须是音频， audio消息的body内容是该段语音的内容。
         * 服务器在体检到该类型的数据之后将做语音-文本转换处理，将最终的文本内容放到tag为"source"的子节点中。
         */
        public static final String TYPE_AUDIO = "audio";


        /**
         * 聊天内容是文本
         */
        public static final String TYPE_TEXT = "text";

        /**
         * 聊天天内容是游戏。
         */
        public static final String TYPE_GAME = "game";
    }
}
