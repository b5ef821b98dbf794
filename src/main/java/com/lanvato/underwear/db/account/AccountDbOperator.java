/*
 * Defines the global tables for saved login accounts and for locally stored server settings, and
 * reads and writes them through the global database of the DBManager singleton, so each data
 * method needs createDbManager to have run first. Accounts are kept one row per identify by
 * deleting before inserting, which makes the highest rowid the most recent login. The settings
 * table is emptied before each save so it holds one row.
 */
package com.lanvato.underwear.db.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvato.core.infrastructure.db.SqlDataType;
import com.lanvato.core.infrastructure.db.SqlTableCreateBuilder;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.system.AppServerInfo;
import com.lanvato.underwear.model.system.IMServerInfo;
import com.renritor.platform.utils.Logger;

public class AccountDbOperator {

	public static final String TAG = AccountDbOperator.class.getSimpleName();

	private static final String TABLE_ACCOUNT = "boogie_funcode_account";

	private static final String TABLE_LOCAL_CONFIGURE = "boogie_funcode_local_configure";

	/**
	 * 创建全局数据库中的表
	 */
	public void creatGlobalTable(SQLiteDatabase db) {

		// Called from the global helper's onCreate, so these tables are created only when the
		// global file is new.
		Logger.i(TAG, String.format("创建表（%s）", TABLE_ACCOUNT));
		// 创建账户表
		new SqlTableCreateBuilder(TABLE_ACCOUNT)
				.addColumn("_type", SqlDataType.INTEGER)
				.addColumn("_identify", SqlDataType.TEXT, "")
				.addColumn("_password",SqlDataType.TEXT,"")
				.execForDb(db);

		// 创建本地配置表
		new SqlTableCreateBuilder(TABLE_LOCAL_CONFIGURE)
				.addColumn("_imhost",SqlDataType.TEXT)
				.addColumn("_import",SqlDataType.INTEGER)
				.addColumn("_domain",SqlDataType.TEXT)
				.addColumn("_mediaServerUrl",SqlDataType.TEXT)
				.addColumn("_mediaActionUrl",SqlDataType.TEXT)
				.addColumn("_FuncodeUrl",SqlDataType.TEXT)
				.addColumn("_httpGetNearUserUrl",SqlDataType.TEXT)
				.addColumn("_version",SqlDataType.TEXT)
				.addColumn("_versionUrl",SqlDataType.TEXT)
				.execForDb(db);
	}

	/**
	 * 创建用户数据库中的表（暂无）
	 */
	public void creatUserTable(SQLiteDatabase db) {
	}

	/**
	 * 清除全局数据
	 */
	public void cleanupGlobalData() {
		// Removes every row from both tables; the tables themselves stay in place.
		DBManager.getInstance().getGlobalDb()
				.delete(TABLE_ACCOUNT, null, null);
		DBManager.getInstance().getGlobalDb()
				.delete(TABLE_LOCAL_CONFIGURE, null, null);
	}

	public void cleanupUserData() {

	}

	/**
	 * 保存账户到数据库中
	 */
	public boolean saveAccount(Account account) {
		ContentValues values = new ContentValues();
		values.put("_type", account.getType().getValue());
		values.put("_identify", account.getIdentify());
		values.put("_password", account.getPassword());
		// Deleting the old row first gives a re-saved account a new, higher rowid: save A, save B,
		// save A, and A becomes the last account.
		deleteAccount(account.getIdentify());
		DBManager.getInstance().getGlobalDb()
				.insert(TABLE_ACCOUNT, "", values);
		// Returns true on every path, without looking at the insert result.
		return true;
	}

	/**
	 * 根据不同的账号进行删除
	 */
	public boolean deleteAccount(String identify) {
		String whereClause = "_identify=?";
		// The identify is bound as an argument instead of being placed in the SQL text.
		String[] whereArgs = { identify };
		DBManager.getInstance().getGlobalDb()
				.delete(TABLE_ACCOUNT, whereClause, whereArgs);
		return true;
	}

	/**
	 * 删除所有账号
	 */
	public boolean deleteAccount() {
		// With no identify given, every account row is removed.
		DBManager.getInstance().getGlobalDb()
				.delete(TABLE_ACCOUNT, null, null);
		return true;
	}

	/**
	 * 获取最近登录账号
	 */
	public Account getLastUserAccount() {
		Account account = null;
		// Ordering by rowid descending with limit 1 picks the most recently inserted row; an empty
		// table leaves the result null.
		String sql = String.format("select * from %s order by rowid desc limit 1", TABLE_ACCOUNT);
		Cursor c = null;
		try {
			c = DBManager.getInstance().getGlobalDb().rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				account = new Account();
				// The type is stored as the integer from getValue and mapped back through
				// AccountType.parseFrom.
				account.setType(AccountType.parseFrom(c.getInt(c.getColumnIndex("_type"))));
				account.setIdentify(c.getString(c.getColumnIndex("_identify")));
				account.setPassword(c.getString(c.getColumnIndex("_password")));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return account;
	}

	/**添加本地配置信息
	 * @param info
	 */
	public void saveLocalConfigure(AppServerInfo info) {
		if(info==null){
			Logger.i(TAG,"传个空对象，无法保存");
			return;
		}
		// Clearing first keeps the table at one row after each save.
		deleteLocalConfiger();
		ContentValues values = new ContentValues();
		IMServerInfo imInfo = info.getImServer();
		// When no IM server info is given, the host, port and domain columns are not set and stay
		// NULL in the new row.
		if(imInfo!=null) {
			values.put("_imhost", imInfo.getHost());
			values.put("_import", imInfo.getPort());
			values.put("_domain", imInfo.getDomain());
		}
		values.put("_mediaServerUrl",info.getMediaServerUrl());
		values.put("_mediaActionUrl",info.getMediaActionUrl());
		values.put("_FuncodeUrl",info.getFuncodeUrl());
		values.put("_httpGetNearUserUrl",info.getHttpGetNearUserUrl());
		values.put("_version",info.getVersion());
		values.put("_versionUrl",info.getVersionUrl());

		DBManager.getInstance().getGlobalDb().insert(TABLE_LOCAL_CONFIGURE, "", values);
		Logger.i(TAG,"保存配置信息成功");
	}

	/**从本地配置中读取配置信息*/
	public AppServerInfo getAppServerInfo() {
		// A new object is returned even when the table is empty, holding an empty IMServerInfo and
		// unset fields.
		AppServerInfo info = new AppServerInfo();
		IMServerInfo iminfo = new IMServerInfo();
		Cursor c = null;
		SQLiteDatabase globalDb = DBManager.getInstance().getGlobalDb();
		try {
			c = globalDb.rawQuery("select * from "+TABLE_LOCAL_CONFIGURE,null);
			if(c!=null&&c.getCount()>0) {
				// Each row overwrites the fields, so if several rows exist, the last one read
				// wins.
				while(c.moveToNext()) {
					iminfo.setHost(c.getString(c.getColumnIndex("_imhost")));
					iminfo.setPort(c.getInt(c.getColumnIndex("_import")));
					iminfo.setDomain(c.getString(c.getColumnIndex("_domain")));
					info.setMediaActionUrl(c.getString(c.getColumnIndex("_mediaActionUrl")));
					info.setMediaServerUrl(c.getString(c.getColumnIndex("_mediaServerUrl")));
					info.setFuncodeUrl(c.getString(c.getColumnIndex("_FuncodeUrl")));
					info.setHttpGetNearUserUrl(c.getString(c.getColumnIndex("_httpGetNearUserUrl")));
					info.setVersion(c.getString(c.getColumnIndex("_version")));
					info.setVersionUrl(c.getString(c.getColumnIndex("_versionUrl")));
				}
			}
		}finally {
			if(c!=null) {
				c.close();
			}
		}
		// The IM info is attached on every path, filled or not.
		info.setImServer(iminfo);
		return info;
	}

	/**删除本地配置*/
	public void deleteLocalConfiger() {
		Logger.i(TAG,"删除本地保存配置");
		DBManager.getInstance().getGlobalDb().delete(TABLE_LOCAL_CONFIGURE,null,null);
	}

}
