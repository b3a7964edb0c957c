/*
 * Keeps the device's saved logins in the SQLite table userlogin through one process-wide instance.
 * Every public method is synchronized on that instance and reaches the database through DBHelper,
 * so reads and writes never overlap. Saving only inserts, so one username can occupy several rows.
 * Deleting by name removes all of them, and the newest-first ordering decides which row a read
 * returns.
 */
package com.u2.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.u2.sdk.domain.U2UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地登录记录 (table userlogin)
 */
public class UserLoginInfoDao {
    private static final String DB_NAME = "u2sdk_user.db";
    private static final int DB_VERSION = 2;
    /**
     * logintime is stored as text, so it is cast to a number before sorting; compared as text,
     * "999" would rank above "1000". _id breaks ties so that the later insert comes first.
     */
    private static final String ORDER_NEWEST = "CAST(logintime AS INTEGER) DESC, _id DESC";

    private static UserLoginInfoDao instance;
    private final DBHelper helper;

    private UserLoginInfoDao(Context context) {
        helper = new DBHelper(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first context passed builds the instance; later calls ignore their argument.
     */
    public static synchronized UserLoginInfoDao getInstance(Context context) {
        if (instance == null) {
            // The application context is held so the singleton does not keep an Activity alive;
            // the given context is used only when it has none.
            Context app = context.getApplicationContext();
            instance = new UserLoginInfoDao(app != null ? app : context);
        }
        return instance;
    }

    /**
     * 最近一次登录的账号, null when nothing is stored.
     */
    public synchronized U2UserInfo getUserInfoLast() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // try-with-resources closes the cursor even on the early return inside.
        try (Cursor cursor = db.rawQuery("select username, password, logintime from userlogin order by "
                + ORDER_NEWEST + " limit 1", null)) {
            if (cursor.moveToFirst()) {
                return read(cursor);
            }
        }
        return null;
    }

    /**
     * 所有登录记录, newest first.
     */
    public synchronized List<U2UserInfo> getUserLoginInfo() {
        List<U2UserInfo> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select username, password, logintime from userlogin order by "
                + ORDER_NEWEST, null)) {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    public synchronized boolean findUserLoginInfoByName(String username) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // String.valueOf turns a null username into the text "null", so the query looks for a row
        // with that literal name.
        try (Cursor cursor = db.rawQuery("select _id from userlogin where username = ?",
                new String[]{String.valueOf(username)})) {
            return cursor.moveToFirst();
        }
    }

    public synchronized void saveUserLoginInfo(String username, String password, String logintime) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("logintime", logintime);
        // There is no check for an existing name, so saving a stored username adds another row,
        // which the newest-first reads then prefer.
        db.insert("userlogin", null, values);
    }

    public synchronized void deleteUserLoginByName(String username) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("userlogin", "username = ?", new String[]{String.valueOf(username)});
    }

    /**
     * Column indexes 0 to 2 follow the select list username, password, logintime shared by both
     * list queries.
     */
    private static U2UserInfo read(Cursor cursor) {
        U2UserInfo info = new U2UserInfo();
        info.username = cursor.getString(0);
        info.password = cursor.getString(1);
        info.logintime = cursor.getString(2);
        return info;
    }
}
