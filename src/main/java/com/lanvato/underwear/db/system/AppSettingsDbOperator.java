/*
 * Keeps small per-key counters for UI tips, such as the followers and chat keys, in one table of
 * the per-user database that DBManager holds. createUserTable builds the table, and it must have
 * run on that database before the count methods are used. saveTipCount first removes any row for
 * the key through deleteTipCount and then inserts a fresh one, so writes made through this class
 * leave at most one row per key for getTipCount to read back. cleanupUserData wipes every row,
 * while the global-table and global-cleanup methods do nothing.
 */
package com.lanvato.underwear.db.system;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvato.core.infrastructure.db.SqlDataType;
import com.lanvato.core.infrastructure.db.SqlTableCreateBuilder;
import com.lanvato.underwear.db.DBManager;

/**
 * 应用设置数据库操作类
 */
public class AppSettingsDbOperator {

    public static final String TAG = AppSettingsDbOperator.class
            .getSimpleName();

    public static final String TABLE_UI_TIP = "boogie_funcode_ui_tip";
    public static final String TIP_KEY_FOLLOWERS = "followers";
    public static final String TIP_KEY_CHAT = "chat";

    /**
     * 创建全局信息数据表
     *
     * @param db
     */
    public void createGlobalTable(SQLiteDatabase db) {
    }

    /**
     * 创建账号相关信息数据表
     *
     * @param db
     */
    public void createUserTable(SQLiteDatabase db) {
        // Only two columns are declared here, a text key and an integer count, so keeping one row
        // per key depends on saveTipCount deleting before it inserts.
        new SqlTableCreateBuilder(TABLE_UI_TIP).addColumn("_key", SqlDataType.TEXT)
                .addColumn("_count", SqlDataType.INTEGER).execForDb(db);
    }

    public void cleanupGlobalData() {

    }

    public void cleanupUserData() {
        // A null where clause makes SQLiteDatabase.delete remove every row, which resets all tip
        // counts to the 0 that getTipCount reports for a missing key.
        DBManager.getInstance().getUserDb()
                .delete(TABLE_UI_TIP, null, null);
    }


    /**
     * 获取tip数量
     *
     * @param key
     * @return
     */
    public int getTipCount(String key) {
        // This is the stored _count under key. It is 0 when none match or the cursor is empty.
        int count = 0;
        String[] selectionArgs = new String[]{key};
        String sql = String.format("select _count from %s where _key=?",
                TABLE_UI_TIP);
        Cursor c = null;
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        try {
            c = db.rawQuery(sql, selectionArgs);
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * 保存标识数量
     *
     * @param key
     * @param count
     * @return
     */
    public boolean saveTipCount(String key, int count) {
        boolean retValue = false;
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        // Deleting first replaces the old value: saving chat as 3 and then as 5 leaves a single
        // row holding 5.
        deleteTipCount(key);
        ContentValues values = new ContentValues();
        values.put("_key", key);
        values.put("_count", count);
        retValue = db.insert(TABLE_UI_TIP, null, values) != -1;
        return retValue;
    }

    /**
     * 删除Tip记录
     *
     * @param type
     * @return
     */
    public boolean deleteTipCount(String type) {
        boolean retValue = false;
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        String whereClause = "_key=?";
        String[] whereArgs = new String[]{type};
        // Zero matching rows still gives true, since only -1 is treated as failure.
        retValue = db.delete(TABLE_UI_TIP, whereClause, whereArgs) != -1;
        return retValue;
    }

}
