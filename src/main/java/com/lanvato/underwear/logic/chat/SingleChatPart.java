/*
 * Runs one-to-one chat: it builds, sends, resends and forwards outgoing text, image and audio
 * messages, and turns incoming XMPP chat messages into stored, displayable ones. Text and
 * forwarded messages go straight to the XMPP client. Image and audio messages are saved first and
 * sent only after MediaTranferPart reports that the upload succeeded. Every path ends in the same
 * steps: set a numeric status, append the message to the session open in ChatSessionPart, save the
 * session and the message through ChatDbOperator, and post a coded notification through
 * IMessageSend. The constructor registers the incoming-message listener on the shared
 * IMXmppClient, so it must run before any messages arrive for this instance.
 */
package com.lanvato.underwear.logic.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanvato.core.message.IMessageSend;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.db.chat.ChatDbOperator;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppChatModuleListener;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.UITipNumber;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.renritor.platform.utils.Logger;

/**
 * 单聊业务逻辑
 *
 */
public class SingleChatPart {

    private final static String TAG = SingleChatPart.class.getSimpleName();

    /**
     * Supplies the currently open session; messages are added to it in memory and it is also
     * consulted when saving.
     */
    private ChatSessionPart sessionPart;
    private MediaTranferPart mediaPart;
    /**
     * Notification channel: each result, progress or status change is posted here as an integer
     * code with a Bundle, a message or a session id.
     */
    private IMessageSend send;
    private ChatDbOperator chatDbOperator;
    private IMXmppClient xmppClient;

    /**
     * Handles send receipts and incoming chat messages for this instance once the constructor
     * registers it.
     */
    private IMXmppChatModuleListener xmppChatEventListener = new IMXmppChatModuleListener() {

        @Override
        public void onSendMessageResult(String requestId, boolean success) {
            // Receipts with an empty request id are dropped. Otherwise the id-only overload
            // records status 4 on success and 7 on failure, updating the database and broadcasting
            // without touching any in-memory ChatMessage.
            if (!TextUtils.isEmpty(requestId)) {
                int status = success ? 4 : 7;
                changeMessageStatus(requestId, status);
            }
        }

        @Override
        public void onChatMessageReceived(ChatMessage message, String netWork) {
            Logger.i(TAG, String.format("收到%s(%s)的%s消息", message.getFromNickname(), message.getFromJid(),
                    ChatDebugHelper.getMessageTypeText(message.getType())));
            // An incoming message is addressed to the current user, so the recipient fields come
            // from getMe, using the thumbnail version of the photo.
            User user = App.getInstance().getLogicManager().getUserLogic().getMe();
            // The sender's bare JID becomes the session id, which matches how outgoing messages
            // key their session, so both directions land in the same session.
            message.setSessionId(message.getFromJid().getJIDWithoutResource());
            message.setToJid(user.getJid());
            message.setToNickname(user.getNick());
            message.setToPhoto(user.getPhoto().getThumb());
            message.setToGender(user.getGender());
            // The time is replaced with the local receive time. That is the value saveMessage
            // compares with the session's last message time.
            message.setTime(System.currentTimeMillis());
            message.setStatus(ChatMessage.STATUS_DISPLAY_UNREAD);
            // Media counts as downloaded by default; only the audio case below resets it to false.
            message.setMediaDownloaded(true);

            // Sets the subject summary: text uses its own content and image or audio use localized
            // labels. System messages keep their subject but get a localized sender nickname when
            // the session id is "mk" or "mine". Any other type passes through unchanged.
            switch (message.getType()) {
                case ChatMessage.TYPE_TEXT:
                    message.setSubject(message.getContent());
                    break;
                case ChatMessage.TYPE_IMAGE:
                    message.setSubject(App.getInstance().getString(R.string.message_type_image));
                    break;
                case ChatMessage.TYPE_AUDIO:
                    message.setSubject(App.getInstance().getString(R.string.message_type_audio));
                    message.setMediaDownloaded(false);
                    break;
                case ChatMessage.TYPE_SYSTEM:
                    if ("mk".equals(message.getSessionId())) {
                        message.setFromNickname(App.getInstance().getString(R.string.message_type_system));
                    } else if ("mine".equals(message.getSessionId())) {
                        message.setFromNickname(App.getInstance().getString(R.string.message_type_mine));
                    }
                    break;

                // A game invite is not stored as chat. A User is built from the sender fields,
                // with the one photo value used for both Photograph arguments, and handed to the
                // bluetooth listener with the network string. The early return skips all the
                // session, save and unread steps below.
                case ChatMessage.TYPT_GAME: {
                    UiUtils.soundAndVibrator(R.raw.msg_recv);
                    IMXmppBluetoothModuleListener listener = xmppClient.getBluetoothModuleListener();
                    User friend = new User();
                    friend.setJid(message.getFromJid());
                    friend.setNick(message.getFromNickname());
                    friend.setUnderType(message.getFromUnderwearType());
                    friend.setPhoto(new Photograph(message.getFromPhoto(), message.getFromPhoto()));
                    listener.onReceivedInvite(friend, netWork);
                    return;
                }
            }

            // A message for the session currently open is marked read at once, so it is left out
            // of the unread count computed below.
            ChatSession currentSession = sessionPart.getCurrentSession();
            if (currentSession != null && message.getSessionId().equals(currentSession.getId())) {
                message.setStatus(ChatMessage.STATUS_DISPLAY_READ);
            }

            sessionPart.updateChatSessionInfo2Dev(message.getSessionId(), message.getFromUnderwearType());
            // The message is added in memory before it is saved. saveMessage posts 28673 with the
            // session id, and 28675 with the message follows whenever saveMessage returns true.
            addMessageToCurrentSession(message);
            boolean suc = saveMessage(message);
            if (suc) {
                send.sendMessage(28675, message);
            }
            UiUtils.soundAndVibrator(R.raw.msg_recv);

            // The tip counter gets the send channel before its count is set. The count is taken
            // after the save, so an unread incoming message is already included.
            UITipNumber.getInstance().setMessageSend(send);
            int cnt = App.getInstance().getLogicManager().getChatLogic().getChatSessionPart()
                    .getAllUnreadMessageCount();
            UITipNumber.getInstance().setChatTipCount(cnt);
        }
    };


    /**
     * Shared by image and audio sends and by media resends; it finishes the send once the upload
     * is done.
     */
    private MediaTranferPart.UploadChatMediaListener uploadChatMediaListener = new MediaTranferPart.UploadChatMediaListener() {

        @Override
        public void onStarted(ChatMessage message) {

        }

        // Order matters here: save the message, report progress 100, ask XMPP to send, record
        // status 4 or 7, then post the 28674 result.
        @Override
        public void onSuccess(ChatMessage message) {
            saveMessage(message);

            Bundle data = new Bundle();
            data.putString("message_progress_changed_messageid", message.getId());
            data.putFloat("message_progress_changed_progress", 100);
            send.sendMessage(28677, data);

            boolean success = xmppClient.requestSendChatMessage(message);
            if (success) {
                changeMessageStatus(message, 4);
            } else {
                changeMessageStatus(message, 7);
            }

            Bundle result = new Bundle();
            // The result bundle always carries success true and errcode 0. Whether the XMPP
            // request was accepted reaches listeners only through the status broadcast above.
            result.putBoolean("send_message_result_success", true);
            result.putSerializable("send_message_data", message);
            result.putInt("send_message_errcode", 0);
            send.sendMessage(28674, result);
        }

        // Relays the message's own transfer progress under the same keys that onSuccess and
        // onFailed use.
        @Override
        public void onProcessing(ChatMessage message) {
            Bundle data = new Bundle();
            data.putString("message_progress_changed_messageid", message.getId());
            data.putFloat("message_progress_changed_progress", message.getTranstionProgress());
            send.sendMessage(28677, data);
        }

        // On failure the status becomes 7, progress is reset to 0, and status 7 is posted again
        // under the same keys changeMessageStatus uses, with the message id carried in the key
        // named for a session.
        @Override
        public void onFailed(ChatMessage message) {
            Logger.i(TAG, String.format("消息(%s)上传多媒体文件失败", message.getId()));
            changeMessageStatus(message, 7);

            Bundle data = new Bundle();
            data.putString("message_progress_changed_messageid", message.getId());
            data.putFloat("message_progress_changed_progress", 0);
            send.sendMessage(28677, data);

            Bundle data2 = new Bundle();
            data2.putString("message_status_changed_sessionid", message.getId());
            data2.putInt("message_status_changed_status", 7);
            send.sendMessage(28676, data2);
        }

        // Handled like a failure, but without resetting progress.
        @Override
        public void onCancelled(ChatMessage message) {
            Logger.i(TAG, String.format("消息(%s)已取消上传多媒体文件", message.getId()));
            changeMessageStatus(message, 7);

            Bundle data = new Bundle();
            data.putString("message_status_changed_sessionid", message.getId());
            data.putInt("message_status_changed_status", 7);
            send.sendMessage(28676, data);
        }
    };


    /**
     * Takes the chat database operator and the XMPP client from their singletons and registers the
     * incoming-message listener on that client.
     */
    public SingleChatPart(ChatSessionPart sessionPart, MediaTranferPart mediaPart, IMessageSend send) {
        super();
        this.sessionPart = sessionPart;
        this.mediaPart = mediaPart;
        this.send = send;
        this.chatDbOperator = DBManager.getInstance().getChatDbOperator();
        this.xmppClient = IMXmppClient.getInstance();
        this.xmppClient.setChatModuleListener(xmppChatEventListener);
    }


    /**
     * Returns null and sends nothing when the user is null or the text is empty. Otherwise it
     * sends synchronously, then adds, saves and posts 28674. The returned message already carries
     * the final status of 4 or 7.
     */
    public ChatMessage sendTextMessage(User other, String text) {
        if (other == null || TextUtils.isEmpty(text)) {
            Logger.e(TAG, "无法发送文本消息, 传入参数不对");
            return null;
        }

        Logger.i(TAG, String.format("我要给%s(%s)发文本(%s)", other.getNick(), other.getJid(), text));
        ChatMessage message = ChatLogicUtils.createTextMessage(text);

        // The session is keyed by the bare JID, while the recipient field keeps the full JID as
        // given.
        message.setSessionId(other.getJid().getJIDWithoutResource());
        message.setStatus(ChatMessage.STATUS_TRANSTION_SENDING);
        message.setToJid(other.getJid());
        message.setToNickname(other.getNick());
        message.setToPhoto(other.getPhoto().getPicture()); // 发出则用清晰版本
        message.setToGender(other.getGender());
        // The sender's underwear type comes from getUnderType here, whereas forwardMessage derives
        // it from the device list through formatUnderWear.
        message.setFromUnderwearType(App.getInstance().getLogicManager().getUserLogic().getMe().getUnderType());
        message.setToUnderwearType(DataFactoryUtil.formatUnderWear(other.getDevList()));

        // changeMessageStatus also sets the status on the object, so the saveMessage call below
        // stores 4 or 7 rather than the sending status.
        boolean ret = xmppClient.requestSendChatMessage(message);
        if (ret) {
            changeMessageStatus(message, 4);
        } else {
            changeMessageStatus(message, 7);
        }

        addMessageToCurrentSession(message);
        saveMessage(message);

        Bundle result = new Bundle();
        result.putBoolean("send_message_result_success", true);
        result.putSerializable("send_message_data", message);
        result.putInt("send_message_errcode", 0);
        send.sendMessage(28674, result);
        return message;
    }


    /**
     * Returns null for missing input or when createImageMessage yields null. The message is shown
     * and saved in the sending state, and the actual XMPP send happens only in
     * uploadChatMediaListener.onSuccess.
     */
    public ChatMessage sendImageMessage(User other, String localImagePath) {
        if (other == null || TextUtils.isEmpty(localImagePath)) {
            Logger.e(TAG, "无法发送图片消息, 传入参数不对");
            return null;
        }

        ChatMessage message = ChatLogicUtils.createImageMessage(localImagePath, 200, 160);
        if (message == null) {
            return null;
        } else {
            Logger.i(TAG, String.format("我要给%s(%s)发图片(%s)", other.getNick(), other.getJid(), localImagePath));
            message.setSessionId(other.getJid().getJIDWithoutResource());
            message.setStatus(ChatMessage.STATUS_TRANSTION_SENDING);
            message.setToJid(other.getJid());
            message.setToNickname(other.getNick());
            message.setToPhoto(other.getPhoto().getPicture()); // 发出则用清晰版本
            message.setToGender(other.getGender());
            message.setFromUnderwearType(App.getInstance().getLogicManager().getUserLogic().getMe().getUnderType());
            message.setToUnderwearType(DataFactoryUtil.formatUnderWear(other.getDevList()));

            addMessageToCurrentSession(message);
            saveMessage(message);
            // The upload uses the original local path and reports back through the shared upload
            // listener.
            mediaPart.uploadMeida(message, localImagePath, uploadChatMediaListener);
            return message;
        }
    }

    /**
     * Follows the same flow as sendImageMessage, but builds the message with createAudioMessage.
     */
    public ChatMessage sendAudioMessage(User other, String localAudioPath) {
        if (other == null || TextUtils.isEmpty(localAudioPath)) {
            Logger.e(TAG, "无法发送语音消息, 传入参数不对");
            return null;
        }

        ChatMessage message = ChatLogicUtils.createAudioMessage(localAudioPath);
        if (message == null) {
            return null;
        } else {
            Logger.i(TAG, String.format("我要给%s(%s)发语音(%s)", other.getNick(), other.getJid(), localAudioPath));
            message.setSessionId(other.getJid().getJIDWithoutResource());
            message.setStatus(ChatMessage.STATUS_TRANSTION_SENDING);
            message.setToJid(other.getJid());
            message.setToNickname(other.getNick());
            message.setToPhoto(other.getPhoto().getPicture()); // 发出则用清晰版本
            message.setToGender(other.getGender());
            message.setFromUnderwearType(App.getInstance().getLogicManager().getUserLogic().getMe().getUnderType());
            message.setToUnderwearType(DataFactoryUtil.formatUnderWear(other.getDevList()));

            addMessageToCurrentSession(message);
            saveMessage(message);
            mediaPart.uploadMeida(message, localAudioPath, uploadChatMediaListener);
            return message;
        }
    }

    /**
     * Only messages sent by the current user are resent. Text is sent again directly, image and
     * audio go through resendMediaMessage, and any other type is ignored.
     */
    public void resendMessage(ChatMessage message) {
        if (message == null) {
            Logger.e(TAG, "无法重发消息, 传入参数不对");
            return;
        }
        Logger.i(TAG, String.format("重发消息(%s)", message.getId()));
        if (!message.isFromMe()) {
            Logger.w(TAG, "只能重发自己的消息");
            return;
        }

        switch (message.getType()) {
            case ChatMessage.TYPE_TEXT: {
                Logger.i(TAG, String.format("这消息(%s)可以直接重发", message.getId()));
                // The status goes to 3 before the request and then to 4 or 7, so listeners see the
                // retry start. The message is then saved and 28674 is posted.
                changeMessageStatus(message, 3);
                boolean ret = xmppClient.requestSendChatMessage(message);
                if (ret) {
                    changeMessageStatus(message, 4);
                } else {
                    changeMessageStatus(message, 7);
                }
                saveMessage(message);
                Bundle result = new Bundle();
                result.putBoolean("send_message_result_success", true);
                result.putSerializable("send_message_data", message);
                result.putInt("send_message_errcode", 0);
                send.sendMessage(28674, result);
                break;
            }

            case ChatMessage.TYPE_IMAGE:
            case ChatMessage.TYPE_AUDIO: {
                resendMediaMessage(message);
                break;
            }
        }
    }

    /**
     * A non-empty media file id means the upload already happened, so only the XMPP send is
     * repeated. Otherwise the file path comes from the transfer record. If that path is empty
     * nothing happens and the status stays as it was.
     */
    private void resendMediaMessage(ChatMessage message) {
        // 检查是否已经上传过文件
        if (!TextUtils.isEmpty(message.getMediaFileId())) {
            Logger.i(TAG, String.format("这消息(%s)可以直接重发", message.getId()));
            changeMessageStatus(message, 3);
            boolean ret = xmppClient.requestSendChatMessage(message);
            if (ret) {
                changeMessageStatus(message, 4);
            } else {
                changeMessageStatus(message, 7);
            }
            saveMessage(message);
            Bundle result = new Bundle();
            result.putBoolean("send_message_result_success", true);
            result.putSerializable("send_message_data", message);
            result.putInt("send_message_errcode", 0);
            send.sendMessage(28674, result);
        } else {
            Logger.i(TAG, String.format("这消息(%s)需要检查重新上传发送", message.getId()));
            String filePath = mediaPart.getTranstionRecordFilePath(message);
            if (!TextUtils.isEmpty(filePath)) {
                changeMessageStatus(message, 3);
                mediaPart.uploadMeida(message, filePath, uploadChatMediaListener);
            }
        }
    }


    /**
     * Returns null for missing input or a message that isForwardMessage rejects. It builds a new
     * message from the current user to the other user and reuses the original's content and media
     * fields, including the media file id, so nothing is uploaded again. It posts code 28679
     * instead of 28674.
     */
    public ChatMessage forwardMessage(User other, ChatMessage forwardMessage) {
        if (other == null || forwardMessage == null) {
            Logger.e(TAG, "无法转发消息, 传入参数不对");
            return null;
        }
        Logger.i(TAG, String.format("转发消息%s给%s(%s)", forwardMessage.getId(), other.getNick(), other.getJid()));

        // 1. 先检查转发消息是否可以转发
        if (!ChatLogicUtils.isForwardMessage(forwardMessage)) {
            Logger.e(TAG, String.format("这条消息(%s)无法转发", forwardMessage.getId()));
            return null;
        }

        User me = App.getInstance().getLogicManager().getUserLogic().getMe();
        ChatMessage message = new ChatMessage();
        message.setSessionId(other.getJid().getJIDWithoutResource());
        message.setType(forwardMessage.getType());
        message.setFromMe(true);
        message.setFromJid(me.getJid());
        message.setFromNickname(me.getNick());
        // Both sides use the thumbnail photo here, unlike the send methods, which use the full
        // picture for the recipient.
        message.setFromPhoto(me.getPhoto().getThumb());
        message.setFromGender(me.getGender());
        message.setFromUnderwearType(DataFactoryUtil.formatUnderWear(me.getDevList()));
        message.setToJid(other.getJid());
        message.setToNickname(other.getNick());
        message.setToPhoto(other.getPhoto().getThumb());
        message.setToGender(other.getGender());
        message.setTime(System.currentTimeMillis());
        message.setToUnderwearType(DataFactoryUtil.formatUnderWear(other.getDevList()));
        message.setStatus(ChatMessage.STATUS_TRANSTION_SENDING);

        message.setSubject(forwardMessage.getSubject());
        message.setContent(forwardMessage.getContent());
        message.setThumbnail(forwardMessage.getThumbnail());
        message.setMediaFileId(forwardMessage.getMediaFileId());
        message.setMediaFileSize(forwardMessage.getMediaFileSize());
        message.setMediaDurationSeconds(forwardMessage.getMediaDurationSeconds());
        // Forwarded media is marked downloaded because it points at an existing file id.
        message.setMediaDownloaded(true);

        boolean ret = xmppClient.requestSendChatMessage(message);
        if (ret) {
            changeMessageStatus(message, 4);
        } else {
            changeMessageStatus(message, 7);
        }

        addMessageToCurrentSession(message);
        saveMessage(message);

        Bundle result = new Bundle();
        result.putBoolean("send_message_result_success", true);
        result.putSerializable("send_message_data", message);
        result.putInt("send_message_errcode", 0);
        send.sendMessage(28679, result);
        return message;
    }

    /**
     * Uses the open session if its id equals the target's bare JID, otherwise the one stored in
     * the database, otherwise a new session. It then saves the session and the message and posts
     * 28673 with the session id. Its only return is true.
     */
    private boolean saveMessage(ChatMessage message) {
        Jid targetJid = message.getTargetJid();
        // The open session is updated itself, so closing it later stores these values again.
        ChatSession openSession = sessionPart.getCurrentSession();
        ChatSession session = openSession != null && openSession.getId().equals(targetJid.getJIDWithoutResource()) ? openSession
                : chatDbOperator.getChatSession(targetJid.getJIDWithoutResource()); // 客户端可以直接用JIDWithoutResource作为SessionId
        if (session == null) {
            session = ChatLogicUtils.createSessionForUser(targetJid);
        }

        // The counterpart's details are refreshed only by a newer message. With a last time of
        // 1000, a message at 1500 updates the details and sets the last time to 1500. A message at
        // 900 leaves both as they were.
        if (message.getTime() > session.getLastMessageTime()) {
            // The counterpart is the recipient for messages from the current user and the sender
            // for everyone else.
            if (message.isFromMe()) {
                session.setName(message.getToNickname());
                // The photo is stored as the second Photograph argument, with "" as the first.
                session.setPhoto(new Photograph("", message.getToPhoto()));
                session.setGender(message.getToGender());
                session.setUnderType(message.getToUnderwearType());
            } else {
                session.setName(message.getFromNickname());
                session.setPhoto(new Photograph("", message.getFromPhoto()));
                session.setGender(message.getFromGender());
                session.setUnderType(message.getFromUnderwearType());
            }
            session.setLastMessageTime(message.getTime());
        }

        // The open session is read again, and its last message time is aligned with the session
        // being stored whenever their ids match.
        ChatSession currentSession = sessionPart.getCurrentSession();
        if (currentSession != null && currentSession.getId().equals(session.getId())) {
            currentSession.setLastMessageTime(session.getLastMessageTime());
        }

        chatDbOperator.saveChatSession(session);
        chatDbOperator.saveChatMessage(message);
        send.sendMessage(28673, session.getId());
        return true;
    }

    /**
     * Synchronized on this instance. A null message, or one whose session id differs from the open
     * session's id, is not appended.
     */
    private synchronized void addMessageToCurrentSession(ChatMessage message) {
        ChatSession currentSession = sessionPart.getCurrentSession();
        if (currentSession != null && message != null && currentSession.getId().equals(message.getSessionId())) {
            currentSession.addMessage(message);
        }
    }

    /**
     * Sets the status on the object as well, so later saves keep it. The null check lets callers
     * pass messages without checking them first.
     */
    private void changeMessageStatus(ChatMessage message, int newStatus) {
        if (message != null) {
            message.setStatus(newStatus);
            changeMessageStatus(message.getId(), newStatus);
        }
    }

    /**
     * An empty id is ignored. Otherwise the status is written by id to the database and posted as
     * 28676, with the message id under the key named for a session.
     */
    private void changeMessageStatus(String msgId, int newStatus) {
        if (!TextUtils.isEmpty(msgId)) {
            Logger.i(TAG, String.format("消息%s的状态变为(%s)", msgId, ChatDebugHelper.getMessageStatusText(newStatus)));
            chatDbOperator.updateChatMessageStatus(msgId, newStatus);

            Bundle data = new Bundle();
            data.putString("message_status_changed_sessionid", msgId);
            data.putInt("message_status_changed_status", newStatus);
            send.sendMessage(28676, data);
        }
    }


}
