package com.lanvato.underwear.ui.app.utils;

import com.lanvato.core.message.IMessageSend;
import com.lanvato.underwear.App;

/**
 * Unread-chat badge count. A change is announced with message 12290 through the last sender that
 * was set, and the main screen then reads the count again.
 */
public class UITipNumber {

	private static final int MSG_UI_TIP = 12290;

	private static UITipNumber instance = new UITipNumber();

	private IMessageSend messageSend;
	private int chatTipCount;

	public static UITipNumber getInstance() {
		return instance;
	}

	/**
	 * Unread messages of the signed-in user, counted in the chat database at each call.
	 */
	public int getChatTipCount() {
		chatTipCount = App.getInstance().getLogicManager().getChatLogic().getChatSessionPart()
		               .getAllUnreadMessageCount();
		return chatTipCount;
	}

	public void setChatTipCount(int count) {
		chatTipCount = count;
		notifyCountChanged();
	}

	public void setMessageSend(IMessageSend messageSend) {
		this.messageSend = messageSend;
	}

	public void notifyCountChanged() {
		if (messageSend != null) {
			messageSend.sendEmptyMessage(MSG_UI_TIP);
		}
	}
}
