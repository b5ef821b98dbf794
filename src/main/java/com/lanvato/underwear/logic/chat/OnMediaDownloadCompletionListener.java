/*
 * Callback contract receiving a chat message whose media download has completed.
 */
package com.lanvato.underwear.logic.chat;

import com.lanvato.underwear.model.chat.ChatMessage;

public interface OnMediaDownloadCompletionListener {
    public void onMediaDownloadCompleted(ChatMessage message);
}
