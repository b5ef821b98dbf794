/*
 * Keeps custom Bluetooth instructions as pairs of text id and text value in one table of the user
 * database that DBManager returns. creatUserTable must have run on that database before any read,
 * save or delete here can succeed. Each reader runs a raw query, copies rows into DBCustomInstruct
 * objects and closes the cursor in a finally block. Saving deletes rows with the same id before
 * inserting, so saves keep one row per id.
 */
package com.lanvato.underwear.db.ble;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvato.core.infrastructure.db.SqlDataType;
import com.lanvato.core.infrastructure.db.SqlTableCreateBuilder;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.bluetooth.DBCustomInstruct;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙的数据库操作
 */
public class BleDbOperator {
    public static final String TAG = BleDbOperator.class.getSimpleName();

    /*============================ user database ==============================================*/

    //自定义指令
    private static final String TABLE_CUSTOM_BLE_MASSAGE = "boogie_funcode_custom_ble_massage";

    /**
     * Does nothing, because all of this class's data lives in the user database; the same holds
     * for cleanupGlobalData.
     */
    public void creatGlobalTable(SQLiteDatabase database) {

    }

    public void cleanupGlobalData() {

    }

    /**
     * Both columns are TEXT and the builder call declares no key, so one row per id is kept only
     * by the delete inside saveCustomInstruct.
     */
    public void creatUserTable(SQLiteDatabase database) {
        Logger.i(TAG, String.format("创建表 : %s", TABLE_CUSTOM_BLE_MASSAGE));
        new SqlTableCreateBuilder(TABLE_CUSTOM_BLE_MASSAGE)
                .addColumn("_id", SqlDataType.TEXT)
                .addColumn("_value", SqlDataType.TEXT)
                .execForDb(database);
    }

    /**
     * Passing a null where clause to delete removes every row but leaves the table in place.
     */
    public void cleanupUserData() {
        // 清除蓝牙数据
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        db.delete(TABLE_CUSTOM_BLE_MASSAGE, null, null);
    }

    /**
     * count(*) always yields one row, so moveToFirst only fails on an unusual cursor, and the
     * result then stays 0.
     */
    public int getCustomInstructNumber() {
        String sql = String.format("select count(*) from %s", TABLE_CUSTOM_BLE_MASSAGE);
        int number = 0;
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor == null)
                return number;
            if (cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return number;
    }

    /**
     * Returns an empty list rather than null when the table has no rows; the order is whatever
     * SQLite returns, since the query has no ORDER BY.
     */
    public List<DBCustomInstruct> getCustomInstructList() {
        List<DBCustomInstruct> list = new ArrayList<DBCustomInstruct>();
        String sql = String.format("select * from %s", TABLE_CUSTOM_BLE_MASSAGE);
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor == null || cursor.getCount() <= 0)
                return list;
            while (cursor.moveToNext()) {
                DBCustomInstruct bleMassage = new DBCustomInstruct();
                bleMassage.setValue(cursor.getString(cursor.getColumnIndex("_value")));
                bleMassage.setId(cursor.getString(cursor.getColumnIndex("_id")));
                list.add(bleMassage);
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns null when no row has this id; the query uses a bound argument, so the key is never
     * spliced into the SQL.
     */
    public DBCustomInstruct getCustomInstr(String key) {
        DBCustomInstruct instruct = null;
        String[] selectargs = {key};
        String sql = String.format("select * from %s where _id=?", TABLE_CUSTOM_BLE_MASSAGE);
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        try {
            cursor = db.rawQuery(sql, selectargs);
            if (cursor == null || cursor.getCount() <= 0)
                return instruct;
            // Each pass replaces the object, so if several rows share the id, the last row read is
            // returned.
            while (cursor.moveToNext()) {
                instruct = new DBCustomInstruct();
                instruct.setValue(cursor.getString(cursor.getColumnIndex("_value")));
                instruct.setId(cursor.getString(cursor.getColumnIndex("_id")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return instruct;
    }

    /**
     * A null argument logs and returns false without touching the table.
     */
    public boolean saveCustomInstruct(DBCustomInstruct bleMassage) {
        boolean result = false;
        if (bleMassage == null) {
            Logger.i(TAG, "自定义蓝牙指令为空，无法存储");
            return result;
        }
        // Removes any earlier row with this id first, so saving id "a" twice leaves one row
        // holding the second value.
        deleteCustomInstr(bleMassage.getId());
        ContentValues contentValues = new ContentValues();
        contentValues.put("_value", bleMassage.getValue());
        contentValues.put("_id", bleMassage.getId());
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and only -1 is treated as
        // failure.
        long ret = db.insert(TABLE_CUSTOM_BLE_MASSAGE, "", contentValues);
        if (ret != -1)
            result = true;
        if (result)
            Logger.i(TAG, String.format("保存自定义指令(%s)成功-(%s)", bleMassage.getId(), bleMassage.getValue()));
        else
            Logger.i(TAG, String.format("保存自定义指令(%s)失败-(%s)", bleMassage.getId(), bleMassage.getValue()));

        return result;
    }

    /**
     * Always returns true, even when no row matched the key.
     */
    public boolean deleteCustomInstr(String key) {
        boolean result = true;
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        String[] selectargs = {key};
        db.delete(TABLE_CUSTOM_BLE_MASSAGE, "_id=?", selectargs);
        Logger.i(TAG, String.format("删除蓝牙指令记录%s", key));
        return result;
    }

    /**
     * Clears the table just as cleanupUserData does, but also logs and reports true.
     */
    public boolean deleteAllCustomInstr() {
        SQLiteDatabase db = DBManager.getInstance().getUserDb();
        db.delete(TABLE_CUSTOM_BLE_MASSAGE, null, null);
        Logger.i(TAG, "删除所有自定义按摩记录");
        return true;
    }
}
