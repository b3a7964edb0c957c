/*
 * Keeps a local SQLite store with a single userlogin table of username, logintime and password
 * text columns. onCreate builds the table with every column. onUpgrade adds logintime only when
 * checkColumnExists cannot find that name in the table's stored schema. The constructor ignores
 * its factory argument and always passes null, so the default cursor factory is used.
 */
package com.u2.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists userlogin(_id integer primary key autoincrement,username TEXT,logintime TEXT,password TEXT)";
        db.execSQL(sql);
    }

    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Matches the column name as a substring anywhere in the CREATE text kept in
            // sqlite_master, so any row returned counts as present.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // On failure the result stays false, so onUpgrade would go on to attempt the ALTER.
            Log.e("TAG", "checkColumnExists..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables created by onCreate already have this column
        if (!checkColumnExists(db, "userlogin", "logintime")) {
            // Rows that already exist get 0 in the new column.
            String alertSql = "ALTER TABLE userlogin ADD COLUMN logintime TEXT DEFAULT 0" ;
            db.execSQL(alertSql);
        }
    }
}
