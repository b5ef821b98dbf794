/*
 * Stores and reads chat sessions, chat messages and per-message file path records in the per-user
 * SQLite database that DBManager.getInstance().getUserDb() returns. createUserTable defines the
 * three tables and must run on that database before any other method here uses it. Every other
 * method fetches the database afresh on each call, builds a query or a set of ContentValues, and
 * keeps no state beyond the table-name constants. The save methods delete any row with the same
 * key before inserting, so each key keeps at most one row. The message queries share
 * readChatMessage to turn a cursor row into a ChatMessage.
 */
package com.lanvato.underwear.db.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvato.core.infrastructure.db.SqlDataType;
import com.lanvato.core.infrastructure.db.SqlTableCreateBuilder;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChatDbOperator {
	
	/**
	 * Log tag passed to every Logger call here, equal to the class's simple name.
	 */
	public static final String TAG = ChatDbOperator.class.getSimpleName();
	
	/**
	 * Table names used in every query here. Column names must match across createUserTable, the
	 * save methods and the readers, so renaming a column means changing all three places.
	 */
	private static final String TABLE_CHAT_SESSION = "boogie_funcode_chat_session";
	private static final String TABLE_CHAT_MESSAGE = "boogie_funcode_chat_message";
	private static final String TABLE_CHAT_MESSAGE_TRANSTION_RECORD = "boogie_funcode_chat_message_transtion_record";
	
	
	public void createGlobalTable(SQLiteDatabase db) {
	}
	
	/**
	 * Builds the session, message and file record tables on the database the caller passes in. The
	 * other methods instead fetch the user database themselves.
	 */
	public void createUserTable(SQLiteDatabase db) {
		Logger.i(TAG, String.format("创建表 : %s", TABLE_CHAT_SESSION));
		// One row per session. _time holds the last message time that getChatSessionList sorts on,
		// newest first. _dev holds the underwear type value that UnderwearType.parseFrom reads
		// back.
		new SqlTableCreateBuilder(TABLE_CHAT_SESSION
				).addColumn("_id", SqlDataType.TEXT, "")
				.addColumn("_type", SqlDataType.INTEGER)
				.addColumn("_name", SqlDataType.TEXT, "")
				.addColumn("_photo", SqlDataType.TEXT, "")
				.addColumn("_gender", SqlDataType.TEXT, "")
				.addColumn("_dev", SqlDataType.TEXT, "0")
				.addColumn("_time", SqlDataType.LONG)
				.execForDb(db);
		
		Logger.i(TAG, String.format("创建表 : %s", TABLE_CHAT_MESSAGE));
		// Message rows are identified by the pair _sessionId and _id. _isFromMe and
		// _mediaDownloaded store booleans as 1 or 0. _status is the column the many update methods
		// below rewrite.
		new SqlTableCreateBuilder(TABLE_CHAT_MESSAGE
				).addColumn("_id", SqlDataType.TEXT, "")
				.addColumn("_sessionId", SqlDataType.TEXT, "")
				.addColumn("_fromJid", SqlDataType.TEXT, "")
				.addColumn("_fromNickname", SqlDataType.TEXT, "")
				.addColumn("_fromPhoto", SqlDataType.TEXT, "")
				.addColumn("_fromGender", SqlDataType.TEXT, "")
				.addColumn("_fromVip", SqlDataType.TEXT, "")
				.addColumn("_fromTitle", SqlDataType.TEXT, "")
				.addColumn("_fromTitleRank", SqlDataType.INTEGER)
				.addColumn("_toJid", SqlDataType.TEXT, "")
				.addColumn("_toNickname", SqlDataType.TEXT, "")
				.addColumn("_toPhoto", SqlDataType.TEXT, "")
				.addColumn("_toGender", SqlDataType.TEXT, "")
				.addColumn("_isFromMe", SqlDataType.INTEGER)
				.addColumn("_dev", SqlDataType.TEXT, "0")
				.addColumn("_type", SqlDataType.INTEGER)
				.addColumn("_status", SqlDataType.INTEGER)
				.addColumn("_time", SqlDataType.LONG)
				.addColumn("_subject", SqlDataType.TEXT, "")
				.addColumn("_content", SqlDataType.TEXT, "")
				.addColumn("_thumbnail", SqlDataType.TEXT, "")
				.addColumn("_mediaFileId", SqlDataType.TEXT, "")
				.addColumn("_mediaFileSize", SqlDataType.LONG)
				.addColumn("_mediaDuration", SqlDataType.INTEGER)
				.addColumn("_mediaDownloaded", SqlDataType.INTEGER)
				.addColumn("_giftId", SqlDataType.TEXT, "")
				.addColumn("_giftName", SqlDataType.TEXT, "")
				.addColumn("_giftPicture", SqlDataType.TEXT, "")
				.addColumn("_giftCost", SqlDataType.INTEGER)
				.addColumn("_buttonName", SqlDataType.TEXT, "")
				.addColumn("_buttonActionUri", SqlDataType.TEXT, "")
				.execForDb(db);
		
		Logger.i(TAG, String.format("创建表 : %s", TABLE_CHAT_MESSAGE_TRANSTION_RECORD));
		// saveChatMessageTranstionRecord deletes any row for the same session and message pair
		// before inserting, so only the latest path is kept. The getter then returns that row.
		new SqlTableCreateBuilder(TABLE_CHAT_MESSAGE_TRANSTION_RECORD
				).addColumn("_sessionId", SqlDataType.TEXT, "")
				.addColumn("_msgId", SqlDataType.TEXT, "")
				.addColumn("_filepath", SqlDataType.TEXT, "")
				.execForDb(db);
		
	}

	
	public void cleanupGlobalData() {
		
	}

	
	/**
	 * Empties all three tables but keeps their definitions, so they can be filled again without
	 * calling createUserTable.
	 */
	public void cleanupUserData() {
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_CHAT_SESSION, null, null);
		db.delete(TABLE_CHAT_MESSAGE, null, null);
		db.delete(TABLE_CHAT_MESSAGE_TRANSTION_RECORD, null, null);
	}
	
	
	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds whenever the query runs. The
	 * count stays 0 only if the cursor is null.
	 */
	public int getChatSessionListCount() {
		String sql = String.format("select count(*) from %s", TABLE_CHAT_SESSION);
		
		int count = 0;
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, null);
			if(c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} finally {
			// Closing in finally releases the cursor even when a getter throws; every query method
			// here follows the same pattern.
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return count;
	}
	
	/**
	 * Returns every session sorted by _time descending, or an empty list when the table is empty.
	 * Each row is rebuilt field by field, and the stored photo text becomes the second argument of
	 * a new Photograph whose first argument is empty.
	 */
	public List<ChatSession> getChatSessionList() {
		List<ChatSession> list = new ArrayList<ChatSession>();
		
		String sql = String.format("select * from %s order by _time desc", TABLE_CHAT_SESSION);
		
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, null);
			// The getCount check skips the loop on an empty result. On a fresh cursor, moveToNext
			// moves to the first row.
			if(c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					String id = c.getString(c.getColumnIndex("_id"));
					ChatSession item = new ChatSession(id);
					item.setType(ChatSession.SessionType.parseFrom(c.getInt(c.getColumnIndex("_type"))));
					item.setName(c.getString(c.getColumnIndex("_name")));
					item.setPhoto(new Photograph("", c.getString(c.getColumnIndex("_photo"))));
					item.setGender(Gender.parseFrom(c.getString(c.getColumnIndex("_gender"))));
					item.setUnderType(Underwear.UnderwearType.parseFrom(c.getString(c.getColumnIndex("_dev"))));
					item.setLastMessageTime(c.getLong(c.getColumnIndex("_time")));
					list.add(item);
				}
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return list;
	}
	
	/**
	 * Looks up one session by _id and returns null when none matches. saveChatSession keeps ids
	 * unique, and if several rows did match, only the first would be read.
	 */
	public ChatSession getChatSession(String sessionId) {
		ChatSession item = null;
		
		String[] args = {sessionId};
		String sql = String.format("select * from %s where _id=?", TABLE_CHAT_SESSION);
		
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, args);
			if(c != null && c.getCount() > 0) {
				if(c.moveToNext()) {
					String id = c.getString(c.getColumnIndex("_id"));
					item = new ChatSession(id);
					item.setType(ChatSession.SessionType.parseFrom(c.getInt(c.getColumnIndex("_type"))));
					item.setName(c.getString(c.getColumnIndex("_name")));
					item.setPhoto(new Photograph("", c.getString(c.getColumnIndex("_photo"))));
					item.setGender(Gender.parseFrom(c.getString(c.getColumnIndex("_gender"))));
					item.setUnderType(Underwear.UnderwearType.parseFrom(c.getString(c.getColumnIndex("_dev"))));
					item.setLastMessageTime(c.getLong(c.getColumnIndex("_time")));
				}
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return item;
	}
	
	/**
	 * Writes a session as a new row. It returns true only when insert gives a row id, and false
	 * for a null item without touching the database. Type, photo, gender and underwear type are
	 * each dereferenced, so they must be non-null.
	 */
	public boolean saveChatSession(ChatSession item) {
		boolean result = false;
		if(item == null) {
			Logger.w(TAG, "你妹的！传个空的对象给我，搞个毛线啊！");
			return result;
		}
		
		// replace any existing row with the same id
		deleteChatSession(item.getId());
		
		ContentValues cv = new ContentValues();
		cv.put("_id", item.getId());
		cv.put("_type", item.getType().getValue());
		cv.put("_name", item.getName());
		// The thumbnail is stored here and later read back into a Photograph by getChatSessionList
		// and getChatSession.
		cv.put("_photo", item.getPhoto().getThumb());
		// Gender is stored as its toString() text and parsed back with Gender.parseFrom, so those
		// two must stay in step.
		cv.put("_gender", item.getGender().toString());
		cv.put("_dev", item.getUnderType().getTypeValues());
		cv.put("_time", item.getLastMessageTime());
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		// insert returns -1 on failure, which is the only case that leaves result false.
		if(db.insert(TABLE_CHAT_SESSION, "", cv) != -1) {
			result = true;
		}
		
		if(result) {
			Logger.i(TAG, String.format("保存会话(%s)成功", item.getId()));
		} else {
			Logger.w(TAG, String.format("保存会话(%s)失败", item.getId()));
		}
		
		return result;
	}
	
	/**
	 * Overwrites the name, photo, gender and underwear type of the session whose _id is sessionId;
	 * _id, _type and _time keep their values. Returns true once the update has run even if no row
	 * matched, and false only for a null user.
	 */
	public boolean updateChatSessionInfo(String sessionId, User userinfo) {
		boolean result = false;
		if(userinfo == null) {
			Logger.w(TAG, "你妹的！传个空的对象给我，搞个毛线啊！");
			return result;
		}
		
		String whereClause = "_id=?";
		String[] args = {sessionId};
		
		ContentValues cv = new ContentValues();
		cv.put("_name", userinfo.getNick());
		// This path stores getPicture() of the user's photo in _photo.
		cv.put("_photo", userinfo.getPhoto().getPicture());
		cv.put("_gender", userinfo.getGender().toString());
		cv.put("_dev", userinfo.getUnderType().getTypeValues());
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_SESSION, cv, whereClause, args);
		
		Logger.i(TAG, String.format("更新会话(%s)的信息nick(%s),underType(%s),gender(%s),photo(%s)",
				sessionId, userinfo.getNick(), userinfo.getUnderType().getTypeValues(),
				userinfo.getGender().getValue(), userinfo.getPhoto().getPicture()));
		
		result = true;
		
		return result;
	}
	
	/**
	 * Rewrites only the _dev column of one session and returns true once the update has run,
	 * whatever the number of rows changed.
	 */
	public boolean updateChatSessionInfo2Dev(String sessionId, Underwear.UnderwearType devType) {
		boolean result = false;
		
		String whereClause = "_id=?";
		String[] args = {sessionId};
		
		ContentValues cv = new ContentValues();
		cv.put("_dev", devType.getTypeValues());
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_SESSION, cv, whereClause, args);
		
		Logger.i(TAG, String.format("更新会话(%s)的设备信息(%s)",
				sessionId, devType.getTypeValues()));
		
		result = true;
		
		return result;
	}
	
	/**
	 * Removes every session row; message rows and file records are left in place.
	 */
	public boolean deleteAllChatSession() {
		boolean result = true;
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_CHAT_SESSION, null, null);
		
		Logger.i(TAG, "删除所有会话记录");
		
		return result;
	}

	/**
	 * Removes the session row with the given id and always returns true. Messages of that session
	 * stay until deleteChatMessage(String) is called. saveChatSession also calls this to clear the
	 * old row before inserting.
	 */
	public boolean deleteChatSession(String sessionId) {
		boolean result = true;
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		String whereClause = "(_id=?)";
		String[] arg = { sessionId };
		db.delete(TABLE_CHAT_SESSION, whereClause, arg);
		
		Logger.i(TAG, String.format("删除会话记录%s", sessionId));
		
		return result;
	}

	/**
	 * Counts matching messages over all sessions. The status value is written into the SQL text by
	 * String.format rather than bound as an argument.
	 */
	public int getAllUnreadChatMessageCount() {
		// status 8 marks an unread message
		String sql = String.format("select count(*) from %s where _status=%s",
				TABLE_CHAT_MESSAGE, 8);
		
		int count = 0;
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, null);
			if(c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return count;
	}
	
	/**
	 * Counts all messages in one session; an empty or null sessionId returns 0 without querying.
	 */
	public int getChatMessageCount(String sessionId) {
		if(TextUtils.isEmpty(sessionId)) {
			return 0;
		}
		
		int count = 0;
		
		String[] args = {sessionId};
		String sql = String.format("select count(*) from %s where _sessionId=?", TABLE_CHAT_MESSAGE);
		
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, args);
			if(c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return count;
	}
	
	/**
	 * Same filter as getAllUnreadChatMessageCount but limited to one session, with sessionId bound
	 * as an argument. For example, a session holding 5 messages, 2 of them with status 8, gives 2.
	 */
	public int getUnreadChatMessageCount(String sessionId) {
		if(TextUtils.isEmpty(sessionId)) {
			return 0;
		}
		
		int count = 0;
		
		String[] args = {sessionId};
		String sql = String.format("select count(*) from %s where _status=%s and _sessionId=?",
				TABLE_CHAT_MESSAGE, 8);
		
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, args);
			if(c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return count;
	}
	
	/**
	 * Returns up to count messages of one session ordered by _time. With desc true the newest come
	 * first. With desc false the order keyword is empty, so SQLite's default ascending order gives
	 * the oldest first. For count 20 and desc true, the query ends "order by _time DESC limit 20";
	 * count 0 yields an empty list.
	 */
	public List<ChatMessage> getChatMessageList(String sessionId, int count, boolean desc) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		
		if(TextUtils.isEmpty(sessionId)) {
			return list;
		}
		
		String[] arg = { sessionId };
		String sql = String.format("select * from %s where _sessionId=? order by _time %s limit %s",
				TABLE_CHAT_MESSAGE, (desc ? "DESC" : ""), count);
		
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, arg);
			// No getCount check is needed, because moveToNext returns false on an empty cursor.
			if(c != null) {
				while (c.moveToNext()) {
					ChatMessage item = readChatMessage(c);
					list.add(item);
				}
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return list;
	}
	
	/**
	 * Reads the message matching both sessionId and msgId. Returns null when either is empty or
	 * when nothing matches.
	 */
	public ChatMessage getChatMessage(String sessionId, String msgId) {
		ChatMessage chatMsg = null;
		
		if(TextUtils.isEmpty(sessionId)) {
			return chatMsg;
		}
		if(TextUtils.isEmpty(msgId)) {
			return chatMsg;
		}
		
		String[] arg = { sessionId, msgId };
		String sql = String.format("select * from %s where _sessionId=? and _id=?", TABLE_CHAT_MESSAGE);
		
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, arg);
			if(c != null && c.moveToFirst()) {
				chatMsg = readChatMessage(c);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return chatMsg;
	}
	
	/**
	 * Newest message of a session by _time, taken from getChatMessageList with count 1 and desc
	 * true. Returns null when the session has no messages or sessionId is empty.
	 */
	public ChatMessage getLastChatMessage(String sessionId) {
		ChatMessage message = null;
		
		if(TextUtils.isEmpty(sessionId)) {
			return message;
		}
		
		List<ChatMessage> list = getChatMessageList(sessionId, 1, true);
		if( ! list.isEmpty()) {
			message = list.get(0);
		}
		
		return message;
	}
	
	/**
	 * Inserts a message row after deleting any row with the same session and id, so saving a
	 * message again replaces it. Returns false for a null item or when insert returns -1. The from
	 * and to Jids, both genders and the sender's underwear type are dereferenced, so they must be
	 * set.
	 */
	public boolean saveChatMessage(ChatMessage item) {
		boolean result = false;
		if(item == null) {
			Logger.w(TAG, "你妹的！传个空的对象给我，搞个毛线啊！");
			return result;
		}
		
		// replace any existing row with the same session and id
		deleteChatMessage(item.getSessionId(), item.getId());
		
		ContentValues cv = new ContentValues();
		cv.put("_id", item.getId());
		cv.put("_sessionId", item.getSessionId());
		// Jids are stored without their resource, so updateChatMessageFromNickname must be given a
		// userJid in that same form to match _fromJid.
		cv.put("_fromJid", item.getFromJid().getJIDWithoutResource());
		cv.put("_fromNickname", item.getFromNickname());
		cv.put("_fromPhoto", item.getFromPhoto());
		cv.put("_fromGender", item.getFromGender().toString());
		cv.put("_toJid", item.getToJid().getJIDWithoutResource());
		cv.put("_toNickname", item.getToNickname());
		cv.put("_toPhoto", item.getToPhoto());
		cv.put("_toGender", item.getToGender().toString());
		cv.put("_dev", item.getFromUnderwearType().getTypeValues());
		// Booleans are stored as 1 or 0; readChatMessage treats any non-zero value as true.
		cv.put("_isFromMe", (item.isFromMe() ? 1 : 0));
		cv.put("_type", item.getType());
		cv.put("_status", item.getStatus());
		cv.put("_time", item.getTime());
		cv.put("_subject", item.getSubject());
		cv.put("_content", item.getContent());
		cv.put("_thumbnail", item.getThumbnail());
		cv.put("_mediaFileId", item.getMediaFileId());
		cv.put("_mediaFileSize", item.getMediaFileSize());
		cv.put("_mediaDuration", item.getMediaDurationSeconds());
		cv.put("_mediaDownloaded", item.isMediaDownloaded() ? 1 : 0);
		cv.put("_buttonName", item.getButtonName());
		cv.put("_buttonActionUri", item.getButtonActionUri());
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		if(db.insert(TABLE_CHAT_MESSAGE, "", cv) != -1) {
			result = true;
		}
		
		if(result) {
			Logger.i(TAG, String.format("保存消息(%s)成功", item.getId()));
		} else {
			Logger.w(TAG, String.format("保存消息(%s)失败", item.getId()));
		}
		
		return result;
	}
	
	/**
	 * Rewrites _fromNickname on every message whose _fromJid equals userJid, across all sessions.
	 * Returns false only for an empty userJid, otherwise true whatever the number of rows changed.
	 */
	public boolean updateChatMessageFromNickname(String userJid, String nickname) {
		boolean result = false;
		
		if(TextUtils.isEmpty(userJid)) {
			Logger.w(TAG, "你妹的！传个空的对象给我，搞个毛线啊！");
			return result;
		}
		
		String whereClause = "_fromJid=?";
		String[] arg = { userJid };
		
		ContentValues cv = new ContentValues();
		cv.put("_fromNickname", nickname);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, arg);
		
		Logger.i(TAG, String.format("更新用户(%s)的所有消息的昵称", userJid));
		
		result = true;
		
		return result;
	}

	/**
	 * Deletes one message identified by session and id, and always returns true whether or not a
	 * row existed. saveChatMessage relies on it to clear the old row.
	 */
	public boolean deleteChatMessage(String sessionId, String msgId) {
		boolean result = true;
		
		String whereClause = "_sessionId=? and _id=?";
		String[] arg = { sessionId, msgId };
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_CHAT_MESSAGE, whereClause, arg);
		
		Logger.i(TAG, String.format("删除会话(%s)的的聊天消息(%s)", sessionId, msgId));
		
		return result;
	}

	
	/**
	 * Overload that deletes every message of one session; rows in the file record table are not
	 * touched.
	 */
	public boolean deleteChatMessage(String sessionId) {
		boolean result = true;
		
		String whereClause = "_sessionId=?";
		String[] arg = { sessionId };
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_CHAT_MESSAGE, whereClause, arg);
		
		Logger.i(TAG, String.format("删除会话(%s)的的聊天消息", sessionId));
		
		return result;
	}
	
	
	/**
	 * Removes all message rows in every session and always returns true.
	 */
	public boolean deleteAllChatMessage() {
		boolean result = true;
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_CHAT_MESSAGE, null, null);
		
		Logger.i(TAG, "删除所有聊天消息记录");
		
		return result;
	}
	
	
	/**
	 * Sets _status on every message whose _id equals id, in any session, since the session is not
	 * part of the condition. Returns false only for an empty id.
	 */
	public boolean updateChatMessageStatus(String id, int status){
		boolean result = false;
		
		if(TextUtils.isEmpty(id)) {
			Logger.w(TAG, "尼玛id是空的");
			return result;
		}
		
		String whereClause = "_id=?";
		String[] arg = { id };
		
		ContentValues cv = new ContentValues();
		cv.put("_status", status);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, arg);
		
		Logger.i(TAG, String.format("更新消息(%s)的状态", id));
		
		result = true;
		
		return result;
	}

	/**
	 * Sets _status on the message matched by both session and id; returns false only when either
	 * is empty.
	 */
	public boolean updateChatMessageStatus(String sessionId, String id, int status){
		boolean result = false;
		
		if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(id)) {
			Logger.w(TAG, "尼玛sessionId/id是空的");
			return result;
		}
		
		String whereClause = "_sessionId=? and _id=?";
		String[] arg = { sessionId, id };
		
		ContentValues cv = new ContentValues();
		cv.put("_status", status);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, arg);
		
		Logger.i(TAG, String.format("更新会话(%s)的消息(%s)状态", sessionId, id));
		
		result = true;
		
		return result;
	}
	
	/**
	 * Sets _status on all messages in every session. fromMe true selects messages with a non-zero
	 * _isFromMe; false selects those stored as 0. Always returns true.
	 */
	public boolean updateAllChatMessageStatus(boolean fromMe, int status){
		boolean result = true;
		
		String whereClause = "";
		if(fromMe) {
			whereClause = "_isFromMe<>0";
		} else {
			whereClause = "_isFromMe=0";
		}
		
		ContentValues cv = new ContentValues();
		cv.put("_status", status);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		// A null argument array is passed because the condition has no placeholders.
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, null);
		
		Logger.i(TAG, String.format("更新所有会话的所有消息状态"));
		
		return result;
	}
	
	/**
	 * Same split by direction as updateAllChatMessageStatus, restricted to one session; returns
	 * false only for an empty sessionId.
	 */
	public boolean updateChatMessageStatus(String sessionId, boolean fromMe, int status){
		boolean result = false;
		
		if(TextUtils.isEmpty(sessionId)) {
			Logger.w(TAG, "尼玛sessionId是空的");
			return result;
		}
		
		String whereClause = "";
		if(fromMe) {
			whereClause = "_sessionId=? and _isFromMe<>0";
		} else {
			whereClause = "_sessionId=? and _isFromMe=0";
		}
		String[] arg = { sessionId };
		
		ContentValues cv = new ContentValues();
		cv.put("_status", status);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, arg);
		
		Logger.i(TAG, String.format("更新会话(%s)的消息状态", sessionId));
		
		result = true;
		
		return result;
	}
	
	/**
	 * Moves messages of one session and one direction from originalStatus to toStatus, leaving
	 * messages in any other status alone. For example, originalStatus 3 and toStatus 4 with fromMe
	 * false change received messages in status 3 and no others.
	 */
	public boolean changeChatMessageStatus(String sessionId, boolean fromMe, int originalStatus, int toStatus){
		boolean result = false;
		
		if(TextUtils.isEmpty(sessionId)) {
			Logger.w(TAG, "尼玛sessionId是空的");
			return result;
		}
		
		String whereClause = "";
		if(fromMe) {
			whereClause = "_sessionId=? and _status=? and _isFromMe<>0";
		} else {
			whereClause = "_sessionId=? and _status=? and _isFromMe=0";
		}
		// Selection arguments are strings, so the int status is bound as text; for example, 3
		// becomes "3".
		String[] arg = { sessionId, originalStatus + "" };
		
		ContentValues cv = new ContentValues();
		cv.put("_status", toStatus);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, arg);
		
		Logger.i(TAG, String.format("更新会话(%s)的消息状态", sessionId));
		
		result = true;
		
		return result;
	}
	
	/**
	 * Sets _status on messages of one session, one direction and one _type. The type is bound as
	 * text, in the same way as the status above.
	 */
	public boolean updateChatMessageStatusByType(String sessionId, int type, boolean fromMe, int status){
		boolean result = false;
		
		if(TextUtils.isEmpty(sessionId)) {
			Logger.w(TAG, "尼玛sessionId是空的");
			return result;
		}
		
		String whereClause = "";
		if(fromMe) {
			whereClause = "_sessionId=? and _type=? and _isFromMe<>0";
		} else {
			whereClause = "_sessionId=? and _type=? and _isFromMe=0";
		}
		String[] arg = { sessionId, type + "" };
		
		ContentValues cv = new ContentValues();
		cv.put("_status", status);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, arg);
		
		Logger.i(TAG, String.format("更新会话(%s)的消息状态", sessionId));
		
		result = true;
		
		return result;
	}
	
	
	/**
	 * Sets the _mediaDownloaded flag to 1 or 0 for one message matched by session and id; returns
	 * false only when either is empty.
	 */
	public boolean updateChatMessageMediaDownloadedById(String sessionId, String id, boolean downloaded) {
		boolean result = false;
		
		if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(id)) {
			Logger.w(TAG, "尼玛sessionId/id是空的");
			return result;
		}
		
		String whereClause = "_sessionId=? and _id=?";
		String[] arg = { sessionId, id };
		
		ContentValues cv = new ContentValues();
		cv.put("_mediaDownloaded", downloaded ? 1 : 0);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.update(TABLE_CHAT_MESSAGE, cv, whereClause, arg);
		
		Logger.i(TAG, String.format("更新会话(%s)的消息(%s)多媒体下载状态", sessionId, id));
		
		result = true;
		
		return result;
	}
	
	/**
	 * Expects the cursor to sit on a row that has every message column, which the select * queries
	 * in this class give. _dev holds the sender's underwear type.
	 */
	private ChatMessage readChatMessage(Cursor c) {
		// Columns are found by name, so their order in the table does not matter. A missing name
		// gives index -1, and the getter then fails.
		String id = c.getString(c.getColumnIndex("_id"));
		ChatMessage item = new ChatMessage(id);
		item.setSessionId(c.getString(c.getColumnIndex("_sessionId")));
		// Rebuilds the Jid with Jid.parseJID from the text saveChatMessage stored, which has no
		// resource part.
		item.setFromJid(Jid.parseJID(c.getString(c.getColumnIndex("_fromJid"))));
		item.setFromNickname(c.getString(c.getColumnIndex("_fromNickname")));
		item.setFromPhoto(c.getString(c.getColumnIndex("_fromPhoto")));
		item.setFromGender(Gender.parseFrom(c.getString(c.getColumnIndex("_fromGender"))));
		item.setToJid(Jid.parseJID(c.getString(c.getColumnIndex("_toJid"))));
		item.setToNickname(c.getString(c.getColumnIndex("_toNickname")));
		item.setToPhoto(c.getString(c.getColumnIndex("_toPhoto")));
		item.setToGender(Gender.parseFrom(c.getString(c.getColumnIndex("_toGender"))));
		item.setFromMe(c.getInt(c.getColumnIndex("_isFromMe")) == 0 ? false : true);
		item.setType(c.getInt(c.getColumnIndex("_type")));
		item.setStatus(c.getInt(c.getColumnIndex("_status")));
		item.setTime(c.getLong(c.getColumnIndex("_time")));
		item.setSubject(c.getString(c.getColumnIndex("_subject")));
		item.setContent(c.getString(c.getColumnIndex("_content")));
		item.setThumbnail(c.getString(c.getColumnIndex("_thumbnail")));
		item.setMediaFileId(c.getString(c.getColumnIndex("_mediaFileId")));
		item.setMediaFileSize(c.getLong(c.getColumnIndex("_mediaFileSize")));
		item.setMediaDurationSeconds(c.getInt(c.getColumnIndex("_mediaDuration")));
		item.setMediaDownloaded(c.getInt(c.getColumnIndex("_mediaDownloaded")) == 0 ? false : true);
		// _dev is parsed with the same UnderwearType.parseFrom used for session rows.
		item.setFromUnderwearType(Underwear.UnderwearType.parseFrom(c.getString(c.getColumnIndex("_dev"))));
		item.setButtonName(c.getString(c.getColumnIndex("_buttonName")));
		item.setButtonActionUri(c.getString(c.getColumnIndex("_buttonActionUri")));
		return item;
	}
	
	
	/**
	 * Returns the stored file path for one message. It returns an empty string when either key is
	 * empty or no record exists.
	 */
	public String getChatMessageTranstionRecord(String sessionId, String msgId) {
		String filePath = "";
		
		if(TextUtils.isEmpty(sessionId)) {
			return filePath;
		}
		if(TextUtils.isEmpty(msgId)) {
			return filePath;
		}
		
		String[] arg = { sessionId, msgId };
		String sql = String.format("select _filepath from %s where _sessionId=? and _msgId=?",
				TABLE_CHAT_MESSAGE_TRANSTION_RECORD);
		
		Cursor c = null;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		try {
			c = db.rawQuery(sql, arg);
			if(c != null && c.moveToFirst()) {
				filePath = c.getString(c.getColumnIndex("_filepath"));
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return filePath;
	}
	
	/**
	 * Stores filePath for a session and message pair. All three values must be non-empty, or false
	 * is returned without writing. Returns true only when insert gives a row id.
	 */
	public boolean saveChatMessageTranstionRecord(String sessionId, String msgId, String filePath) {
		boolean result = false;
		if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(msgId) || TextUtils.isEmpty(filePath)) {
			Logger.w(TAG, "尼玛sessionId/msgId/filePath是空的");
			return result;
		}
		
		// replace any existing record for the same session and message
		deleteChatMessageTranstionRecord(sessionId, msgId);
		
		ContentValues cv = new ContentValues();
		cv.put("_sessionId", sessionId);
		cv.put("_msgId", msgId);
		cv.put("_filepath", filePath);
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		if(db.insert(TABLE_CHAT_MESSAGE_TRANSTION_RECORD, "", cv) != -1) {
			result = true;
		}
		
		if(result) {
			Logger.i(TAG, String.format("保存会话(%s)消息(%s)上传文件记录成功", sessionId, msgId));
		} else {
			Logger.w(TAG, String.format("保存会话(%s)消息(%s)上传文件记录失败", sessionId, msgId));
		}
		
		return result;
	}
	
	
	/**
	 * Deletes the record for one session and message pair. Returns false only when either key is
	 * empty, otherwise true whatever the number of rows removed.
	 */
	public boolean deleteChatMessageTranstionRecord(String sessionId, String msgId) {
		boolean result = false;
		
		if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(msgId)) {
			Logger.w(TAG, "尼玛sessionId/msgId是空的");
			return result;
		}
		
		String whereClause = "_sessionId=? and _msgId=?";
		String[] arg = { sessionId, msgId };
		
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_CHAT_MESSAGE_TRANSTION_RECORD, whereClause, arg);
		
		Logger.i(TAG, String.format("删除会话(%s)消息(%s)上传文件记录失败", sessionId, msgId));
		
		result = true;
		
		return result;
	}

}
