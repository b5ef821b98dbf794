/*
 * Upgrades a SQLite database by rebuilding its schema: it renames each table to a temporary name,
 * calls the subclass's onCreate to build the new tables, copies the shared columns back and drops
 * the temporaries. The version numbers are only logged, and errors are logged and swallowed rather
 * than failing the upgrade.
 */
package com.lanvato.core.infrastructure.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renritor.platform.utils.Logger;

import java.util.List;

/**
 * 递增更新数据库的辅助类
 * 
 */
public abstract class DbShiftableOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = DbShiftableOpenHelper.class
			.getSimpleName();

	/**
	 * 用于表迁移的数据表后缀
	 */
	private static final String DATABASE_TMP_SUFIX = "_tmp";

	public DbShiftableOpenHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DbShiftableOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, String.format("数据库升级(%s -> %s)", oldVersion, newVersion));
		try {
			shiftAllTables(db);
		} catch (Exception e) {
			Logger.e(TAG, String.format("数据库迁移失败了 ： %s", e.toString()));
		}
	}

	private void shiftAllTables(SQLiteDatabase db) throws SQLException {
		// 重命名表
		List<String> oldTables = DbUtils.getAllTables(db);
		for (final String table : oldTables) {
			try {
				final String tmpTableName = table + DATABASE_TMP_SUFIX;
				// A leftover temporary table such as "user_tmp" is dropped first so that renaming
				// "user" to it can succeed; views in the list are skipped because renameTable acts
				// only on real tables.
				DbUtils.dropTable(db, tmpTableName);
				DbUtils.renameTable(db, table, tmpTableName);
			} catch (SQLException e) {
				Logger.w(TAG, String.format("重命名表[%s]失败了 ： %s", table, e.toString()));
			}
		}

		// 执行建表
		onCreate(db);

		// 恢复数据
		for (final String table : oldTables) {
			try {
				final String tmpTableName = table + DATABASE_TMP_SUFIX;
				DbUtils.recoverTable(db, tmpTableName, table);
				DbUtils.dropTable(db, tmpTableName);
			} catch (SQLException e) {
				Logger.w(TAG,
						String.format("迁移表[%s]的数据失败了 ： %s", table, e.toString()));
			}
		}
	}
}
