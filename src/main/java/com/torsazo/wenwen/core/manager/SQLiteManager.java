/*
 * Stores history entries in a local SQLite table with one row per History. The id, user, device
 * and creation time are copied into columns for filtering and sorting, and the whole object is
 * kept as JSON in content. initializeInstance opens or creates the database file and makes the
 * table if it is missing; getInstance does this lazily with the application context. Reads select
 * only content and rebuild History objects from the JSON, filtered by user id, and paged reads put
 * the newest entries first. mergeHistories hands rows saved with an empty user id to a given user,
 * and destoryInstance closes the database and drops the singleton.
 */
package com.torsazo.wenwen.core.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.history.History;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SQLiteManager {

    private static final String USER_ID_COLUMN_NAME = "user_id";
    private static final String DEVICE_ID_COLUMN_NAME = "device_id";
    private static final String CREATE_AT_COLUMN_NAME = "create_at";
    private static final String CONTENT_COLUMN_NAME = "content";
    private static final String ID_COLUMN_NAME = "id";

    private SQLiteDatabase sqliteDatabase = null;
    private static final String HISTORY_TABLENAME = "history";
    protected static final String DATABASE_NAME = "chumenwenwen.db";
    private static SQLiteManager sqliteManager = null;
    private static final String TAG = "SqliteManager";

    public static void initializeInstance(Context context) {
        if (sqliteManager == null) {
            LogUtil.i(TAG, "initialize sqlite database");
            sqliteManager = new SQLiteManager();
            sqliteManager.sqliteDatabase = context.openOrCreateDatabase(DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
            // createTable reaches the database through the static field, so it has to run after
            // both assignments above.
            sqliteManager.createTable(HISTORY_TABLENAME);
        }
    }

    public static synchronized void destoryInstance() {
        LogUtil.i(TAG, "destory sqlite database");
        if (sqliteManager != null) {
            sqliteManager.sqliteDatabase.close();
            sqliteManager = null;
        }
    }

    public static SQLiteManager getInstance() {
        if (sqliteManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return sqliteManager;
    }

    public List<History> getAllHistories(String userId) {
        return getAllInstances(userId, HISTORY_TABLENAME, History.class);
    }

    public List<History> getHistories(String userId, int size, int offset) {
        return getInstances(userId, HISTORY_TABLENAME, History.class, size, offset);
    }

    /**
     * Rows stored with an empty user_id are given this user's id; for example, entries saved
     * before user "42" signed in become rows with user_id "42".
     */
    public void mergeHistories(String userId) {
        String sql = String.format("update %s set %s=? where %s = ''", HISTORY_TABLENAME, USER_ID_COLUMN_NAME, USER_ID_COLUMN_NAME);
        sqliteDatabase.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    /**
     * id is the primary key, so inserting a History whose id is already stored fails;
     * SQLiteDatabase.insert reports this by returning -1 rather than throwing.
     */
    public void insertHistory(History history) {
        ContentValues values = new ContentValues();
        values.put(ID_COLUMN_NAME, history.id);
        values.put(USER_ID_COLUMN_NAME, history.userId);
        values.put(DEVICE_ID_COLUMN_NAME, history.deviceId);
        values.put(CREATE_AT_COLUMN_NAME, history.createAt);
        //强制直接造json
        values.put(CONTENT_COLUMN_NAME, JSONUtil.toJSONString(history));
        sqliteDatabase.insert(HISTORY_TABLENAME, null, values);
    }

    /**
     * Deletes by primary key; an id that matches no row changes nothing.
     */
    public void deleteHistory(long historyId) {
        sqliteDatabase.delete(HISTORY_TABLENAME, ID_COLUMN_NAME + "=?",
                new String[]{String.valueOf(historyId)});
    }

    public void deleteHistoryByUserId(String userId) {
        sqliteDatabase.delete(HISTORY_TABLENAME, USER_ID_COLUMN_NAME + "=?",
                new String[]{String.valueOf(userId)});
    }

    /**
     * Returns every row of the user, in no defined order, with an empty list when there are none.
     */
    private <T> List<T> getAllInstances(String userId, String tableName, Class<T> classType) {
        List<T> entities = new ArrayList<T>();
        String sql = String.format(Locale.getDefault(),
                "select %s from %s where %s=?", CONTENT_COLUMN_NAME, tableName,
                USER_ID_COLUMN_NAME);
        String[] args = new String[]{userId};
        Cursor cursor = sqliteDatabase.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex(CONTENT_COLUMN_NAME));
            T entity = JSONUtil.objectFromJSONString(content, classType);
            entities.add(entity);
        }
        cursor.close();
        LogUtil.i(TAG, "instance: " + classType.getSimpleName() + " userId=" + userId
                + " return=" + entities.size());
        return entities;
    }


    private <T> List<T> getInstances(String userId, String tableName, Class<T> classType, int size,
                                     int offset) {
        List<T> entities = new ArrayList<T>();
        //order by create_at desc limit offset
        String sql = String.format(Locale.US,
                "select %s from %s where %s=? order by create_at desc limit %d offset %d",
                CONTENT_COLUMN_NAME, tableName,
                USER_ID_COLUMN_NAME, size, offset);
        String[] args = new String[]{userId};
        Cursor cursor = sqliteDatabase.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex(CONTENT_COLUMN_NAME));
            T entity = JSONUtil.objectFromJSONString(content, classType);
            entities.add(entity);
        }
        cursor.close();
        LogUtil.i(TAG, "instance: " + classType.getSimpleName() + " userId=" + userId
                + " return=" + entities.size());
        return entities;
    }

    /**
     * Columns are id integer primary key, user_id text, device_id text, create_at integer and
     * content text; "if not exists" keeps stored rows when the file already exists.
     */
    private void createTable(String tableName) {
        LogUtil.i(TAG, "create table: " + tableName);
        String sql = String.format(
                "create table if not exists %s (%s integer primary key, %s text, %s text, %s integer, %s text)",
                tableName, ID_COLUMN_NAME, USER_ID_COLUMN_NAME, DEVICE_ID_COLUMN_NAME,
                CREATE_AT_COLUMN_NAME, CONTENT_COLUMN_NAME);
        sqliteManager.sqliteDatabase.execSQL(sql);
    }
}
