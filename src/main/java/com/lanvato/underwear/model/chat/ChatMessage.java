/*
 * Models one chat message as a serializable bean: sender and receiver identity, content type,
 * delivery status, media details and an optional button. Type and status are plain int codes
 * declared as constants here, and predicate methods group the status codes into read, sent,
 * forwardable and resendable sets. Display statuses (8 to 11) and transmission statuses (1 and 3
 * to 7) share the single status field. The two copy helpers move only content and media fields
 * between messages, leaving identity, direction and status alone.
 */
package com.lanvato.underwear.model.chat;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.logic.chat.ChatLogicUtils;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.user.Gender;

import java.io.Serializable;

public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 598095677139940495L;

	/* 会话消息类型 */
	/**
	 * 内容类型：本地生成， 聊天直接输入的文本内容
	 */
	public static final int TYPE_TEXT = 1;
	/**
	 * 内容类型：本地生成， 进入聊天界面时，服务器会返回的聊天须知
	 */
	public static final int TYPE_CHAT_NOTICE = 2;
	public static final int TYPE_IMAGE = 3;
	/**
	 * 内容类型：本地生成， 录音生成的语音
	 */
	public static final int TYPE_AUDIO = 4;
	/**
	 * isMediaType does not count TYPE_VIDEO as media.
	 */
	public static final int TYPE_VIDEO = 5;
	/**
	 * 内容类型：服务器生成 其对应的会话id为mk
	 */
	public static final int TYPE_SYSTEM = 6;
	/**
	 * 内容类型：服务器生成
	 */
	public static final int TYPT_GAME = 7;

	/* 会话消息状态 */	
	/**
	 * 消息状态：仅在未读消息支持该状态， 新到来的消息状态，显示为加粗(仅存储在数据库中，避免重复刷新未读数)
	 */
	public static final int STATUS_DISPLAY_UNREAD = 8;
	/**
	 * 消息状态：仅在未读消息支持该状态， 阅读完的消息显示为非加粗
	 */
	public static final int STATUS_DISPLAY_READ = 9;
	/**
	 * 消息状态：正在自动下载媒体文件
	 */
	public static final int STATUS_DISPLAY_DOWNLOADING = 10;
	/**
	 * 消息状态：自动下载媒体文件失败，需要手工进行由下到上的下载流程
	 */
	public static final int STATUS_DISPLAY_DOWNLOAD_FAILED = 11;
	
	/* 消息prop状态 */	
	/**
	 * 消息状态：无需状态，无需显示前端 新本地消息的初始状态
	 */
	public static final int STATUS_TRANSTION_NONE = 1;
	/**
	 * 消息状态：已发出， 指发出的消息状态已经得到了服务器的响应认可
	 */
	public static final int STATUS_TRANSTION_SENT = 4;
	/**
	 * 消息状态：正在发送中 比如正在传输文件或上传语音等的状态显示
	 */
	public static final int STATUS_TRANSTION_SENDING = 3;
	/**
	 * Together with STATUS_TRANSTION_SENT, RECEIVED and READ make up the set that isSent accepts.
	 */
	public static final int STATUS_TRANSTION_RECEIVED = 5;
	public static final int STATUS_TRANSTION_READ = 6;
	/**
	 * 消息状态：消息发送失败
	 */
	public static final int STATUS_TRANSTION_FAILED = 7;

	/**
	 * 为交流消息生成message id
	 */
	private String id;
	/**
	 * 消息会话id
	 */
	private String sessionId = "";
	/**
	 * Sender and receiver fields start as empty values rather than null. Only the gender and photo
	 * setters replace a null argument with a default; the Jid and nickname setters store null as
	 * given.
	 */
	private Jid fromJid = new Jid("", "", "");
	private String fromNickname = "";
	private Gender fromGender = Gender.UNKNOW;
	private String fromPhoto = "";
	
	/**
	 * Both underwear types start as NONE, but their setters accept null.
	 */
	private Underwear.UnderwearType fromUnderwearType = Underwear.UnderwearType.NONE;
	private Jid toJid = new Jid("", "", "");
	private String toNickname = "";
	private Gender toGender = Gender.UNKNOW;
	private String toPhoto = "";
	
	private Underwear.UnderwearType toUnderwearType = Underwear.UnderwearType.NONE;
	/**
	 * Defaults to true, so unless setFromMe(false) is called the message counts as outgoing and
	 * getTargetJid returns toJid.
	 */
	private boolean isFromMe = true;
	private int type = TYPE_TEXT;
	/**
	 * Starts at STATUS_TRANSTION_NONE, so a new message counts as resendable but not forwardable.
	 */
	private int status = STATUS_TRANSTION_NONE;
	/**
	 * 百分比 注意用float而非int
	 */
	private float transtionProgress = 0;
	/**
	 * 消息发送的时间,要求是unix time,即GMT+0的timestamp,Long
	 */
	private long time = 0;
	/**
	 * 字符，只在好友聊天消息时才会有
	 */
	private String subject = "";
	/**
	 * 字符，如果是文本消息，是消息内容；如果是语音、图片、视频消息，可能是一段描述
	 */
	private String content = "";
	/**
	 * 字符，只在图片、视频消息中存在，填充到ImageView进行显示
	 */
	private String thumbnail = "";
	/**
	 * 只在图片、视频、音频消息中存在，不带扩展名
	 */
	private String mediaFileId = "";
	private long mediaFileSize = 0;
	/**
	 * 音频时长
	 */
	private int mediaDurationSeconds = 0;
	/**
	 * 是否已下载本地
	 */
	private boolean mediaDownloaded = true;
	/**
	 * The two button fields are the only ones without a default, so they stay null until set;
	 * neither copy helper carries them over.
	 */
	private String buttonName;
	private String buttonActionUri;
	public String getId() {
		return id;
	}
	/**
	 * Stores the given id as is, even null; copyContentFrom uses this to keep the source message's
	 * id.
	 */
	public ChatMessage(String id) {
		this.id = id;
	}
	/**
	 * Gives each new message a fresh id from ChatLogicUtils.generateId.
	 */
	public ChatMessage() {
		this.id = ChatLogicUtils.generateId();
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * Returns the other party: toJid when the message is outgoing, fromJid when it is incoming.
	 */
	public Jid getTargetJid(){
		return isFromMe ? toJid : fromJid;
	}
	public Jid getFromJid() {
		return fromJid;
	}
	public void setFromJid(Jid fromJid) {
		this.fromJid = fromJid;
	}
	public String getFromNickname() {
		return fromNickname;
	}
	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}
	public Gender getFromGender() {
		return fromGender;
	}
	public void setFromGender(Gender fromGender) {
		// A null gender is stored as Gender.UNKNOW, so this field cannot become null through this
		// setter.
		if(fromGender == null){
			this.fromGender = Gender.UNKNOW;
		}else{
			this.fromGender = fromGender;
		}
	}
	public String getFromPhoto() {
		return fromPhoto;
	}
	public void setFromPhoto(String fromPhoto) {
		if(fromPhoto == null){
			this.fromPhoto = "";
		}else{
			this.fromPhoto = fromPhoto;
		}
	}
	public Jid getToJid() {
		return toJid;
	}
	public void setToJid(Jid toJid) {
		this.toJid = toJid;
	}
	public String getToNickname() {
		return toNickname;
	}
	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}
	public Gender getToGender() {
		return toGender;
	}
	public void setToGender(Gender toGender) {
		if(toGender == null){
			this.toGender = Gender.UNKNOW;
		}else{
			this.toGender = toGender;
		}
	}
	public String getToPhoto() {
		return toPhoto;
	}
	public void setToPhoto(String toPhoto) {
		if(toPhoto == null){
			this.toPhoto = "";
		}else{
			this.toPhoto = toPhoto;
		}
	}
	public boolean isFromMe() {
		return isFromMe;
	}
	public void setFromMe(boolean isFromMe) {
		this.isFromMe = isFromMe;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Only image and audio count as media; video, text, system and every other type return false.
	 */
	public boolean isMediaType() {
		boolean isMedia = false;
		switch (this.type) {
			case TYPE_IMAGE:
			case TYPE_AUDIO:
				isMedia = true;
				break;
		}
		return isMedia;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Only STATUS_DISPLAY_UNREAD counts as unread, so every transmission status, including NONE
	 * and FAILED, makes this return true.
	 */
	public boolean isRead() {
        return this.status != STATUS_DISPLAY_UNREAD;
    }

	/**
	 * True for SENT (4), RECEIVED (5) and READ (6); NONE, SENDING (3), FAILED (7) and all display
	 * statuses give false.
	 */
	public boolean isSent(){
        return this.status == STATUS_TRANSTION_SENT ||
			this.status == STATUS_TRANSTION_RECEIVED ||
			this.status == STATUS_TRANSTION_READ;
    }
	
	/**
	 * Forwardable once the message has gone out (4, 5, 6) or when it holds any display status (8
	 * to 11); NONE, SENDING and FAILED are not.
	 */
	public boolean isForwardableStatus() {
		boolean isForwardable = false;
		switch (this.status) {
			case STATUS_TRANSTION_SENT:
			case STATUS_TRANSTION_RECEIVED:
			case STATUS_TRANSTION_READ:
			case STATUS_DISPLAY_UNREAD:
			case STATUS_DISPLAY_READ:
			case STATUS_DISPLAY_DOWNLOADING:
			case STATUS_DISPLAY_DOWNLOAD_FAILED:
				isForwardable = true;
				break;
		}
		return isForwardable;
	}
	
	/**
	 * Only NONE and FAILED allow resending, so a message that is being sent or has already been
	 * sent cannot be resent.
	 */
	public boolean isResendableStatus() {
		boolean isResendable = false;
		switch (this.status) {
			case STATUS_TRANSTION_NONE:
			case STATUS_TRANSTION_FAILED:
				isResendable = true;
				break;
		}
		return isResendable;
	}
	public float getTranstionProgress() {
		return transtionProgress;
	}
	public void setTranstionProgress(float transtionProgress) {
		this.transtionProgress = transtionProgress;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getMediaFileId() {
		return mediaFileId;
	}
	public void setMediaFileId(String mediaFileId) {
		this.mediaFileId = mediaFileId;
	}
	public long getMediaFileSize() {
		return mediaFileSize;
	}
	public void setMediaFileSize(long mediaFileSize) {
		this.mediaFileSize = mediaFileSize;
	}
	public int getMediaDurationSeconds() {
		return mediaDurationSeconds;
	}
	public void setMediaDurationSeconds(int mediaDurationSeconds) {
		this.mediaDurationSeconds = mediaDurationSeconds;
	}
	public boolean isMediaDownloaded() {
		return mediaDownloaded;
	}
	public void setMediaDownloaded(boolean mediaDownloaded) {
		this.mediaDownloaded = mediaDownloaded;
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public String getButtonActionUri() {
		return buttonActionUri;
	}
	public void setButtonActionUri(String buttonActionUri) {
		this.buttonActionUri = buttonActionUri;
	}
	
	public Underwear.UnderwearType getFromUnderwearType() {
		return fromUnderwearType;
	}
	public void setFromUnderwearType(Underwear.UnderwearType fromUnderwearType) {
		this.fromUnderwearType = fromUnderwearType;
	}
	public Underwear.UnderwearType getToUnderwearType() {
		return toUnderwearType;
	}
	public void setToUnderwearType(Underwear.UnderwearType toUnderwearType) {
		this.toUnderwearType = toUnderwearType;
	}
	/**
	 * Ignores the current instance and builds a new message with other's id and content fields.
	 * Parties, session id, status, direction and button fields keep their defaults, for example
	 * status NONE and isFromMe true. Returns null when other is null.
	 */
	public ChatMessage copyContentFrom(ChatMessage other) {
        ChatMessage m = null;
        if (other != null) {
            m = new ChatMessage(other.getId());
			m.setType(other.getType());
            m.setTime(other.getTime());
            m.setSubject(other.getSubject());
            m.setContent(other.getContent());
            m.setThumbnail(other.getThumbnail());
            m.setMediaFileId(other.getMediaFileId());
            m.setMediaFileSize(other.getMediaFileSize());
            m.setMediaDurationSeconds(other.getMediaDurationSeconds());
			m.setMediaDownloaded(other.isMediaDownloaded());
			
        }
        return m;
    }
	/**
	 * Overwrites dst's content and media fields in place with src's, the same set of fields that
	 * copyContentFrom copies. It keeps dst's id, parties and status, and does nothing if either
	 * message is null.
	 */
	public static void copyContent(ChatMessage dst, ChatMessage src) {
		if (dst != null && src != null) {
			dst.setType(src.getType());
			dst.setTime(src.getTime());
			dst.setSubject(src.getSubject());
			dst.setContent(src.getContent());
			dst.setThumbnail(src.getThumbnail());
			dst.setMediaFileId(src.getMediaFileId());
			dst.setMediaFileSize(src.getMediaFileSize());
			dst.setMediaDurationSeconds(src.getMediaDurationSeconds());
			dst.setMediaDownloaded(src.isMediaDownloaded());
		}
	}
}
