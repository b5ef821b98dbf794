/*
 * Static SQLite schema helpers for table migration: checking existence, listing tables and
 * columns, and dropping, renaming and copying tables. Drop, rename and column lookup check
 * existence first, so a missing table makes them no-ops or gives empty results; query errors are
 * logged and rethrown.
 */
package com.lanvato.core.infrastructure.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库辅助类
 * 
 */
public class DbUtils {

	private static final String TAG = DbUtils.class.getSimpleName();

	/**
	 * 判断表是否存在
	 * 
	 * @param db
	 * @param tableName
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTableExist(SQLiteDatabase db, String tableName)
			throws SQLException {
		boolean exist = false;
		// The name is trimmed, and a blank name returns false without a query; the query counts
		// only entries of type 'table' in the main schema, so views and temporary tables report
		// false.
		if (tableName == null || TextUtils.isEmpty(tableName = tableName.trim())) {
			return exist;
		}

		final String sql = "select count(*) from sqlite_master "
				+ "where type ='table' and name =?";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { tableName });
			if (cursor.moveToNext() && cursor.getInt(0) > 0) {
				exist = true;
			}
		} catch (final SQLException e) {
			Logger.w(TAG, String.format("检查表[%s]是否存在出错了", tableName));
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return exist;
	}

	/**
	 * 获取数据库中所有的表
	 * 
	 * @param db
	 * @return List<String>
	 * @throws SQLException
	 */
	public static List<String> getAllTables(SQLiteDatabase db)
			throws SQLException {
		List<String> result = new ArrayList<String>();

		Cursor cursor = null;
		try {
			final StringBuilder sql = new StringBuilder();

			sql.append("SELECT name FROM sqlite_master ");
			// Lists tables and views from both the main and the temporary schema, leaves out
			// SQLite's internal sqlite_ entries in the main schema, and sorts the result by name.
			sql.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ");
			sql.append("UNION ALL ");
			sql.append("SELECT name FROM sqlite_temp_master ");
			sql.append("WHERE type IN ('table','view') ");
			sql.append("ORDER BY 1");
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					final String name = cursor.getString(cursor
							.getColumnIndex("name"));
					result.add(name);
				} while (cursor.moveToNext());
			}
		} catch (final SQLException e) {
			Logger.w(TAG,
					String.format("获取数据库所有表名出错了 : %s", e.toString()));
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 获取表中的所有列名
	 * 
	 * @param db
	 * @param tableName
	 * @return List<String>
	 * @throws SQLException
	 */
	public static List<String> getColumns(SQLiteDatabase db, String tableName)
			throws SQLException {
		List<String> columns = new ArrayList<String>();

		if (isTableExist(db, tableName)) {
			String sql = String.format("pragma table_info(%s)", tableName);
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						columns.add(cursor.getString(1));
					} while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				Logger.w(TAG,
						String.format("获取数据表[%s]所有列出错了 : %s", tableName,
								e.toString()));
				throw e;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return columns;
	}

	/**
	 * 去除表
	 * 
	 * @param db
	 * @param tableName
	 */
	public static void dropTable(SQLiteDatabase db, String tableName) {
		// Does nothing when the table is absent, so callers can drop a name that may not exist.
		if (isTableExist(db, tableName)) {
			String sql = String.format("drop table %s", tableName);
			db.execSQL(sql);
		}
	}

	/**
	 * 重命名表
	 * 
	 * @param db
	 * @param oldTableName
	 * @param newTableName
	 */
	public static void renameTable(SQLiteDatabase db, String oldTableName,
			String newTableName) throws SQLException {
		// An absent table is left alone, and this also skips the views that getAllTables returns.
		if (isTableExist(db, oldTableName)) {
			String sql = String.format("alter table %s rename to %s",
					oldTableName, newTableName);
			db.execSQL(sql);
		}
	}

	/**
	 * 恢复数据表
	 * 
	 * @param db
	 * @param oldTableName
	 * @param newTableName
	 * @throws SQLException
	 */
	public static void recoverTable(SQLiteDatabase db, String oldTableName,
			String newTableName) throws SQLException {
		// Both column lists must be non-empty; if the table on either side is missing, nothing is
		// copied.
		final List<String> oldColumns = getColumns(db, oldTableName);
		final List<String> newColumns = getColumns(db, newTableName);
		if (oldColumns.isEmpty() || newColumns.isEmpty()) {
			return;
		}

		final StringBuffer sb = new StringBuffer();
		// Only columns present in both tables are copied, in the new table's order; the other new
		// columns take their defaults.
		for (final String column : newColumns) {
			if (oldColumns.contains(column)) {
				sb.append(column + ",");
			}
		}

		if (sb.length() >= 1) {
			// Example: old columns id,name,age and new columns id,name,email give "insert into
			// user (id,name) select id,name from user_tmp" once the trailing comma is cut.
			final String columns = sb.substring(0, sb.length() - 1); // 去除末尾的','
			String sql = String.format("insert into %s (%s) select %s from %s",
					newTableName, columns, columns, oldTableName);
			db.execSQL(sql);
		}
	}

}
