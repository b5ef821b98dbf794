/*
 * Persists four user lists (followed friends, followers, a blacklist and nearby users) in SQLite
 * tables of the database returned by DBManager's getUserDb, mapping User and NearbyUser objects to
 * rows and back. createUserTable defines the tables on a database passed in, while the methods
 * that read or write rows open the database themselves through DBManager. Single saves delete any
 * row with the same bare JID before inserting, and the list saves for friends, followers and the
 * blacklist clear the whole table first, so afterwards the table holds only users from the list
 * passed in. Reads rebuild users column by column and close their cursor in a finally block.
 */
package com.lanvato.underwear.db.friends;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvato.core.infrastructure.db.SqlDataType;
import com.lanvato.core.infrastructure.db.SqlTableCreateBuilder;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.NearbyUser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友,粉丝,nearby数据库操作类
 * 
 */
public class FriendsDbOperator {

	public static final String TAG = FriendsDbOperator.class.getSimpleName();

	/**
	 * Every table keys its rows by _jid, which holds the bare JID from getJIDWithoutResource;
	 * writes, updates, deletes and lookups all strip the resource, so a full JID and its bare form
	 * address the same row.
	 */
	public static final String TABLE_FRIENDS = "boogie_funcode_friends";
	public static final String TABLE_FOLLOWERS = "boogie_funcode_followers";
	public static final String TABLE_NEARBY_USER = "boogie_funcode_nearby_user";
	public static final String TABLE_FRIENDS_BLACKLIST = "boogie_funcode_friends_blacklist";

	
	/**
	 * 创建附近的人、关注好友、粉丝、黑名单表
	 */
	public void createUserTable(SQLiteDatabase db) {

		// The nearby table carries _distance, _diffTime and _dev in place of the four photo slots
		// that the other three tables use.
		SqlTableCreateBuilder builder = new SqlTableCreateBuilder(
				TABLE_NEARBY_USER).addColumn("_jid", SqlDataType.TEXT,
				"").addColumn("_nick", SqlDataType.TEXT, "")
				.addColumn("_gender", SqlDataType.TEXT, "").addColumn(
						"_age", SqlDataType.INTEGER).addColumn(
						"_sig", SqlDataType.TEXT, "").addColumn(
						"_avatar", SqlDataType.TEXT, "").addColumn(
						"_distance", SqlDataType.DOUBLE).addColumn(
						"_diffTime", SqlDataType.TEXT).addColumn(
						"_dev", SqlDataType.TEXT).addColumn(
						"_savetime", SqlDataType.LONG);
		builder.execForDb(db);

		// Friends, followers and the blacklist share one layout: profile fields, up to four
		// gallery pictures in _photo1 to _photo4, and _savetime, which the sorted list reads order
		// by.
		SqlTableCreateBuilder builder2 = new SqlTableCreateBuilder(
				TABLE_FRIENDS).addColumn("_jid", SqlDataType.TEXT, "")
				.addColumn("_nick", SqlDataType.TEXT, "")
				.addColumn("_gender", SqlDataType.TEXT, "").addColumn(
						"_age", SqlDataType.INTEGER).addColumn(
						"_sig", SqlDataType.TEXT, "").addColumn(
						"_avatar", SqlDataType.TEXT, "").addColumn(
						"_photo1", SqlDataType.TEXT, "").addColumn(
						"_photo2", SqlDataType.TEXT, "").addColumn(
						"_photo3", SqlDataType.TEXT, "").addColumn(
						"_photo4", SqlDataType.TEXT, "").addColumn(
						"_savetime", SqlDataType.LONG);
		builder2.execForDb(db);

		SqlTableCreateBuilder builder3 = new SqlTableCreateBuilder(
				TABLE_FOLLOWERS).addColumn("_jid", SqlDataType.TEXT, "")
				.addColumn("_nick", SqlDataType.TEXT, "")
				.addColumn("_gender", SqlDataType.TEXT, "").addColumn(
						"_age", SqlDataType.INTEGER).addColumn(
						"_sig", SqlDataType.TEXT, "").addColumn(
						"_avatar", SqlDataType.TEXT, "").addColumn(
						"_photo1", SqlDataType.TEXT, "").addColumn(
						"_photo2", SqlDataType.TEXT, "").addColumn(
						"_photo3", SqlDataType.TEXT, "").addColumn(
						"_photo4", SqlDataType.TEXT, "").addColumn(
						"_savetime", SqlDataType.LONG);
		builder3.execForDb(db);

		// Same columns as the friends table, except that _savetime is declared INTEGER rather than
		// LONG.
		SqlTableCreateBuilder builder4 = new SqlTableCreateBuilder(
				TABLE_FRIENDS_BLACKLIST).addColumn("_jid",
				SqlDataType.TEXT, "").addColumn("_nick",
				SqlDataType.TEXT, "").addColumn("_gender",
				SqlDataType.TEXT, "").addColumn("_age",
				SqlDataType.INTEGER).addColumn("_sig",
				SqlDataType.TEXT, "").addColumn("_avatar",
				SqlDataType.TEXT, "").addColumn("_photo1",
				SqlDataType.TEXT, "").addColumn("_photo2",
				SqlDataType.TEXT, "").addColumn("_photo3",
				SqlDataType.TEXT, "").addColumn("_photo4",
				SqlDataType.TEXT, "").addColumn("_savetime",
				SqlDataType.INTEGER);
		builder4.execForDb(db);

		Logger.i(
				TAG,
				String.format("创建表 : %s,%s,%s", TABLE_FRIENDS, TABLE_FOLLOWERS,
						TABLE_FRIENDS_BLACKLIST));
	}

	public void createGlobalTable(SQLiteDatabase db) {

	}

	/**
	 * 清除当前用户的数据库数据
	 */
	public void cleanupUserData() {
		// Deletes rows, not tables: all four tables stay in place and empty, so later saves work
		// without running createUserTable again.
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_FRIENDS, null, null);
		db.delete(TABLE_FOLLOWERS, null, null);
		db.delete(TABLE_FRIENDS_BLACKLIST, null, null);
		db.delete(TABLE_NEARBY_USER, null, null);
	}

	public void cleanupGlobalData() {

	}

	public User getFriend(Jid jid) {
		return getUser(TABLE_FRIENDS, jid);
	}

	/**
	 * Delegates to saveUser, which replaces any existing row for the same bare JID; the boolean
	 * reflects only whether the insert succeeded.
	 */
	public boolean saveFriend(User user) {
		boolean result = false;
		result = saveUser(TABLE_FRIENDS, user);
		if (result) {
			Logger.i(TAG, String.format("成功保存关注好友(%s)", user.getJid()));
		} else {
			Logger.w(TAG, String.format("关注好友(%s)保存失败", user.getJid()));
		}
		return result;
	}

	public boolean deleteFriend(Jid jid) {
		// Returns true whether or not a row matched, because deleteUser ignores the deleted-row
		// count.
		deleteUser(TABLE_FRIENDS, jid);
		Logger.i(TAG, String.format("删除关注好友(%s)", jid));
		return true;
	}

	/**
	 * Updates the profile fields and gallery pictures of the row whose _jid equals the user's bare
	 * JID. _jid, _avatar and _savetime are left as they were, so the row keeps its place in the
	 * savetime ordering of getUserList.
	 */
	private boolean updataUser(User user, String tableName) {
		boolean result = false;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		if (user == null) {
			result = false;
		} else {
			ContentValues cv = new ContentValues();
			cv.put("_nick", user.getNick());
			cv.put("_gender", user.getGender().toString());
			cv.put("_age", user.getAge());
			cv.put("_sig", user.getSig());
			List<Photograph> photos = user.getPhotoList();
			// All four photo slots are cleared first and then overwritten in list order, so
			// pictures from a longer earlier list do not survive. For example, two photos give
			// _photo1 and _photo2 the new pictures and leave _photo3 and _photo4 as empty strings.
			cv.put("_photo1", "");
			cv.put("_photo2", "");
			cv.put("_photo3", "");
			cv.put("_photo4", "");
			if (photos != null && !photos.isEmpty()) {
				for (int i = 0; i < photos.size(); i++) {
					cv.put(String.format("_photo%s", i + 1), user.getPhotoList()
							.get(i).getPicture());
				}
			}
			String[] args = { user.getJid().getJIDWithoutResource() };
			db.update(tableName, cv, "_jid=?", args);
			// result becomes true for any non-null user; the row count returned by db.update is
			// not checked, so a JID with no row still yields true.
			result = true;
		}
		return result;
	}

	/**
	 * 更新"我的关注"列表中的用户数据
	 * 
	 * @param user
	 *            关注用户信息
	 * @return 是否更新成功
	 */
	public boolean updataFriends(User user) {
		return updataUser(user, TABLE_FRIENDS);
	}

	/**
	 * 更新"我的粉丝"列表中的用户数据
	 * 
	 * @param user
	 *            用户信息
	 * @return 是否更新成功
	 */
	public boolean updataFollower(User user) {
		return updataUser(user, TABLE_FOLLOWERS);
	}
	/**
	 * 获取关注好友列表
	 */
	public List<User> getFriendsList(int rows) {
		// rows is passed through to getUserList. A value of 0 means all rows in table order; any
		// other value means the newest rows by _savetime.
		List<User> list = getUserList(TABLE_FRIENDS, rows);
		Logger.i(TAG, String.format("读出%s个关注好友", list.size()));
		return list;
	}

	/**
	 * 保存关注好友的列表
	 */
	public boolean saveFriendsList(List<User> users) {
		// The table is cleared before the null or empty check, so a null or empty list empties the
		// stored friends and still returns true.
		deleteFriendsList();
		Logger.i(TAG,
				String.format("保存关注好友列表(数量：%s)", users == null ? 0 : users.size()));
		if (users == null || users.isEmpty()) {
			return true;
		}
		// Each user is saved separately, and a failure is only logged by saveFriend; the method
		// returns true regardless.
		for (User user : users) {
			saveFriend(user);
		}
		return true;
	}

	public boolean deleteFriendsList() {
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_FRIENDS, null, null);
		Logger.i(TAG, "删除所有关注好友(%s)");
		return true;
	}

	public User getFollower(Jid jid) {
		return getUser(TABLE_FOLLOWERS, jid);
	}

	public boolean saveFollower(User user) {
		boolean result = saveUser(TABLE_FOLLOWERS, user);
		if (result) {
			Logger.i(TAG, String.format("成功保存粉丝(%s)", user.getJid()));
		} else {
			Logger.w(TAG, String.format("保存粉丝(%s)失败", user.getJid()));
		}
		return result;
	}

	public boolean deleteFollower(Jid jid) {
		deleteUser(TABLE_FOLLOWERS, jid);
		Logger.i(TAG, String.format("删除粉丝(%s)", jid));
		return true;
	}

	public List<User> getFollowerList(int rows) {
		List<User> list = getUserList(TABLE_FOLLOWERS, rows);
		Logger.i(TAG, String.format("读出%s个关注好友", list.size()));
		return list;
	}

	public boolean saveFollowerList(List<User> users) {
		// Mirrors saveFriendsList: the followers table is emptied even when users is null or
		// empty.
		deleteFollowerList();
		Logger.i(TAG,
				String.format("保存粉丝列表(数量：%s)", users == null ? 0 : users.size()));
		if (users == null || users.isEmpty()) {
			return true;
		}
		for (User user : users) {
			saveFollower(user);
		}
		return true;
	}

	public boolean deleteFollowerList() {
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_FOLLOWERS, null, null);
		Logger.i(TAG, "删除所有粉丝");
		return true;
	}

	/**
	 * Returns null when jid is null or no row matches; otherwise it builds a User from the first
	 * matching row only.
	 */
	private User getUser(String tableName, Jid jid) {

		User user = null;
		if (jid == null) {
			return user;
		}
		SQLiteDatabase db = DBManager.getInstance().getUserDb(); // 打开数据库
		// The bare JID is bound as a ? argument while the table name is formatted into the SQL,
		// since SQL placeholders cannot stand for table names.
		String[] args = { jid.getJIDWithoutResource() };
		String sql = String.format("select * from %s where _jid=?", tableName);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			if (cursor == null)
				return user;
			if (cursor.moveToFirst()) {
				user = new User();
				String key = cursor.getString(cursor
						.getColumnIndex("_jid"));
				user.setJid(Jid.parseJID(key));
				String nickname = cursor.getString(cursor
						.getColumnIndex("_nick"));
				user.setNick(nickname);
				String sex = cursor.getString(cursor
						.getColumnIndex("_gender"));
				user.setGender(Gender.parseFrom(sex));
				int age = cursor.getInt(cursor.getColumnIndex("_age"));
				user.setAge(age);
				String sig = cursor.getString(cursor
						.getColumnIndex("_sig"));
				user.setSig(sig);
				String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
				// The stored avatar string becomes the Photograph's first value, and the second
				// value is derived by DataFactoryUtil.formatImageSmailURL with 180.
				user.setPhoto(new Photograph(avatar, DataFactoryUtil.formatImageSmailURL(avatar, 180)));
				// Gallery slots are rebuilt with an empty first value and the stored column as the
				// second. All four are added even when a column is empty, so the list always has
				// four entries.
				Photograph p1 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo1")));

				Photograph p2 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo2")));

				Photograph p3 = new Photograph("",
					cursor.getString(cursor.getColumnIndex("_photo3")));
				
				Photograph p4 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo4")));
				
				List<Photograph> photopositeory = new ArrayList<Photograph>();
				photopositeory.add(p1);
				photopositeory.add(p2);
				photopositeory.add(p3);
				photopositeory.add(p4);
				
				
				user.setPhotoList(photopositeory);
				
				
			}

		} finally {
			// Closing in finally releases the cursor on the early return and on any exception
			// thrown by the column reads.
			if (null != cursor) {
				cursor.close();
			}
		}

		return user;
	}

	private List<User> getUserList(String tableName, int rows) {
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		List<User> list = new ArrayList<User>();
		String sql;
		// With rows == 0, every row is selected with no ORDER BY. Any other value sorts newest
		// first by _savetime and applies a limit; for example, rows = 20 returns at most the 20
		// most recently saved users.
		if (rows == 0) {
			sql = String.format("select * from %s", tableName);
		} else {
			sql = String.format("select * from %s order by _savetime desc limit %s", tableName, rows);
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			// An empty result returns the new empty list, never null, so callers such as
			// getFriendsList can call size() on it directly.
			if (null == cursor || cursor.getCount() <= 0) {
				return list;
			}
			while (cursor.moveToNext()) {
				// Each row maps to a User the same way as in getUser, including the fixed
				// four-entry photo list.
				User user = new User();
				user.setJid(Jid.parseJID(cursor.getString(cursor
						.getColumnIndex("_jid"))));
				user.setNick(cursor.getString(cursor
						.getColumnIndex("_nick")));
				user.setGender(Gender.parseFrom(cursor.getString(cursor
						.getColumnIndex("_gender"))));
				user.setAge(cursor.getInt(cursor
						.getColumnIndex("_age")));
				user.setSig(cursor.getString(cursor
						.getColumnIndex("_sig")));
				String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
				user.setPhoto(new Photograph(avatar, DataFactoryUtil.formatImageSmailURL(avatar, 180)));
				
				Photograph p1 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo1")));

				Photograph p2 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo2")));

				Photograph p3 = new Photograph("",
					cursor.getString(cursor.getColumnIndex("_photo3")));
				
				Photograph p4 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo4")));
				
				List<Photograph> photopositeory = new ArrayList<Photograph>();
				photopositeory.add(p1);
				photopositeory.add(p2);
				photopositeory.add(p3);
				photopositeory.add(p4);
				
				
				user.setPhotoList(photopositeory);
				list.add(user);
			}

		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Replace-by-delete: the existing row for the same bare JID is removed first, so each table
	 * keeps at most one row per JID. _savetime is reset to the current time in milliseconds, which
	 * moves the user to the front of the savetime-ordered reads.
	 */
	private boolean saveUser(String table, User user) {
		boolean isSucess = true;
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		if (user != null) {
			deleteUser(table, user.getJid());
		}
		ContentValues cv = new ContentValues();
		cv.put("_jid", user.getJid().getJIDWithoutResource());
		cv.put("_nick", user.getNick());
		cv.put("_gender", user.getGender().toString());
		cv.put("_age", user.getAge());
		cv.put("_sig", user.getSig());
		cv.put("_avatar", user.getPhoto().getPicture());
		cv.put("_savetime", System.currentTimeMillis());
		List<Photograph> photos = user.getPhotoList();
		// Only as many photo columns as the list has entries are written, and all four are set to
		// empty strings when the list is null or empty. For example, three photos fill _photo1 to
		// _photo3 and leave _photo4 out of the insert.
		if (photos != null && !photos.isEmpty()) {
			for (int i = 0; i < photos.size(); i++) {
				cv.put(String.format("_photo%s", i + 1), user.getPhotoList()
						.get(i).getPicture());
			}
		} else {
			cv.put("_photo1", "");
			cv.put("_photo2", "");
			cv.put("_photo3", "");
			cv.put("_photo4", "");
		}
		// SQLiteDatabase.insert reports failure as -1, which is the only case mapped to false.
		long insert = db.insert(table, "", cv);
		if (insert == -1) {
			isSucess = false;
		} else {
			isSucess = true;
		}

		return isSucess;
	}

	/**
	 * Removes every row in the table whose _jid matches the bare form of jid, and always returns
	 * true.
	 */
	private boolean deleteUser(String table, Jid jid) {
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		String[] args = { jid.getJIDWithoutResource() };
		db.delete(table, "_jid=?", args);
		return true;
	}

	/**
	 * 查询全部黑名单对象
	 */
	public List<User> getBlackList() {
		// Rows come back newest first by _savetime. Each user gets only its JID, nick and
		// four-slot photo list; gender, age, signature and avatar are not read.
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		List<User> list = new ArrayList<User>();
		String sql = String.format(
				"select * from %s order by _savetime desc",
				TABLE_FRIENDS_BLACKLIST);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (null == cursor || cursor.getCount() <= 0) {
				return list;
			}
			while (cursor.moveToNext()) {
				User user = new User();
				user.setJid(Jid.parseJID(cursor.getString(cursor
						.getColumnIndex("_jid"))));
				user.setNick(cursor.getString(cursor
						.getColumnIndex("_nick")));
				
				Photograph p1 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo1")));

				Photograph p2 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo2")));

				Photograph p3 = new Photograph("",
					cursor.getString(cursor.getColumnIndex("_photo3")));
				
				Photograph p4 = new Photograph("",
						cursor.getString(cursor.getColumnIndex("_photo4")));
				
				List<Photograph> photopositeory = new ArrayList<Photograph>();
				photopositeory.add(p1);
				photopositeory.add(p2);
				photopositeory.add(p3);
				photopositeory.add(p4);
				
				
				user.setPhotoList(photopositeory);
				list.add(user);
			}

		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 批量保存数据
	 * 
	 * @param users
	 *            要保存的黑名单对象
	 * @return 列表为空时返回false
	 */
	public boolean saveBlackList(List<User> users) {
		// A null list returns false and leaves the stored blacklist untouched. Any non-null list,
		// even an empty one, clears the table first and returns true.
		if (users != null) {
			deleteBlackList();
			for (int i = 0; i < users.size(); i++) {
				User user = users.get(i);
				saveBlackList(user);
			}
			return true;
		}
		return false;

	}

	/**
	 * 保存数据
	 * 
	 * @param user
	 *            要保存的黑名单对象
	 * @return 对象为空时返回false
	 */
	public boolean saveBlackList(User user) {
		boolean result = false;
		if (user == null) {
			result = false;
		} else {
			// The result of saveUser is not used, so true here means only that user was non-null.
			saveUser(TABLE_FRIENDS_BLACKLIST, user);
			result = true;
		}
		return result;
	}

	/**
	 * 通过user删除指定黑名单对象
	 * 
	 * @param user
	 *            根据黑名单对象的jid删黑名单对象, 写user方便调用
	 */
	public void deleteBlackList(User user) {
		// user must be non-null, because its JID is read to select the row.
		deleteBlackList(user.getJid());
	}

	/**
	 * 通过jid删除指定黑名单对象
	 * 
	 * @param jid
	 *            根据黑名单对象的jid删黑名单对象
	 */
	public void deleteBlackList(Jid jid) {
		deleteUser(TABLE_FRIENDS_BLACKLIST, jid);
	}

	/**
	 * 删除全部黑名单对象
	 */
	public void deleteBlackList() {
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_FRIENDS_BLACKLIST, null, null);
		Logger.i(TAG, "删除黑名单");
	}
	
	/**
	 * 保存附近的人单个对象
	 * */
	public boolean saveNearbyUser(NearbyUser nearbyUser){
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		boolean b = false;
		if (nearbyUser == null){
			Logger.i(TAG, "附近的人对象为空，无法存储");
			return false;
		} else{
			// The wrapped User supplies the profile columns and NearbyUser supplies distance and
			// diffTime. Any earlier row for the same bare JID is deleted before the insert.
			User u = nearbyUser.getUser();
			if (u != null){
				deleteUser(TABLE_NEARBY_USER, u.getJid());
			}
			ContentValues cv = new ContentValues();
			cv.put("_jid", u.getJid().getJIDWithoutResource());
			cv.put("_nick", u.getNick());
			cv.put("_gender", u.getGender().toString());
			cv.put("_age", u.getAge());
			cv.put("_sig", u.getSig());
			cv.put("_avatar", u.getPhoto().getPicture());
			cv.put("_distance", nearbyUser.getDistance());
			cv.put("_diffTime", nearbyUser.getDiffTime());
			// The device column stores the result of getTypeValues for the underwear type, which
			// getNearbyUser turns back into a type with UnderwearType.parseFrom.
			cv.put("_dev", u.getUnderType().getTypeValues());
			// No _savetime or photo columns are written for nearby users, and only an insert
			// result of -1 counts as failure.
			long insert = db.insert(TABLE_NEARBY_USER, "", cv);
			if (insert == -1) {
				b =  false;
			} else {
				b = true;
			}
			
			if (b){
				Logger.i(TAG, String.format("存储附近的人(%s)成功", u.getNick()));
			}else{
				Logger.i(TAG, String.format("存储附近的人(%s)失败", u.getNick()));
			}
			return b;
		}
		
	}

	/**
	 * 保存附近的人列表
	 * */
	public boolean saveNearbyUser(List<NearbyUser> nearbyUsers) {
		// Unlike the friends and followers list saves, a null or empty list returns false and
		// keeps the nearby users stored earlier.
		if (nearbyUsers != null && !nearbyUsers.isEmpty()) {
			deleteAllNearbyUser();
			// The result of each single save is only logged; true means only that the list was
			// non-empty.
			for (NearbyUser u : nearbyUsers) {
				saveNearbyUser(u);
			}
			return true;
		}
		Logger.i(TAG, "附近的人列表为空，不保存");
		return false;
	}

	/**
	 * 删除所有附近的人列表
	 * */
	public void deleteAllNearbyUser() {
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		db.delete(TABLE_NEARBY_USER, null, null);
		Logger.i(TAG, "删除所有附近人列表");
	}

	/**
	 * 取得全部附近的人列表
	 * */
	public List<NearbyUser> getNearbyUser() {
		List<NearbyUser> list = new ArrayList<NearbyUser>();
		SQLiteDatabase db = DBManager.getInstance().getUserDb();
		// There is no ORDER BY here, so rows are not sorted by time or distance.
		String sql = String.format("select * from %s", TABLE_NEARBY_USER);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (null == cursor || cursor.getCount() <= 0) {
				return list;
			}
			while (cursor.moveToNext()) {
				// Distance is read as a double and diffTime as a string, matching the DOUBLE and
				// TEXT columns. The rebuilt User has no photo list, only the avatar Photograph and
				// the underwear type.
				NearbyUser nu = new NearbyUser();
				nu.setDiffTime(cursor.getString(cursor
						.getColumnIndex("_diffTime")));
				nu.setDistance(cursor.getDouble(cursor
						.getColumnIndex("_distance")));
				User user = new User();
				user.setJid(Jid.parseJID(cursor.getString(cursor
						.getColumnIndex("_jid"))));
				user.setNick(cursor.getString(cursor
						.getColumnIndex("_nick")));
				user.setGender(Gender.parseFrom(cursor.getString(cursor
						.getColumnIndex("_gender"))));
				user.setAge(cursor.getInt(cursor
						.getColumnIndex("_age")));
				user.setSig(cursor.getString(cursor
						.getColumnIndex("_sig")));
				String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
				Photograph photo = new Photograph(avatar,DataFactoryUtil.formatImageSmailURL(avatar, 180));
				user.setPhoto(photo);
				user.setUnderType(Underwear.UnderwearType.parseFrom(cursor.getString(cursor.getColumnIndex("_dev"))));
				nu.setUser(user);
				list.add(nu);
			}

		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return list;
	}
}
