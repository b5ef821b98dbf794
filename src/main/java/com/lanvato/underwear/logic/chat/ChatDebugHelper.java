package com.lanvato.underwear.logic.chat;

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
		// Type codes are 1 text, 2 chat notification, 3 image and 4 audio. Any other code gives
		// the unknown label.
		String text = "";
		switch (type)
		{
		case 2:
		{
			text = "聊天通知";
			break;
		}
		case 1:
		{
			text = "文本";
			break;
		}
		case 3:
		{
			text = "图片";
			break;
		}
		case 4:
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
		// Status codes skip 2, which falls to the unknown label like any unlisted value.
		String text = "";
		switch (type)
		{
		case 1:
		{
			text = "未发送";
			break;
		}
		case 3:
		{
			text = "正在发送";
			break;
		}
		case 4:
		{
			text = "已发送";
			break;
		}
		case 7:
		{
			text = "发送失败";
			break;
		}
		case 5:
		{
			text = "对方已收";
			break;
		}
		case 6:
		{
			text = "对方已读";
			break;
		}
		case 8:
		{
			text = "我方未读";
			break;
		}
		case 9:
		{
			text = "我方已读";
			break;
		}
		case 10:
		{
			text = "正在下载";
			break;
		}
		case 11:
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
