/*
 * Chat module that owns four collaborating parts, created and wired when the object is built. The
 * session part and the media-transfer part are created first. The single-chat part receives both
 * of them, and the chat-media part shares the same media-transfer instance. Each part also gets a
 * reference to this logic object.
 */
package com.lanvato.underwear.logic.chat;

import android.content.Context;

import com.lanvato.underwear.logic.base.BoogieLogic;

/**
 * 聊天模块
 * 
 */
public class ChatLogic extends BoogieLogic
{
	/** 默认文字消息最大长度 */
	public static final int DEFAULT_MAX_TEXT_MESSAGE_LENGTH = 1000;
	/** 默认预载消息个数 */
	public static final int DEFAULT_COUNT_OF_PRELOAD_MESSAGE = 20;
	/** 缩略图默认宽度 */
	public static final int DEFAULT_THUMBNAIL_WIDTH = 200;
	/** 缩略图默认高度 */
	public static final int DEFAULT_THUMBNAIL_HEIGHT = 160;
	/** 聊天会话section */
	private ChatSessionPart sessionPart = new ChatSessionPart(this);
	/** 多媒体传输section */
	private MediaTranferPart mediaTranferPart = new MediaTranferPart();
	/** 单聊逻辑section */
	private SingleChatPart singleChatPart = new SingleChatPart(sessionPart, mediaTranferPart, this);
	/** 聊天多媒体section */
	private ChatMediaPart chatMediaPart = new ChatMediaPart(mediaTranferPart, this);
	/**
	 * Field initializers run after super(context) returns and in declaration order. That order is
	 * what guarantees sessionPart and mediaTranferPart exist before they are passed to the parts
	 * that depend on them.
	 */
	public ChatLogic(Context context)
	{
		super(context);
	}
	/**
	 * 获取聊天会话模块
	 * 
	 * @return 模块
	 */
	public ChatSessionPart getChatSessionPart()
	{
		return sessionPart;
	}
	/**
	 * 获取多媒体模块
	 * 
	 * @return 模块
	 */
	public ChatMediaPart getMediaPart()
	{
		return chatMediaPart;
	}
	/**
	 * 获取私聊模块
	 * 
	 * @return 模块
	 */
	public SingleChatPart getSingleChatPart()
	{
		return singleChatPart;
	}
}
