/*
 * Holds one conversation: the peer's id, display data, a session type and the messages exchanged.
 * The id is also read as a Jid through getUserJid, and three reserved ids mark sessions that
 * cannot be replied to. The session keeps its own list: setMessageList copies entries into it
 * instead of replacing it, and messages can be removed by id or by object.
 */
package com.lanvato.underwear.model.chat;

import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatSession implements Serializable {

	private static final long serialVersionUID = 6130762573372040411L;
	
	/**
	 * Reserved session ids; isReplyable returns false for exactly these three.
	 */
	public static final String SESSION_ID_SYSTEM_NOTIFICATION = "mk";
	public static final String SESSION_ID_MY_MESSAGE = "mine";
	public static final String SESSION_ID_GAME_CHALLENGE = "game_challenge";
	
	public static enum SessionType {
		Normal(0), System(1);

		private int value;

		private SessionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Only 1 maps to System; 0 and any other int, for example 7 or -1, fall back to Normal
		 * instead of failing.
		 */
		public static SessionType parseFrom(int value) {
			SessionType tzpe = Normal;
			switch (value) {
			case 1:
				tzpe = System;
				break;
			}
			return tzpe;
		}

		/**
		 * True for every type except Normal; with the two constants declared here, that means only
		 * System.
		 */
		public boolean isSpecial() {
			return this != Normal;
		}
	}
	
	/**真正为用户id 或 系统服务器等的id*/
	private String id;
	/**会话类型, 和id的特定相匹配 */
	private SessionType type;
	
	private String name;
	
	private Photograph photo;
	
	private Gender gender;
	
	private Underwear.UnderwearType underType = Underwear.UnderwearType.NONE;
	
	/**最后一条消息时间 */
	private long lastMessageTime;
	/**该会话保存的所有消息 */
	private List<ChatMessage> messageList;
	
	/**
	 * underType is NONE until setUnderType is called.
	 */
	public ChatSession(String id) {
		super();
		this.id = id;
		// Every other field gets a non-null default: type Normal, an empty name, a new Photograph,
		// gender UNKNOW, time 0 and an empty ArrayList.
		type = SessionType.Normal;
		name = "";
		photo = new Photograph();
		gender = Gender.UNKNOW;
		lastMessageTime = 0;
		messageList = new ArrayList<ChatMessage>();
	}
	
	public String getId() {
		return id;
	}
	/**
	 * Parses the stored id string again on every call instead of caching a Jid.
	 */
	public Jid getUserJid() {
		return Jid.parseJID(id);
	}
	public SessionType getType() {
		return type;
	}
	public void setType(SessionType type) {
		this.type = type;
	}
	
	/**
	 * Calls equals on the constants, so a null id is treated as replyable rather than throwing.
	 */
	public boolean isReplyable(){
		boolean re = true;
		if (SESSION_ID_SYSTEM_NOTIFICATION.equals(id) || SESSION_ID_MY_MESSAGE.equals(id) || SESSION_ID_GAME_CHALLENGE.equals(id))
			re = false;
		return re;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Photograph getPhoto() {
		return photo;
	}
	public void setPhoto(Photograph photo) {
		this.photo = photo;
	}
	public Gender getGender() {
		return gender;
	}
	public void setGender(Gender gender) {
		if(gender == null){
			this.gender = Gender.UNKNOW;
		}else{
			this.gender = gender;
		}
	}

	public Underwear.UnderwearType getUnderType() {
		return underType;
	}

	public void setUnderType(Underwear.UnderwearType underType) {
		this.underType = underType;
	}

	public long getLastMessageTime() {
		return lastMessageTime;
	}
	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}
	public List<ChatMessage> getMessageList() {
		return messageList;
	}
	public void setMessageList(List<ChatMessage> messageList) {
		// Clears and refills the session's own list, so later changes to the caller's list do not
		// reach the session; a null argument leaves the list empty.
		this.messageList.clear();
		if (messageList != null)
			this.messageList.addAll(messageList);
	}
	public void addMessage(ChatMessage msg) {
		messageList.add(msg);
	}
	/**
	 * Removes only the first message whose id matches and returns it; returns null when id is
	 * null, empty or not found.
	 */
	public ChatMessage removeMessage(String id) {
		ChatMessage msg = null;
		if (!TextUtils.isEmpty(id)) {
			int size = messageList.size();
			for (int i=0; i<size; ++i) {
				ChatMessage m = messageList.get(i);
				if (id.equals(m.getId())) {
					msg = m;
					messageList.remove(i);
					break;
				}
			}
		}
		return msg;
	}
	/**
	 * Uses List.remove, which relies on equals; ChatMessage does not override equals, so only the
	 * same instance is matched.
	 */
	public boolean removeMessage(ChatMessage msg) {
        boolean re = false;
        re = messageList.remove(msg);
		return re;
	}
	
}
