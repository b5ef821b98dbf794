/*
 * Keeps one app-wide SQLite database, opened as soon as the manager is created, and one database
 * per account whose file name is built from the account string. Both helpers create their tables
 * by calling every operator in onCreate, so the same operator objects define the schema and are
 * later handed to callers through the getters. createDbManager must run before getInstance returns
 * anything but null, and openUserDb must have been given a non-empty account before getUserDb can
 * open a user file. The account, the user helper and the user database are shared state that
 * openUserDb and closeUserDb always change together.
 */
package com.lanvato.underwear.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvato.core.infrastructure.db.DbShiftableOpenHelper;
import com.lanvato.underwear.db.account.AccountDbOperator;
import com.lanvato.underwear.db.ble.BleDbOperator;
import com.lanvato.underwear.db.chat.ChatDbOperator;
import com.lanvato.underwear.db.friends.FriendsDbOperator;
import com.lanvato.underwear.db.system.AppSettingsDbOperator;
import com.renritor.platform.utils.Logger;

/**
 * 数据库操作管理器<br>
 * 该管理器包括三个数据仓库<br>
 * 1、全局数据库（保存在本地）<br>
 * 2、用户数据库（随着用户的切换而更换）<br>
 * 3、默认数据库（这个暂时不用管）<br>
 */
public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();

    /**
     * Set only by createDbManager; before the first call, getInstance returns null and every
     * operator call through it fails.
     */
    private static DBManager instance = null;

    private Context context;

    // 全局数据库
    private SQLiteDatabase globalDb;
    // 文件名
    private static final String GLOBAL_DB_NAME = "boogie_funcode_global_data.db";
    private GlobalDbSQLiteOpenHelper globalDbHelper;

    // 用户数据库
    private String account;
    private SQLiteDatabase userDb;
    private static final String DEFAULT_DB_NAME = "boogie_funcode_default_data.db";
    /**
     * The account replaces %s, so account 12345 gives boogie_funcode_12345_data.db, one file per
     * account.
     */
    private static final String FORMAT_USER_DB_NAME = "boogie_funcode_%s_data.db";

    /**
     * Its name is compared in openUserDb to tell whether the requested account's file is already
     * open.
     */
    private UserDbSQLiteOpenHelper userDbHelper;

    private DefaultDbSQLiteOpenHelper defaultDbHelper;

    private AccountDbOperator accountDbOperator;
    private FriendsDbOperator friendsDbOperator;
    private ChatDbOperator chatDbOperator;
    private AppSettingsDbOperator appSettingsDbOperator;
    private BleDbOperator bleDbOperator;

    /**
     * The operators are built once here and reused both by the helpers' onCreate and by callers,
     * so they hold no per-database state.
     */
    private DBManager(Context context) {
        this.context = context;

        accountDbOperator = new AccountDbOperator();
        friendsDbOperator = new FriendsDbOperator();
        chatDbOperator = new ChatDbOperator();
        appSettingsDbOperator = new AppSettingsDbOperator();
        bleDbOperator = new BleDbOperator();
    }

    /**
     * Only the first call builds the instance and stores its context; later calls reuse it but
     * still run openGlobalDb again.
     */
    public static void createDbManager(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        instance.openGlobalDb();
    }

    public static DBManager getInstance() {
        return instance;
    }

    // 获取数据库引用,使用完后不需要调用关闭数据库操作

    public SQLiteDatabase getGlobalDb() {
        return globalDb;
    }

    /**
     * When the helper was cleared by closeUserDb, it is rebuilt from the remembered account, so an
     * empty account at this point makes openUserDb throw IllegalArgumentException.
     */
    public SQLiteDatabase getUserDb() {
        if (userDbHelper == null) {
            openUserDb(account);
        }
        if (userDb == null) {
            userDb = userDbHelper.getWritableDatabase();
        }
        return userDb;
    }

    /**
     * 打开全局数据库
     */
    private void openGlobalDb() {
        Logger.i(TAG, "打开全局数据库");
        if (globalDbHelper == null) {
            // 创建过的都不要释放掉
            globalDbHelper = new GlobalDbSQLiteOpenHelper(context, GLOBAL_DB_NAME, null, 1);
        }
        // On a file that does not exist yet, getWritableDatabase creates it and runs the helper's
        // onCreate before returning.
        globalDb = globalDbHelper.getWritableDatabase();
    }

    private void closeGlobalDb() {
        if (globalDbHelper != null) {
            globalDbHelper.close();
        }
    }

	/*
	 * 用户数据库的打开与关闭
	 */

    public void openUserDb(String account) {
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account can't be empty or null");
        }
        // Remembered before any other step so getUserDb can reopen the same account after
        // closeUserDb.
        this.account = account;
        Logger.i(TAG, String.format("打开用户(%s)的数据库", account));
        String dbname = String.format(FORMAT_USER_DB_NAME, account);

        // 如果已经是同一个数据库,就不要再创建
        if (userDbHelper != null && dbname.equals(userDbHelper.getName())) {
            Logger.i(TAG, String.format("用户(%s)的数据库已经打开了", account));
        } else {
            // 先关闭掉原有的连接
            closeUserDb();
            // The previous account's connection is already closed at this point, so only one user
            // file is open at a time.
            userDbHelper = new UserDbSQLiteOpenHelper(context, dbname, null, 1);
            // Opened at once so that a new account's tables are created by onCreate here rather
            // than on first use.
            userDb = userDbHelper.getWritableDatabase();
        }
    }

    public void closeUserDb() {
        if (userDbHelper != null) {
            userDbHelper.close();
        }
        // Both are cleared so the next open or getUserDb builds a fresh helper instead of using a
        // closed one.
        userDbHelper = null;
        userDb = null;
    }

	/*
	 * 默认数据库的关闭
	 */

    private void closeDefaultDb() {
        if (defaultDbHelper != null) {
            defaultDbHelper.close();
        }
    }


    /**
     * Closes the user database first, then the global one, then the default one.
     */
    public void close() {
        closeUserDb();
        closeGlobalDb();
        closeDefaultDb();
    }

    // 数据库版本号采用硬编码的方式
    private class GlobalDbSQLiteOpenHelper extends DbShiftableOpenHelper {

        public GlobalDbSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the global file is first created at version 1; each operator adds its
         * global tables in turn.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.i(TAG, "创建全局数据库");
            accountDbOperator.creatGlobalTable(db);
            friendsDbOperator.createGlobalTable(db);
            chatDbOperator.createGlobalTable(db);
            appSettingsDbOperator.createGlobalTable(db);
            bleDbOperator.creatGlobalTable(db);
            Logger.i(TAG, "全局数据库创建完成");
        }

    }

    /**
     * Keeps its own copy of the file name so openUserDb can compare it with the one it derives.
     */
    private class UserDbSQLiteOpenHelper extends DbShiftableOpenHelper {

        private String name;

        public UserDbSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Runs once for each new account file, letting every operator add its per-user tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.i(TAG, String.format("创建用户数据库(%s)", getName()));
            accountDbOperator.creatUserTable(db);
            friendsDbOperator.createUserTable(db);
            chatDbOperator.createUserTable(db);
            appSettingsDbOperator.createUserTable(db);
            bleDbOperator.creatUserTable(db);
        }

    }

    private class DefaultDbSQLiteOpenHelper extends DbShiftableOpenHelper {

        private String name;

        public DefaultDbSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.name = name;
        }

        ;

        public String getName() {
            return name;
        }

        // 默认数据库这个数据不建表
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

    }

    /**
     * The getters return the same objects that built the schema, so callers share one instance of
     * each operator.
     */
    public AccountDbOperator getAccountDbOperator() {
        return accountDbOperator;
    }

    public FriendsDbOperator getFriendsDbOperator() {
        return friendsDbOperator;
    }

    public ChatDbOperator getChatDbOperator() {
        return chatDbOperator;
    }

    public AppSettingsDbOperator getAppSettingsDbOperator() {
        return appSettingsDbOperator;
    }

    public BleDbOperator getBleDbOperator() {
        return bleDbOperator;
    }
}
