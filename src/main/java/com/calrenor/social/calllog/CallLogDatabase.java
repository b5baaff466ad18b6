/*
 * Wraps the local SQLite call-history table. open() gets a writable handle from the helper, after
 * which insert, the three readers and the delete methods run SQL on it, and close() releases it
 * through the helper. Each reader returns rows newest first by date and stops after 50, while
 * trimToLimit keeps only the 500 newest rows. Type and duration are compared with the platform
 * CallLog.Calls constants, so stored type values must use those same codes.
 */
package com.calrenor.social.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import java.util.Vector;

public final class CallLogDatabase {	
	private boolean open = false;
	private SQLiteDatabase db;
	private CallLogDatabaseHelper helper;
	private static final String[] COLUMNS = { "_id", "name", "date", "number", "type", "duration" };
	
    /**
     * The context the database helper is created with
     */
	@SuppressWarnings("unused")
	private final Context context;
	
	public CallLogDatabase(Context context) {
		this.context = context;
		helper = new CallLogDatabaseHelper(this.context);
	}

	/**
	 * Must run before any other method here, since db stays null until this call; returns this so
	 * construction and opening can be chained.
	 */
	public final CallLogDatabase open() {
		this.db = helper.getWritableDatabase();
		open = true;
		return this;
	}
	
	/**
	 * _id is not put, so SQLite assigns the next autoincrement key and entry.id is ignored.
	 */
	public final void insert(CallLogEntry entry) {
		ContentValues cv = new ContentValues();        
        cv.put("name", entry.name);
        cv.put("number", entry.number);
        cv.put("type", entry.type);
        cv.put("date", entry.date);
        cv.put("duration", entry.duration);
        
        this.db.insert(CallLogDatabaseHelper.TABLE_NAME, null, cv);
	}
	
	/**
	 * Closing the helper also closes the handle obtained in open(); calling open() again gets a
	 * new handle.
	 */
	public final void close() {
		helper.close();
		open = false;
	}
	
	public final Vector<CallLogEntry> getAll() {
		Vector<CallLogEntry> list = new Vector<CallLogEntry>();
		
        // Reads every row sorted newest first; the loop stops after 50 entries, so only the 50
        // most recent are returned, and an empty table yields an empty Vector.
        Cursor cursor = db.rawQuery("SELECT * FROM "+CallLogDatabaseHelper.TABLE_NAME+" ORDER BY date DESC", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                final CallLogEntry entry = new CallLogEntry();
                    entry.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    entry.name = cursor.getString(cursor.getColumnIndex("name"));
                    entry.number = cursor.getString(cursor.getColumnIndex("number"));
                    entry.date = cursor.getLong(cursor.getColumnIndex("date"));
                    entry.type = cursor.getInt(cursor.getColumnIndex("type"));
                    entry.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    list.add(entry);
                    if (++count == 50) break; 
            } while (cursor.moveToNext());
        }
        cursor.close();
		return list;
	}
	
	public final Vector<CallLogEntry> getDialed() {
		Vector<CallLogEntry> list = new Vector<CallLogEntry>();
		// Dialed means outgoing type with a duration above zero, so zero-duration outgoing rows
		// are left out; the type is checked again for each row below before an entry is built.
		Cursor cursor = db.rawQuery("SELECT * FROM "+CallLogDatabaseHelper.TABLE_NAME+" WHERE "
		                    +CallLog.Calls.DURATION+" > 0 AND "
		                    +CallLog.Calls.TYPE+" == "
		                    +CallLog.Calls.OUTGOING_TYPE+" ORDER BY date DESC"
		                    , null);
		int count = 0;
        if (cursor.moveToFirst()) {
            do {
            	if(cursor.getInt(cursor.getColumnIndex("type")) == CallLog.Calls.OUTGOING_TYPE) {
            		CallLogEntry entry = new CallLogEntry();
            		entry.type = cursor.getInt(cursor.getColumnIndex("type"));
            		entry.id = cursor.getLong(cursor.getColumnIndex("_id"));
            		entry.name = cursor.getString(cursor.getColumnIndex("name"));
            		entry.number = cursor.getString(cursor.getColumnIndex("number"));
            		entry.date = cursor.getLong(cursor.getColumnIndex("date"));
            		entry.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            		list.add(entry);
            		if (++count == 50) break;
            	}
            } while (cursor.moveToNext());
        }
        cursor.close();
	    return list;
	}
	
	public final Vector<CallLogEntry> getMissed() {
		Vector<CallLogEntry> list = new Vector<CallLogEntry>();
		// Same newest-first, 50-row shape as getAll, limited to rows of the missed type.
		Cursor cursor = db.rawQuery("SELECT * FROM "+CallLogDatabaseHelper.TABLE_NAME+" WHERE "
		                    +CallLog.Calls.TYPE+" == "
		                    +CallLog.Calls.MISSED_TYPE+" ORDER BY date DESC", null);
		int count = 0;
        if (cursor.moveToFirst()) {
            do {
                if(cursor.getInt(cursor.getColumnIndex("type")) == CallLog.Calls.MISSED_TYPE) {
                    CallLogEntry entry = new CallLogEntry();
                    entry.type = cursor.getInt(cursor.getColumnIndex("type"));
                    entry.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    entry.name = cursor.getString(cursor.getColumnIndex("name"));
                    entry.number = cursor.getString(cursor.getColumnIndex("number"));
                    entry.date = cursor.getLong(cursor.getColumnIndex("date"));
                    entry.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    list.add(entry);
                    if (++count == 50) break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
	    return list;
	}
	
	public final void trimToLimit() {
		// Deletes every row past the 500 newest by date: in SQLite, LIMIT -1 means no limit, so
		// OFFSET 500 selects all the rest. With 520 rows the 20 oldest go; with 500 or fewer
		// nothing is deleted.
		db.delete(CallLogDatabaseHelper.TABLE_NAME, "_id IN (SELECT " + "_id" + " FROM " + CallLogDatabaseHelper.TABLE_NAME + " ORDER BY " + "date" + " DESC LIMIT -1 OFFSET " + 500 + ")", null);
	}
	
	public final void clearAll() {
		db.delete(CallLogDatabaseHelper.TABLE_NAME, null, null);
	}
	
	public final void deleteDialed() {
		// Removes the same set getDialed reads, outgoing rows with positive duration, but without
		// its 50-row cap; the ORDER BY inside the subquery does not change which rows match.
		db.delete(CallLogDatabaseHelper.TABLE_NAME, "_id IN (SELECT " + "_id" + " FROM " + CallLogDatabaseHelper.TABLE_NAME + " WHERE " + CallLog.Calls.TYPE + " == " + CallLog.Calls.OUTGOING_TYPE + " AND " + CallLog.Calls.DURATION + " > 0" + " ORDER BY " + "date" + " DESC )", null);
	}
	
	public final void deleteReceived() {
		// Incoming rows have no reader of their own here; getAll still lists them until this runs.
		db.delete(CallLogDatabaseHelper.TABLE_NAME, "_id IN (SELECT " + "_id" + " FROM " + CallLogDatabaseHelper.TABLE_NAME + " WHERE " + CallLog.Calls.TYPE + " == " + CallLog.Calls.INCOMING_TYPE + " ORDER BY " + "date" + " DESC )", null);
	}
	
	public final void deleteMissed() {
		db.delete(CallLogDatabaseHelper.TABLE_NAME, "_id IN (SELECT " + "_id" + " FROM " + CallLogDatabaseHelper.TABLE_NAME + " WHERE " + CallLog.Calls.TYPE + " == " + CallLog.Calls.MISSED_TYPE + " ORDER BY " + "date" + " DESC )", null);
	}
}
