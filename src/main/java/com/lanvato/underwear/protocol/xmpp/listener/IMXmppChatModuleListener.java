package com.lanvato.underwear.protocol.xmpp.listener;

import com.lanvato.underwear.model.chat.ChatMessage;

/**
 * Chat callbacks. Send results are reported per message id, and received messages come with their
 * parentId.
 */
public interface IMXmppChatModuleListener {
    /**
     * 消息发送结果
     * @param msgId 消息的id
     * @param isSuc 是否成功
     */
    void onSendMessageResult(String msgId, boolean isSuc);

    /**
     * 当收到消息时回调
     * @param msg receive message
     * @param parentId parentId for server push data to resend Resend command
     */
    void onChatMessageReceived(ChatMessage msg, String parentId);
}
