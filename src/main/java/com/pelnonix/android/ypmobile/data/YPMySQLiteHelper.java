/*
 * Opens the app's SQLite database and creates its single UserAction table. On any schema version
 * change the table is recreated empty.
 */
package com.pelnonix.android.ypmobile.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YPMySQLiteHelper extends SQLiteOpenHelper {

    /**
     * actiontime is INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and two actions with the
     * same time cannot both be stored.
     */
    private String CREATE_USER_ACTION_TABLE = "CREATE TABLE UserAction ( " +
            "actionid INTEGER, " +
            "appversion TEXT, " +
            "prompting INT, " +
            "signedin INT, " +
            "actiontime INTEGER PRIMARY KEY)";

    public YPMySQLiteHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are ignored; the file is always YPDB.db at version 1.
        super(context, "YPDB.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_ACTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Dropping the table before recreating it discards all stored actions.
        db.execSQL("DROP TABLE IF EXISTS UserAction");
        onCreate(db);
    }

}
