/*
 * Creates and opens the single calllog table used by CallLogDatabase, stored under DATABASE_NAME
 * at schema version 1.
 */
package com.calrenor.social.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CallLogDatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
    static final String TABLE_NAME = "calllog";
    private static final String DATABASE_NAME = "com.cks.tab";
    
    public CallLogDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
    
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT makes keys grow and not be reused after deletes; date and duration are
		// stored as integers and read back as longs or ints by the readers.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "date INTEGER,"
                + "number TEXT,"
                + "type INTEGER,"
                + "duration INTEGER);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only creates the table when it is absent, so on a version change existing rows and
		// columns stay as they were.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "date INTEGER,"
                + "number TEXT,"
                + "type INTEGER,"
                + "duration INTEGER);");
	}
}
