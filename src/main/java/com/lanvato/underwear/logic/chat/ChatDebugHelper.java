/*
 * Turns ChatMessage type and status integer codes into short Chinese labels for debug output. Any
 * unmatched value gets an "unknown" label instead of an empty string.
 */
package com.lanvato.underwear.logic.chat;

import com.lanvato.underwear.model.chat.ChatMessage;

/**
 * 聊天调试辅助
 * 
 */
public class ChatDebugHelper
{
	/**
	 * 获取消息类型文字描述
	 * 
	 * @param type 消息类型
	 * @return 消息类型文字描述
	 */
	public static String getMessageTypeText(int type)
	{
		// The empty initial value never survives, because the default branch covers every value
		// that no case matches.
		String text = "";
		switch (type)
		{
		case ChatMessage.TYPE_CHAT_NOTICE:
		{
			text = "聊天通知";
			break;
		}
		case ChatMessage.TYPE_TEXT:
		{
			text = "文本";
			break;
		}
		case ChatMessage.TYPE_IMAGE:
		{
			text = "图片";
			break;
		}
		case ChatMessage.TYPE_AUDIO:
		{
			text = "语音";
			break;
		}
		default:
		{
			text = "未知类型";
			break;
		}
		}
		return text;
	}
	/**
	 * 获取消息状态文字描述
	 * 
	 * @param type 消息状态
	 * @return 消息状态文字描述
	 */
	public static String getMessageStatusText(int type)
	{
		// Transmission and display statuses share one switch, so all these constants must have
		// distinct values; a duplicate case label would not compile.
		String text = "";
		switch (type)
		{
		case ChatMessage.STATUS_TRANSTION_NONE:
		{
			text = "未发送";
			break;
		}
		case ChatMessage.STATUS_TRANSTION_SENDING:
		{
			text = "正在发送";
			break;
		}
		case ChatMessage.STATUS_TRANSTION_SENT:
		{
			text = "已发送";
			break;
		}
		case ChatMessage.STATUS_TRANSTION_FAILED:
		{
			text = "发送失败";
			break;
		}
		case ChatMessage.STATUS_TRANSTION_RECEIVED:
		{
			text = "对方已收";
			break;
		}
		case ChatMessage.STATUS_TRANSTION_READ:
		{
			text = "对方已读";
			break;
		}
		// Display-side statuses start here, after the transmission statuses above. Unmatched codes
		// fall through to the default label.
		case ChatMessage.STATUS_DISPLAY_UNREAD:
		{
			text = "我方未读";
			break;
		}
		case ChatMessage.STATUS_DISPLAY_READ:
		{
			text = "我方已读";
			break;
		}
		case ChatMessage.STATUS_DISPLAY_DOWNLOADING:
		{
			text = "正在下载";
			break;
		}
		case ChatMessage.STATUS_DISPLAY_DOWNLOAD_FAILED:
		{
			text = "下载失败";
			break;
		}
		default:
		{
			text = "未知状态";
			break;
		}
		}
		return text;
		
	}
}
