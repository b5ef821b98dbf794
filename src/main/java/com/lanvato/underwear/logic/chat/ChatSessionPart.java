/*
 * Manages chat sessions stored by ChatDbOperator and keeps at most one of them open in memory as
 * currentSession. openSession closes and, if it holds messages, saves the previous session before
 * it loads or creates the requested one, and it can preload recent messages; reloadSessionMessage
 * later puts older history in front of that list. The remaining methods count, delete and change
 * message statuses in the database, and those that touch the open session also patch its in-memory
 * copy so both stay in step. Only deleteSession announces its change, by broadcasting the session
 * id.
 */
package com.lanvato.underwear.logic.chat;

import android.text.TextUtils;

import com.lanvato.core.message.IMessageSend;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.db.chat.ChatDbOperator;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.user.User;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天会话管理
 * 
 */
public class ChatSessionPart {
    private static final String TAG = ChatSessionPart.class.getSimpleName();
    
    /**
     * Number of most recent messages openSession loads when preloadMessage is true.
     */
    public final static int DEFAULT_COUNT_OF_PRELOAD_MESSAGE = 20;

    private ChatDbOperator chatDbOperator;
    
    private IMessageSend send;
    
    /**
     * The single open session, or null. Only openSession sets it, and closeSession clears it when
     * given the matching id.
     */
    private ChatSession currentSession = null;
    
    public ChatSessionPart(IMessageSend send) {
        this.chatDbOperator = DBManager.getInstance().getChatDbOperator();
        this.send = send;
    }
    
    public ChatSession getCurrentSession() {
        return currentSession;
    }
    
    public int getSessionCount() {
        return chatDbOperator.getChatSessionListCount();
    }
    
    /**
     * Never returns null: a null result from the database becomes an empty list.
     */
    public List<ChatSession> getSessionList() {
        List<ChatSession> sessionList = chatDbOperator.getChatSessionList();
        
        if (null == sessionList) {
            sessionList = new ArrayList<>();
        }
        return sessionList;
    }
    
    /**
     * 根据用户JID打开或创建会话
     *
     * @param jid 用户JID
     */
    public ChatSession openSessionForUser(Jid jid) {
        // The resource is stripped, so every resource of one user maps to the same session id; jid
        // must not be null.
        return openSession(jid.getJIDWithoutResource(), false);
    }
    
    /**
     * 打开某个会话
     * 
     * @param sessionId 完整的会话id
     * @return 会话对象
     */
    public ChatSession openSession(String sessionId, boolean preloadMessage) {
        // Stays null for an empty id, or when the session is neither stored nor creatable.
        ChatSession session = null;

        if (TextUtils.isEmpty(sessionId)) {
            Logger.w(TAG, "不知道你想要哪个会话");
        } else {
            if (null != currentSession) {
                // Opening the already-open id returns the existing object unchanged: nothing is
                // reloaded, preloadMessage is ignored and in-memory messages are kept.
                if (sessionId.equals(currentSession.getId())) {
                    Logger.i(TAG, String.format("会话(%s)已打开", sessionId));
                    return currentSession;
                }
                
                // Switching sessions closes the old one first, which saves it if it has messages.
                closeSession(currentSession);
            }
            
            session = chatDbOperator.getChatSession(sessionId);
            
            if(null == session) {
                // A session missing from the database is built from the parsed id. It is not saved
                // here; closeSession saves it later only if it then has messages.
                session = ChatLogicUtils.createSessionForUser(Jid.parseJID(sessionId));
            }
            
            if (null == session) {
                session = null;
            } else {
                Logger.i(TAG, String.format("会话(%s)打开成功", sessionId));
                currentSession = session;
                
                if (preloadMessage) {
                    List<ChatMessage> messageList = chatDbOperator.getChatMessageList(sessionId,
                            DEFAULT_COUNT_OF_PRELOAD_MESSAGE, true);
                    // The fetched list is reversed before use, and reloadSessionMessage treats
                    // index 0 of the result as the start of the loaded history.
                    Collections.reverse(messageList);
                    session.setMessageList(messageList);
                    Logger.i(TAG, String.format("预先加载了%s条消息", messageList.size()));
                }
            }
        }
        
        return session;
    }
    
    /**
     * 重新加载当前会话的历史消息记录
     * 
     * @param count 要加载的消息条数
     */
    public void reloadSessionMessage(int count) {
        // Fetches the latest count messages, reversed like in openSession, then prepends those
        // found before the first loaded message. Example: loaded [m5, m6] and count 4 give fetched
        // [m3, m4, m5, m6]; the loop stops at m5, so the list becomes [m3, m4, m5, m6].
        if (null == currentSession) {
            Logger.w(TAG, "当前没打开会话");
        } else {
            List<ChatMessage> messageList = chatDbOperator.getChatMessageList(currentSession.getId(),
                    count, true);
            Collections.reverse(messageList);
            
            if (!currentSession.getMessageList().isEmpty()) {
                ChatMessage oldIdx = currentSession.getMessageList().get(0);
                List<ChatMessage> tempList = new ArrayList<>();
                
                for (ChatMessage msg : messageList) {
                    // Messages are matched by id, because the fetched objects differ from the
                    // loaded ones.
                    if (msg.getId().equals(oldIdx.getId())) {
                        break;
                    }
                    
                    tempList.add(msg);
                }
                
                tempList.addAll(currentSession.getMessageList());
                currentSession.setMessageList(tempList);
            } else {
                // With nothing loaded yet, the fetched list is used as it is.
                currentSession.setMessageList(messageList);
            }
            
            Logger.i(TAG, String.format("重新加载了%s条消息", currentSession.getMessageList().size()));
        }
    }
    
    /**
     * 关闭指定会话
     * 
     * @param session 需要关闭的会话, 为null时不做处理
     */
    public void closeSession(ChatSession session) {
        if (null != session) {
            closeSession(session.getId());
        }
    }
    
    public void closeSession(String sessionId) {
        // Acts only when the id matches the open session; any other id is ignored.
        if (!TextUtils.isEmpty(sessionId) && null != currentSession && sessionId.equals(currentSession.getId())) {
            ChatSession session = currentSession;
            // The field is cleared before saving, so the session counts as closed whatever the
            // save does.
            currentSession = null;
            
            if (null != session) {
                Logger.i(TAG, String.format("关闭当前会话%s", session.getId()));
                
                // A session with no loaded messages is not written, so a newly created session
                // that stays empty never reaches the database.
                if (!session.getMessageList().isEmpty()) {
                    chatDbOperator.saveChatSession(session);
                    Logger.i(TAG, String.format("保存单人会话(%s)", session.getId()));
                }
            }
        }
    }

    /**
     * 获取所有未读消息总数
     * 
     * @return 所有未读消息总数
     */
    public int getAllUnreadMessageCount() {
        int result = chatDbOperator.getAllUnreadChatMessageCount();
        Logger.i(TAG, String.format("读出了%s条未读消息", result));
        
        return result;
    }
    
    /**
     * 返回指定会话的消息数量
     */
    public int getSessionMessageCount(ChatSession session) {
        // The session must not be null; the id overload returns 0 for an empty id without
        // querying.
        return getSessionMessageCount(session.getId());
    }
    
    public int getSessionMessageCount(String sessionId) {
        int result = 0;
        
        if (!TextUtils.isEmpty(sessionId)) {
            result = chatDbOperator.getChatMessageCount(sessionId);
            Logger.i(TAG, String.format("会话(%s)有%s条消息", sessionId, result));
        }
        
        return result;
    }
    
    /**
     * 返回指定会话的未读消息数量
     */
    public int getSessionUnreadMessageCount(ChatSession session) {
        return getSessionUnreadMessageCount(session.getId());
    }

    public int getSessionUnreadMessageCount(String sessionId) {
        int result = 0;
        
        if (!TextUtils.isEmpty(sessionId)) {
            result = chatDbOperator.getUnreadChatMessageCount(sessionId);
            Logger.i(TAG, String.format("会话(%s)有%s条未读消息", sessionId, result));
        }
        
        return result;
    }
    
    /**
     * 删除所有会话
     * 
     * @param deleteMessage 是否删除聊天信息
     */
    public void deleteAllSession(boolean deleteMessage) {
        // Sends no broadcast and leaves currentSession untouched, unlike deleteSession.
        Logger.i(TAG, String.format("删除所有会话记录%s", deleteMessage ? "并删除所有消息" : ""));
        chatDbOperator.deleteAllChatSession();
        
        if (deleteMessage) {
            chatDbOperator.deleteAllChatMessage();
        }
    }
    
    /**
     * 删除某个会话
     * 
     * @param deleteMessage 是否删除聊天信息
     */
    public void deleteSession(ChatSession session, boolean deleteMessage) {
        deleteSession(session.getId(), deleteMessage);
    }
    
    public void deleteSession(String sessionId, boolean deleteMessage) {
        if (!TextUtils.isEmpty(sessionId)) {
            Logger.i(TAG, String.format("删除会话(%s)记录", sessionId));
            chatDbOperator.deleteChatSession(sessionId);
            
            if (deleteMessage) {
                chatDbOperator.deleteChatMessage(sessionId);
            } else {
                // When messages are kept, null types give every message of the session the same
                // status update that setAllMessageRead uses.
                setMessageReadWithTypes(sessionId, null);
            }
            // The broadcast goes out after the database changes, and its payload is the plain
            // session id string.
            send.sendMessage(28673, sessionId);
        }
    }
    
    /**
     * 删除某条聊天记录
     */
    public void deleteChatMessage(ChatSession session, String msgId) {
        deleteChatMessage(session.getId(), msgId);
    }
    
    public void deleteChatMessage(String sessionId, String msgId) {
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(msgId)) {
            Logger.i(TAG, String.format("删除会话%s的消息(%s)", sessionId, msgId));
            
            // The open session's in-memory copy drops the message as well, so it matches the
            // database.
            if (null != currentSession && sessionId.equals(currentSession.getId())) {
                currentSession.removeMessage(msgId);
            }
            
            chatDbOperator.deleteChatMessage(sessionId, msgId);
        }
    }
    
    /**
     * 删除指定会话的消息记录
     * 
     * @param sessionId 会话的JID
     */
    public void clearSessionMessage(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            Logger.i(TAG, String.format("删除会话(%s)的聊天记录", sessionId));
            chatDbOperator.deleteChatMessage(sessionId);
            
            if (null != currentSession && sessionId.equals(currentSession.getId())) {
                // The open session's in-memory list is reset along with the database rows.
                currentSession.setMessageList(null);
            }
        }
    }
    
    /**
     * 获取指定会话的最后一条消息
     * 
     * @param session 会话
     */
     public ChatMessage getLastSessionMessage(ChatSession session) {
        return getLastSessionMessage(session.getId());
    }
    
    public ChatMessage getLastSessionMessage(String sessionId) {
        // Returns null for an empty id without querying.
        return TextUtils.isEmpty(sessionId) ? null : chatDbOperator.getLastChatMessage(sessionId);
    }
     
     /**
      * 将所有消息设置为已读状态
      *
      */
    public void setAllMessageRead() {
        // 消息已读
        chatDbOperator.updateAllChatMessageStatus(false, 9);
    }
     
    /**
     * 将指定会话中的指定消息设置为已读状态
     * 
     * @param sessionId 完整的会话ID
     * @param msgId 消息ID
     */
    public void setMessageReadForSession(String sessionId, String msgId) {
        if(!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(msgId)) {
            // 消息已读
            chatDbOperator.updateChatMessageStatus(sessionId, msgId, 9);
        }
    }
     
    /**
     * 将指定类型的消息设置为已读状态
     * 
     * @param sessionId 完整的会话ID
     * @param types 消息类型, 为null表示处理所有消息
     */
    public void setMessageReadWithTypes(String sessionId, int[] types) {
        if(!TextUtils.isEmpty(sessionId)) {
            // 消息已读
            if(null == types) {
                Logger.i(TAG, String.format("将会话%s的消息设置为已读状态", sessionId));
                chatDbOperator.updateChatMessageStatus(sessionId, false, 9);
            } else {
                Logger.i(TAG, String.format("将会话%s的非多媒体消息设置为已读状态", sessionId));
                for(int type : types) {
                    chatDbOperator.updateChatMessageStatusByType(sessionId, type, false, 9);
                }
            }
        }
    }
    
    /**
     * 将失败的消息状态重置
     *
     * @param sessionId 完整的会话ID
     */
    public void resetAllFailedMessage(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            Logger.i(TAG, String.format("将%s的消息失败状态重置", sessionId));
            // The two calls differ only in the boolean flag and the new status: status 11 becomes
            // 9 under false and 4 under true.
            chatDbOperator.changeChatMessageStatus(sessionId, false,
                    11, 9);
            chatDbOperator.changeChatMessageStatus(sessionId, true,
                    11, 4);
        }
    }
    
    /**
     * 更新会话用户的信息
     * 
     * @param user 认识的用户
     */
    public boolean updateChatSessionInfo(User user) {
        boolean result = false;

        if (null != user) {
            // The session is looked up by bare JID. The user's JID and device type must not be
            // null, since both are dereferenced here and in the logs.
            ChatSession chatSession = chatDbOperator.getChatSession(user.getJid().getJIDWithoutResource());
            
            if (chatSession != null) {
                Logger.i(TAG, String.format("更新会话列表用户(%s)设备信息(%s)", user.getNick(), user.getUnderType().getTypeValues()));
                chatDbOperator.updateChatSessionInfo(chatSession.getId(), user);
                // Updates the open session's in-memory copy with the same user data as the
                // database.
                updateCurrentSessionInfo(chatSession.getId(), user);
                result = true;
            } else {
                Logger.i(TAG, String.format("无法更新会话列表用户(%s)设备信息(%s)，未找到相关会话", user.getNick(), user.getUnderType().getTypeValues()));
            }
        }
        
        return result;
    }
    
    /**
     * 更新会话用户的设备信息
     *
     * @param jid 会话的JID
     * @param underType 设备类型
     */
    public boolean updateChatSessionInfo2Dev(String jid, Underwear.UnderwearType underType) {
        boolean result = false;
        
        // Only null is rejected; an empty string still reaches the database lookup.
        if (null != jid) {
            ChatSession chatSession = chatDbOperator.getChatSession(jid);
            
            if (chatSession != null) {
                chatDbOperator.updateChatSessionInfo2Dev(chatSession.getId(), underType);
                
                if (null != currentSession && chatSession.getId().equals(currentSession.getId())) {
                    currentSession.setUnderType(underType);
                }
                
                result = true;
            }
        }
        
        return result;
    }
    
    private void updateCurrentSessionInfo(String sessionJid, User user) {
        // Copies gender, nick, photo and device type only when the id matches the open session.
        if (null != currentSession && sessionJid.equals(currentSession.getId())) {
            currentSession.setGender(user.getGender());
            currentSession.setName(user.getNick());
            currentSession.setPhoto(user.getPhoto());
            currentSession.setUnderType(user.getUnderType());
        }
    }
}
