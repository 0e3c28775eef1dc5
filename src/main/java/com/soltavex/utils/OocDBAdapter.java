/*
 * Buffers text records in a local SQLite table keyed by an autoincrement id; records are inserted,
 * read back and deleted by id. The constructor opens the database and seeds the public count from
 * the table's row count. After that, insert, delete and clearAll keep count up to date in memory,
 * and insert refuses new rows once count has passed OOC_MAX_BUFFER_SIZE. getFirst gives an id that
 * can be read with getEntry and removed with delete.
 */
package com.soltavex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite buffer of text rows. count is kept in memory by insert, delete and clearAll, and is
 * read from the table once.
 */
public class OocDBAdapter extends SQLiteOpenHelper {
	
	private SQLiteDatabase oocDB;

	private static final int    DB_VERSION       = 1;
	private static final String DATABASE_NAME    = "oocDB";
	private static final String TAG              = "OmniDBAdapter";
	private static final String DATABASE_TABLE   = "oocTable";
	private static final String KEY_ID           = "_id";
	private static final String DATABASE_CREATE  = "create table " + DATABASE_TABLE + " (" 
                    + KEY_ID + " integer primary key autoincrement, " 
                    + "data TEXT);";
	public static final int OOC_MAX_BUFFER_SIZE = 1000;
	
	public int  count;
	
	public OocDBAdapter (Context ctx) {
		super(ctx, DATABASE_NAME, null, DB_VERSION);
		// Opening the database runs onCreate or onUpgrade first, so the getCount below sees the
		// table after any drop and rebuild.
		oocDB = getWritableDatabase();
		count = getCount();
		Logger.log(TAG, "> initial count: " + count);
	}

	public synchronized long insert(String data) {
		if ( data == null || data.length() < 20)
			return -1;
		long recno = -1L;
		try {	
			// The check uses <=, so at count 1000 one more row is added and count becomes 1001;
			// after that, insert returns -1 without writing.
			if (count <= OOC_MAX_BUFFER_SIZE ) {			
				ContentValues cvs = new ContentValues();
				cvs.put("data", data);
				recno = oocDB.insert(DATABASE_TABLE, null, cvs);
			
				count++;
				Logger.log(TAG, "> insert - count: " + count);
			}			
		}
		catch (Exception e) {
			Logger.error(TAG, "insert: " + e);			
		}
		return recno;
	}

	public synchronized boolean delete(long id) {
        boolean rc = false;
		try {
			rc = oocDB.delete(DATABASE_TABLE, KEY_ID + "=" + id, null) > 0;					
			// count drops only when a row was actually deleted; an unknown id returns false and
			// leaves count unchanged.
			if (rc) count--;
			Logger.log(TAG, "> delete - id: " + id);
		}
		catch (Exception e) {
			Logger.error(TAG, "delete: " + e);			
		}	
		return rc;
	}
	
	public void clearAll() {
		Logger.log(TAG, "> clearAll");
		// _id>0 matches every row, since autoincrement ids start at 1.
		oocDB.delete(DATABASE_TABLE, "_id>0", null);
		count = 0;
	}
	
    public String getEntry (long id) {
    	Logger.log(TAG, "> getEntry - id: " + id);
    	Cursor c = oocDB.query(DATABASE_TABLE, 
    		                   new String[] {"data"},
    		                   KEY_ID + "=" + id, 
    		                   null,
    		                   null, 
    		                   null, 
    		                   null, 
    		                   null);
    	// For an id with no row the cursor is empty, and getString throws.
    	c.moveToFirst();
    	String data = c.getString(0);
    	c.close();
    	return data;
    }  
	
	public int getCount() {
		int count = 0;
		Cursor c = oocDB.query(DATABASE_TABLE, 
				               new String[] {KEY_ID},
				               null, 
				               null, 
				               null, 
				               null, 
				               null, 
				               null);
		count = c.getCount();		
		c.close();
		return count; 
	}
	
	
	// id of the first row returned by the table query
    public long getFirst() {
    	long id = 0L;
    	// No ORDER BY is given, so which row comes first is left to SQLite; on an empty table,
    	// getLong throws.
    	Cursor c = oocDB.query(DATABASE_TABLE, 
	                           new String[] {KEY_ID},
	                           null, 
	                           null, 
	                           null, 
	                           null, 
	                           null, 
	                           null);

        c.moveToFirst();
    	id = c.getLong(0);
    	c.close();
    	Logger.log(TAG, "> getFirst - id: " + id);
		return id; 
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.log(TAG, "> onCreate ...");
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
		Logger.log(TAG, "> onUpgrade - db dropped...");
		onCreate(db);
	}

}
