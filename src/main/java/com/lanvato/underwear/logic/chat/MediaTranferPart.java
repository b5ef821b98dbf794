/*
 * Uploads and downloads the media files of chat messages and tracks each transfer by message id.
 * An upload first saves the local source path in the chat database, then builds a form request
 * from the server's upload servlet and time offset, queues it in uploadQueue and starts it
 * asynchronously. When the server returns a file id, the callback copies the source file to the
 * storage path derived from the message. A download checks the message, chooses the media action
 * URL by type, queues the request in downloadQueue and moves the message status as callbacks
 * arrive. Callers can check for or cancel an in-flight transfer by message id until a callback
 * removes its entry.
 */
package com.lanvato.underwear.logic.chat;

import android.text.TextUtils;

import com.lanvato.underwear.App;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.db.chat.ChatDbOperator;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.protocol.http.DownloadChatMediaRequest;
import com.lanvato.underwear.protocol.http.UploadChatMediaRequestForm;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * 多媒体业务处理部分
 */
public class MediaTranferPart {
    public static final String TAG = MediaTranferPart.class.getSimpleName();
    /**
     * Taken once from the DBManager singleton; holds the record that links a message to its local
     * source file.
     */
    private ChatDbOperator chatDbOperator;
    /**
     * In-flight uploads keyed by message id; an entry exists from the call to requestAsync in
     * uploadMeida until an upload callback removes it.
     */
    private HashMap<String, UploadChatMediaRequestForm> uploadQueue;
    /**
     * In-flight downloads keyed by message id, filled by downloadMessageMedia and emptied by
     * DownloadChatMediaCallback.
     */
    private HashMap<String, DownloadChatMediaRequest> downloadQueue;

    public MediaTranferPart() {
        chatDbOperator = DBManager.getInstance().getChatDbOperator();
        uploadQueue = new HashMap<String, UploadChatMediaRequestForm>();
        downloadQueue = new HashMap<String, DownloadChatMediaRequest>();
    }

    /**
     * True only while an upload for this message id is queued and no callback has yet removed it.
     */
    public boolean checkUploadRequestExist(ChatMessage message) {
        return uploadQueue.containsKey(message.getId());
    }

    /**
     * Locks on the map itself, the same lock that put and cancelUploadMedia use.
     */
    private void removeFromUploadQueue(ChatMessage message) {
        synchronized (uploadQueue) {
            uploadQueue.remove(message.getId());
        }
    }

    /**
     * Keyed by session id and message id, so getTranstionRecordFilePath can later recover the
     * original local path.
     */
    private void saveMessageTranstionRecord(ChatMessage message, String transtionId) {
        Logger.i(TAG, String.format("保存多媒体消息(%s)发送记录, %s", message.getId(), transtionId));
        chatDbOperator.saveChatMessageTranstionRecord(message.getSessionId(), message.getId(), transtionId);
    }

    /**
     * Returns the path stored by saveMessageTranstionRecord for this message's session and id.
     */
    public String getTranstionRecordFilePath(ChatMessage message) {
        String filePath = chatDbOperator.getChatMessageTranstionRecord(message.getSessionId(), message.getId());
        return filePath;
    }

    /**
     * 上传多媒体
     * @param message 消息, 必须是多媒体
     * @param filePath 多媒体文件路径
     * @param listener 上传传输监听
     */
    public synchronized void uploadMeida(final ChatMessage message, String filePath, final UploadChatMediaListener listener) {
        // The record is saved before the request is built, so it exists even when construction
        // fails below.
        saveMessageTranstionRecord(message, filePath);
        LogicManager modelMgr = App.getInstance().getLogicManager();
        String servletUrl = modelMgr.getNetLogic().getMediaUploadServlet();
        UploadChatMediaRequestForm request = null;
        try {
            // Any constructor exception is swallowed; request stays null and the branch below
            // reports the failure.
            request = new UploadChatMediaRequestForm(servletUrl, filePath, message.getToJid(), modelMgr.getNetLogic().getAppServerInfo().getDisparityTime());
        } catch (Exception e) {
        }
        // On this path nothing is queued and the status is left as it was; only onFailed is fired.
        if (request == null) {
            if (listener != null) {
                listener.onFailed(message);
            }
        } else {
            synchronized (uploadQueue) {
                // Queued before requestAsync, so a callback that fires right away finds an entry
                // to remove.
                uploadQueue.put(message.getId(), request);
            }
            Logger.i(TAG, String.format("上传多媒体文件filePath(%s),url(%s)", filePath, servletUrl));
            request.requestAsync(new UploadChatMediaCallback(message, filePath, listener));
            // The status changes only after the request has started, and onStarted sees the
            // sending status.
            message.setStatus(ChatMessage.STATUS_TRANSTION_SENDING);
            if (listener != null) {
                listener.onStarted(message);
            }
        }
    }

    /**
     * Only asks the queued request to cancel; removal from uploadQueue is left to the upload
     * callbacks. Returns false when no upload is queued for the id.
     */
    public boolean cancelUploadMedia(String messageId) {
        boolean result = false;
        Logger.i(TAG, String.format("消息(%s)取消上传", messageId));
        synchronized (uploadQueue) {
            UploadChatMediaRequestForm request = uploadQueue.get(messageId);
            if (request != null) {
                request.cancel();
                result = true;
            }
        }
        return result;
    }

    /**
     * Receives the same ChatMessage at every stage; progress is read from the message, which the
     * callback updates before onProcessing.
     */
    public static interface UploadChatMediaListener {
        public void onStarted(ChatMessage sender);

        public void onProcessing(ChatMessage sender);

        public void onSuccess(ChatMessage sender);

        public void onCancelled(ChatMessage sender);

        public void onFailed(ChatMessage sender);
    }

    /**
     * True only while a download for this message id is queued and no callback has yet removed it.
     */
    public boolean checkDownloadRequestExist(ChatMessage message) {
        return downloadQueue.containsKey(message.getId());
    }

    private void removeFromDownloadQueue(ChatMessage message) {
        synchronized (downloadQueue) {
            downloadQueue.remove(message.getId());
        }
    }

    /**
     * 下载消息的媒体文件
     * @param message 不能为空
     * @param listener 监听
     */
    public synchronized void downloadMessageMedia(final ChatMessage message, final DownloadChatMediaListener listener) {
        // Each early return below fires no listener callback and leaves the message status
        // unchanged.
        if (message == null) {
            Logger.e(TAG, "尼玛, 又搞个空对象来忽悠人");
            return;
        }
        if (!message.isMediaType()) {
            Logger.e(TAG, String.format("消息(%s)不是多媒体消息", message.getId()));
            return;
        }
        if (TextUtils.isEmpty(message.getMediaFileId())) {
            Logger.e(TAG, String.format("消息(%s)的FileId是空的", message.getId()));
            return;
        }
        // For messages sent by this user, a download goes ahead only when the status is sent or
        // download failed; a message still sending returns silently.
        if (message.isFromMe() && message.getStatus() != ChatMessage.STATUS_TRANSTION_SENT && message.getStatus() != ChatMessage.STATUS_DISPLAY_DOWNLOAD_FAILED) {
            return;
        }
        // A second call for the same id only logs, so its listener is never registered and gets no
        // callbacks.
        if (MediaTranferPart.this.checkDownloadRequestExist(message)) {
            Logger.i(TAG, String.format("请求已经在下载了 : %s", message.getId()));
        } else {
            // An empty path means the message type has no known storage location.
            String savePath = ChatLogicUtils.getMediaFilePath(message);
            if (TextUtils.isEmpty(savePath)) {
                Logger.e(TAG, String.format("不知道你要下载什么多媒体文件, 消息类型(%s)", message.getType()));
                return;
            }
            LogicManager modelMgr = App.getInstance().getLogicManager();
            String servletUrl;
            //根据多媒体类型得到请求的url
            switch (message.getType()) {
                case ChatMessage.TYPE_IMAGE:
                    servletUrl = modelMgr.getNetLogic().getAppServerInfo().getMediaActionUrl();
                    break;
                case ChatMessage.TYPE_AUDIO:
                    servletUrl = modelMgr.getNetLogic().getAppServerInfo().getMediaActionUrl();
                    break;
                default:
                    Logger.e(TAG, String.format("不知道你要下载什么多媒体文件, 消息类型(%s)", message.getType()));
                    return;
            }
            // Status and onStarted come before the request is built, so a failure further on moves
            // the status to download failed and fires onFailed.
            message.setStatus(ChatMessage.STATUS_DISPLAY_DOWNLOADING);
            if (listener != null) {
                listener.onStarted(message);
            }
            if (TextUtils.isEmpty(message.getMediaFileId())) {
                Logger.e(TAG, String.format("没有FileId你来凑什么热闹, 消息(%s)", message.getId()));
                message.setStatus(ChatMessage.STATUS_DISPLAY_DOWNLOAD_FAILED);
                if (listener != null) {
                    listener.onFailed(message);
                }
            } else {
                DownloadChatMediaRequest request = null;
                try {
                    // Any constructor exception is swallowed; a null request is handled as a
                    // failure.
                    request = new DownloadChatMediaRequest(servletUrl, message.getMediaFileId(), savePath);
                } catch (Exception e) {
                }
                if (request == null) {
                    message.setStatus(ChatMessage.STATUS_DISPLAY_DOWNLOAD_FAILED);
                    if (listener != null) {
                        listener.onFailed(message);
                    }
                } else {
                    synchronized (downloadQueue) {
                        // Queued before requestAsync, so the callback that removes the entry
                        // always finds it.
                        downloadQueue.put(message.getId(), request);
                    }
                    Logger.i(TAG, String.format("开始下载多媒体文件%s, 保存到%s", message.getMediaFileId(), savePath));
                    request.requestAsync(new DownloadChatMediaCallback(message, listener));
                }
            }
        }
    }

    /**
     * Each final callback removes the queue entry, then sets the status, then notifies the
     * listener, so a listener that starts a new download is not blocked by the old entry.
     */
    private class DownloadChatMediaCallback implements DownloadChatMediaRequest.Callback {
        private ChatMessage message;
        private DownloadChatMediaListener listener;

        public DownloadChatMediaCallback(ChatMessage message, DownloadChatMediaListener listener) {
            this.message = message;
            this.listener = listener;
        }

        @Override
        public void onSuccess(DownloadChatMediaRequest sender, String filePath) {
            Logger.i(TAG, String.format("多媒体文件%s下载成功, 路径: %s", message.getMediaFileId(), filePath));
            removeFromDownloadQueue(message);
            // The filePath argument is only logged; the message keeps the save path it was given.
            message.setStatus(ChatMessage.STATUS_DISPLAY_READ);
            if (listener != null) {
                listener.onSuccess(message);
            }
        }

        @Override
        public void onProcessing(DownloadChatMediaRequest sender, long processedCount, long totalCount) {
            // Ratio in double, then percent: 512 of 2048 bytes gives 0.25 * 100 = 25.0. A
            // totalCount of 0 yields NaN or infinity instead of an exception.
            float progress = (float) (processedCount / (double) totalCount) * 100;
            message.setTranstionProgress(progress);
            if (listener != null) {
                listener.onProcessing(message);
            }
        }

        @Override
        public void onCancelled(DownloadChatMediaRequest sender) {
            Logger.i(TAG, String.format("已取消下载多媒体文件%s", message.getMediaFileId()));
            removeFromDownloadQueue(message);
            // A cancelled download gets the download failed status, which the check in
            // downloadMessageMedia accepts for a retry.
            message.setStatus(ChatMessage.STATUS_DISPLAY_DOWNLOAD_FAILED);
            if (listener != null) {
                listener.onCancelled(message);
            }
        }

        @Override
        public void onFailed(DownloadChatMediaRequest sender, int errCode) {
            Logger.i(TAG, String.format("多媒体文件%s下载失败, 原因: %s", message.getMediaFileId(), errCode));
            removeFromDownloadQueue(message);
            message.setStatus(ChatMessage.STATUS_DISPLAY_DOWNLOAD_FAILED);
            if (listener != null) {
                listener.onFailed(message);
            }
        }
    }

    /**
     * Keeps the source filePath so that a successful upload can copy it into media storage.
     */
    private class UploadChatMediaCallback implements UploadChatMediaRequestForm.Callback {
        private ChatMessage message;
        private String filePath;
        private UploadChatMediaListener listener;

        public UploadChatMediaCallback(ChatMessage message, String filePath, UploadChatMediaListener listener) {
            this.message = message;
            this.filePath = filePath;
            this.listener = listener;
        }

        @Override
        public void onSuccess(UploadChatMediaRequestForm sender, String fileId, String fileSize) {
            if (!TextUtils.isEmpty(fileId)) {
                // The file id is set on the message before dstPath is computed, since
                // getMediaFilePath derives the path from the message.
                message.setMediaFileId(fileId);
                String dstPath = ChatLogicUtils.getMediaFilePath(message);
                FileUtils.copyFile(new File(filePath), new File(dstPath), true);
                Logger.i(TAG, String.format("多媒体文件%s上传成功, 得到fileId(%s), 讲文件从( %s )拷贝到%s", filePath, fileId, filePath, dstPath));
                removeFromUploadQueue(message);
                if (listener != null) {
                    listener.onSuccess(message);
                }
            } else {
                removeFromUploadQueue(message);
                message.setStatus(ChatMessage.STATUS_TRANSTION_FAILED);
                if (listener != null) {
                    listener.onFailed(message);
                }
            }
        }

        @Override
        public void onProcessing(UploadChatMediaRequestForm sender, long processedCount, long totalCount) {
            // Same percent formula as the download progress: 1 of 4 bytes gives 25.0.
            float progress = (float) (processedCount / (double) totalCount) * 100;
            message.setTranstionProgress(progress);
            if (listener != null) {
                listener.onProcessing(message);
            }
        }

        @Override
        public void onCancelled(UploadChatMediaRequestForm sender) {
            Logger.i(TAG, String.format("已取消上传多媒体文件%s", filePath));
            removeFromUploadQueue(message);
            // A cancelled upload is stored as a failed transfer; the listener still receives
            // onCancelled.
            message.setStatus(ChatMessage.STATUS_TRANSTION_FAILED);
            if (listener != null) {
                listener.onCancelled(message);
            }
        }

        @Override
        public void onFailed(UploadChatMediaRequestForm sender, int errCode) {
            Logger.i(TAG, String.format("多媒体文件%s上传失败, 原因: %s", filePath, errCode));
            removeFromUploadQueue(message);
            message.setStatus(ChatMessage.STATUS_TRANSTION_FAILED);
            if (listener != null) {
                listener.onFailed(message);
            }
        }
    }

    /**
     * Only asks the queued request to cancel; DownloadChatMediaCallback removes the entry. Returns
     * false when no download is queued for the id.
     */
    public boolean cancelDownloadMedia(String messageId) {
        boolean result = false;
        Logger.i(TAG, String.format("消息(%s)取消下载", messageId));
        synchronized (downloadQueue) {
            DownloadChatMediaRequest request = downloadQueue.get(messageId);
            if (request != null) {
                request.cancel();
                result = true;
            }
        }
        return result;
    }

    /**
     * Receives the same ChatMessage at every stage; status and progress are set on it before each
     * call.
     */
    public static interface DownloadChatMediaListener {
        public void onStarted(ChatMessage sender);

        public void onProcessing(ChatMessage sender);

        public void onSuccess(ChatMessage sender);

        public void onCancelled(ChatMessage sender);

        public void onFailed(ChatMessage sender);
    }
}
