/*
 * Keeps places in one SQLite table whose columns are all text apart from the autoincrement _id,
 * opening the shared db handle at the start of each operation and closing it at the end. Writes
 * flatten a Place and its address into columns, and reads rebuild it, parsing the id and the lat
 * and lng text back into numbers. The public count tracks the row total: it is loaded at
 * construction, raised by insert, lowered by delete and zeroed by clearAll. Insert and update do
 * nothing once count is above MAX_BUFFER_SIZE.
 */
package com.soltavex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltavex.model.OmniAddress;
import com.soltavex.model.Place;

import java.util.ArrayList;
import java.util.List;

public class PlacesDBAdapter extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static final String DATABASE_NAME = "placeDB";
	private static final String DATABASE_TABLE = "placeTable";
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
    + "name TEXT, address TEXT, city TEXT, st TEXT, co TEXT, phone TEXT, lat TEXT, lng TEXT);";
	private static final String KEY_ID = "_id";
	private static final String TAG = "PlacesDBAdapter";
	public static final int MAX_BUFFER_SIZE = 1000;
	/**
	 * Field initializers run after the superclass constructor, so this query sees a ready helper,
	 * and count already holds the table's row total when the constructor logs it.
	 */
	public int count = getCount();
	private SQLiteDatabase db;  
	
	public PlacesDBAdapter(Context ctx)
	{
        super(ctx, DATABASE_NAME, null, DB_VERSION);
        Logger.log(TAG, "> initial count: " + count);
	}
	
	public void dbOpen() 
	{  
	    try 
	    {  
	        // On failure the error is only logged and db keeps its earlier handle (null before the
	        // first open), so the problem shows up at the caller's next database call.
	        db = this.getWritableDatabase();  
	    } catch (SQLException e) 
	    {  
	    	Logger.error(TAG, e.toString());  
	    }  
	}  
	  
	private void dbClose() 
	{  
		db.close();  
	}
	  
	public long insert(Place data) 
	{  
		long recno = -1;
		
		// With the limit of 1000, a count of 1000 still inserts and becomes 1001; the next call
		// skips the write and returns -1.
		if(count <= MAX_BUFFER_SIZE)
		{
			dbOpen();
	  
			ContentValues cvs = new ContentValues();  
			  
			cvs.put("name", data.name);
			cvs.put("address", data.address.street);  
			cvs.put("city", data.address.city);
			cvs.put("st", data.address.state);
			cvs.put("co", data.address.country);
			cvs.put("phone", data.phone);
			cvs.put("lat", data.lat);
			cvs.put("lng", data.lng); 
			     
			try
			{
				recno = db.insert(DATABASE_TABLE, null, cvs);
				count++;
				Logger.log(TAG, "> insert - count: " + count);
			}
			catch(Exception e)
			{
				Logger.error(TAG, "insert: " + e);
			}
			
			dbClose();
		}
			    
		return recno;  
	}  
	
	public long update(Place data) 
	{  
		long recno = -1;
		
		if(count <= MAX_BUFFER_SIZE)
		{
			dbOpen();
			  
			ContentValues cvs = new ContentValues();  
			// Putting _id into the values makes replace overwrite the row with that key instead of
			// adding a fresh id; count is left unchanged.
			cvs.put("_id", data.id);  
			cvs.put("name", data.name);
			cvs.put("address", data.address.street);  
			cvs.put("city", data.address.city);
			cvs.put("st", data.address.state);
			cvs.put("co", data.address.country);
			cvs.put("phone", data.phone);
			cvs.put("lat", data.lat);
			cvs.put("lng", data.lng);
			     
			try
			{
				recno = db.replace(DATABASE_TABLE, null, cvs);
				Logger.log(TAG, "> update - count: " + count);
			}
			catch(Exception e)
			{
				Logger.error(TAG, "update: " + e);
			}
			
			dbClose();
		}
		
		return recno;  
	}  
  
	public boolean delete(long id) 
	{  
		boolean rc = false;
		
		try
		{
			dbOpen();
			
			// True only when a row with this id existed; only then is count lowered.
			if(db.delete(DATABASE_TABLE, KEY_ID + "=" + id, null) > 0) 
			{
				rc = true;
				count--;
			}
			else 
				rc = false;
			
			Logger.log(TAG, "> delete - id: " + id);
		}
		catch(Exception e)
		{
			Logger.error(TAG, "delete: " + e);
		}
			  
		dbClose();
			
		return rc;  
	}  
  
	public void clearAll()
	{
		Logger.log(TAG, "> clearAll");
		
		dbOpen();
		
		// The condition matches every row whose _id is positive, which covers all ids that
		// autoincrement assigns.
		db.delete(DATABASE_TABLE, "_id>0", null);
		count = 0;
		
		dbClose();
	}
	
	public Place getEntry(long id) 
	{  
		Logger.log(TAG, "> getEntry - id: " + id);
		
		dbOpen();
		
		Cursor c = db.query(DATABASE_TABLE, new String[] { "_id", "name", "address", "city", "st", "co", "phone", "lat", "lng" }, 
						    KEY_ID + "=" + id, null, null, null, null, null);  
		// If no row has this id the cursor is empty and the reads below throw, so the id must
		// already exist.
		c.moveToFirst();
		
		// Column 2 (street) goes to the constructor here and again into the address rebuilt below
		// from columns 2 to 5; lat and lng are stored as text and are parsed back to double.
		Place place = new Place(Integer.parseInt(c.getString(0)), c.getString(1), c.getString(2), c.getString(6), Double.parseDouble(c.getString(7)), Double.parseDouble(c.getString(8)));
		place.address = new OmniAddress(c.getString(2), c.getString(3), c.getString(4), c.getString(5));
  
		c.close();
			  
		dbClose();
			  
		return place;  
	}  
  
	public int getCount()
	{
		int count = 0;
		
		dbOpen();
		  
		Cursor c = db.query(DATABASE_TABLE, new String[] { KEY_ID }, null, null, null, null, null, null);
				  
		count = c.getCount();
		
		c.close();
					
		dbClose();
		
		return count;
	}
	
	/**
	 * Returns every row, with its columns in the same order that getList reads them.
	 */
	public Cursor getCursor()
	{
		dbOpen();
		  
		Cursor c = db.query(DATABASE_TABLE, new String[] { "_id", "name", "address", "city", "st", "co", "phone", "lat", "lng" }, null, null, null, null, null, null);
					
		// Fills the cursor's window, so its rows stay readable once the database is closed; the
		// caller closes the cursor.
		c.getCount();
					
		dbClose();
		
		return c;
	}
	
	public List<Place> getList()
	{
		List<Place> map = new ArrayList<Place>();
		
		dbOpen();
		  
		Cursor c = db.query(DATABASE_TABLE, new String[] { "_id", "name", "address", "city", "st", "co", "phone", "lat", "lng" }, null, null, null, null, null, null);
		
		// An empty table skips the loop and yields an empty list.
		if (c.moveToFirst()) 
        { 
			do 
			{
				Place place = new Place(Integer.parseInt(c.getString(0)), c.getString(1), c.getString(2), c.getString(6), Double.parseDouble(c.getString(7)), Double.parseDouble(c.getString(8)));
				place.address = new OmniAddress(c.getString(2), c.getString(3), c.getString(4), c.getString(5));
				
				map.add(place);
			} while(c.moveToNext());
        }
		
		c.close();
					
		dbClose();
		
		return map;
	}
	
	public long getFirst()
	{
		long id = 0;
		
		dbOpen();
		  
		Cursor c = db.query(DATABASE_TABLE, new String[] { KEY_ID }, null, null, null, null, null, null);
	
		// With no ORDER BY, the id taken is from whichever row SQLite returns first; an empty
		// table makes getLong throw instead of returning 0.
		c.moveToFirst();  
			
		id = c.getLong(0);  
			
		c.close();
			  
		dbClose();
		
		Logger.log(TAG, "> getFirst - id: " + id);
			  
		return id;
	}
  
	@Override
	public void onCreate(SQLiteDatabase dbase) 
	{
		Logger.log(TAG, "> onCreate ...");
		
		dbase.execSQL(DATABASE_CREATE);  
	}  
	  
	@Override
	public void onUpgrade(SQLiteDatabase dbase, int oldVersion, int newVersion) 
	{  
		// Any version change discards every stored place before onCreate rebuilds the table empty.
		dbase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		
		Logger.log(TAG, "> onUpgrade - db dropped...");
		  
		onCreate(dbase);  
	}  

}
