/*
 * Handles the media side of chat messages: it gets upload file paths and starts downloads through
 * MediaTranferPart, checks whether a media file is present on disk, and cancels transfers. It
 * keeps each message's status and downloaded flag the same in three places: the message object,
 * the chat database and a broadcast sent through IMessageSend. Download callbacks become status
 * changes and progress broadcasts, and every status change goes through changeMessageStatus in
 * that same order.
 */
package com.lanvato.underwear.logic.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanvato.core.message.IMessageSend;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.db.chat.ChatDbOperator;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.renritor.platform.utils.Logger;

import java.io.File;

/**
 * 多媒体消息发送和下载
 * 
 */
public class ChatMediaPart {
    public final static String TAG = ChatMediaPart.class.getSimpleName();
    
    /**
     * Outgoing channel; every change made here is announced with a numeric code and a Bundle of
     * keyed values.
     */
    private IMessageSend send;
    
    private MediaTranferPart mediaPart;
    
    private ChatDbOperator chatDbOperator;
    
    public ChatMediaPart(MediaTranferPart mediaPart, IMessageSend send) {
        // The database operator is taken from the DBManager singleton once, at construction, so
        // DBManager must be ready before this object is built.
        this.chatDbOperator = DBManager.getInstance().getChatDbOperator();
        this.mediaPart = mediaPart;
        this.send = send;
    }
    
    /**
     * A null message is ignored without logging. The flag is set on the object before the
     * broadcast, so the Bundle reads the new value back from msg.
     */
    public void changeMessageMediaDownloaded(ChatMessage msg, boolean downloaded) {
        if (null != msg) {
            msg.setMediaDownloaded(downloaded);
            // This write is keyed by both session id and message id, while status writes below use
            // only the message id.
            chatDbOperator.updateChatMessageMediaDownloadedById(msg.getSessionId(), msg.getId(), downloaded);
            
            Bundle data = new Bundle();
            data.putString("message_media_downloaded_messageid", msg.getId());
            data.putBoolean("message_media_downloaded_download", msg.isMediaDownloaded());
            send.sendMessage(28678, data);
        }
    }
    
    /**
     * Returns an empty string, never null, for a null or non-media message, so callers can test
     * the result with TextUtils.isEmpty.
     */
    public String getSendingMediaFilePath(ChatMessage msg) {
        String mediaFilePath = "";
        if (null != msg && msg.isMediaType()) {
            mediaFilePath = mediaPart.getTranstionRecordFilePath(msg);
        }
        return mediaFilePath;
    }
    
    /**
     * 检查多媒体消息是否已下载完成
     * 
     * @param msg 要检查的多媒体消息
     * @return true:文件存在 false:文件不存在
     */
    public boolean checkMediaFileDownload(ChatMessage msg) {
        // Stays false unless a message is given, its path is non-empty and a file exists there.
        // Only existence is checked, so any file at that path counts as downloaded.
        boolean exist = false;
        
        if (null == msg) {
            Logger.w(TAG, "尼玛, 空对象怎么检查是否已下载");
        } else {
            String path = ChatLogicUtils.getMediaFilePath(msg);
            
            if (TextUtils.isEmpty(path)) {
                Logger.w(TAG, String.format("不知道你要看什么, 消息(%s), 类型(%s)", msg.getId(), msg.getType()));
            } else {
                File f = new File(path);
                
                if (f.exists()) {
                    exist = true;
                }
            }
        }
        
        return exist;
    }
    
    /**
     * 下载多媒体消息内容
     *
     * @param message 需要下载的消息
     */
    public synchronized void downloadMessageMedia(final ChatMessage message,
                                                  final OnMediaDownloadCompletionListener listener) {
        // The method lock covers only this registration call; the callback methods below are not
        // themselves synchronized.
        mediaPart.downloadMessageMedia(message, new MediaTranferPart.DownloadChatMediaListener() {
            @Override
            public void onSuccess(final ChatMessage msg) {
                changeMessageStatus(msg, 9);
                
                Bundle data = new Bundle();
                data.putString("message_progress_changed_messageid", msg.getId());
                // After success the progress is sent as 0 under the same code and keys as
                // onProcessing, so receivers get one progress stream per message id.
                data.putFloat("message_progress_changed_progress", 0);
                send.sendMessage(28677, data);
                
                // The listener is optional and is told only of success, not of failure or
                // cancellation.
                if (null != listener) {
                    listener.onMediaDownloadCompleted(msg);
                }
            }
            

            @Override
            public void onStarted(ChatMessage msg) {
                // Only the status changes here; no progress is sent until onProcessing runs.
                changeMessageStatus(msg, 10);
            }
            

            @Override
            public void onProcessing(ChatMessage msg) {
                Bundle data = new Bundle();
                data.putString("message_progress_changed_messageid", msg.getId());
                data.putFloat("message_progress_changed_progress", msg.getTranstionProgress());
                send.sendMessage(28677, data);
            }
            

            @Override
            public void onFailed(ChatMessage msg) {
                // Failure sets its own status and resets progress to 0 like success does, but the
                // listener is not called.
                changeMessageStatus(msg, 11);
                
                Bundle data = new Bundle();
                data.putString("message_progress_changed_messageid", msg.getId());
                data.putFloat("message_progress_changed_progress", 0);
                send.sendMessage(28677, data);
            }
            
            
            @Override
            public void onCancelled(ChatMessage msg) {
                Logger.i(TAG, String.format("\u5df2\u53d6\u6d88\u4e0b\u8f7d\u591a\u5a92\u4f53\u6587\u4ef6%s", msg.getMediaFileId()));
                // Cancellation sets the same status value as onSuccess and sends no progress
                // broadcast.
                changeMessageStatus(msg, 9);
            }
        });
    }
    
    public void cancelMediaMessageTranstion(ChatMessage message) {
        if (null == message) {
            // Null and non-media messages are only logged. Outgoing messages cancel an upload and
            // incoming ones cancel a download, each only while the status is the matching
            // in-progress constant.
            Logger.w(TAG, "尼玛, 又搞个空对象来忽悠人");
        } else if (!message.isMediaType()) {
            Logger.e(TAG, String.format("消息(%s)不是多媒体消息", message.getId()));
        } else if (message.isFromMe()) {
            if (message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING &&
                !mediaPart.cancelUploadMedia(message.getId())) {
                changeMessageStatus(message, 7);
            }
        } else {
            if (message.getStatus() == ChatMessage.STATUS_DISPLAY_DOWNLOADING &&
                !mediaPart.cancelDownloadMedia(message.getId())) {
                // 取消下载未成功时, 将下载中的消息状态改回来
                changeMessageStatus(message, 9);
            }
        }
    }
    
    /**
     * 改变消息的状态
     * 
     * @param msg 消息对象
     * @param status 消息状态
     */
    private void changeMessageStatus(ChatMessage msg, int status) {
        // The in-memory status is set before the id overload writes to the database and
        // broadcasts; a null message does nothing.
        if (null != msg) {
            msg.setStatus(status);
            changeMessageStatus(msg.getId(), status);
        }
    }
    
    private void changeMessageStatus(String messageId, int status) {
        // An empty id skips the log, the database write and the broadcast alike.
        if (!TextUtils.isEmpty(messageId)) {
            Logger.i(TAG, String.format("消息%s的状态变为(%s)", 
                                    messageId, ChatDebugHelper.getMessageStatusText(status)));
            chatDbOperator.updateChatMessageStatus(messageId, status);
            
            Bundle data = new Bundle();
            data.putString("message_status_changed_sessionid", messageId);
            data.putInt("message_status_changed_status", status);
            send.sendMessage(28676, data);
        }
    }
}
