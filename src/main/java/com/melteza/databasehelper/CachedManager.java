package com.melteza.databasehelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * This class does cache operations on the Database.
 *
 */
public class CachedManager {
	/** CachedManagerHelper provides the database used by this class */
	private CachedManagerHelper databaseHelper = null;
	/** instance of an android database, which references the SQLiteDatabase class */
	public SQLiteDatabase db;

	/** Opens the database through CachedManagerHelper unless it is already open. */
	public CachedManager open() {
		// The helper is created once. Its constructor creates the entitlementCache table.
		if(databaseHelper == null)
			databaseHelper = new CachedManagerHelper();
		if(db != null && db.isOpen())
			return this;
		db = databaseHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Saving the time in cache database table.
	 * @param contentId
	 * @param time
	 */
	public void saveCachedTime(String contentId, int time)
	{
		ContentValues cv = new ContentValues();
		cv.put("contentid", contentId);
		cv.put("time", time);
		// Does nothing unless open() was called. db is closed after the write.
		if(db!=null) {
			// contentid is the primary key, so a second insert for the same id fails and returns
			// -1 instead of throwing. Use updateCachedTime for existing ids.
			db.insert("entitlementCache", null, cv);
			db.close();
		}
	}
	public int updateCachedTime(String contentId, int time)
	{
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		if(db!=null) {
			db.update("entitlementCache", cv, "contentid = ?", new String[]{contentId});
			db.close();
		}
		// Returns the time passed in, not the number of rows changed.
		return time;
	}
	public int getCount(String cid)
	{
		String query = "SELECT time FROM entitlementCache where contentid=?";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(cid)});
		Log.d("Events", Integer.toString(cursor.getCount()));
		// Because contentid is the primary key, this is 0 or 1.
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	public int findTimeByCid(String cid)
	{
		String query = "SELECT time FROM entitlementCache where contentid=?";
		// A missing row or a null db both give 0, the same as a stored 0.
		int time = 0;
		if(db!=null) {
			Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(cid)});
			if(cursor.moveToFirst())
				do{
					time = cursor.getInt(cursor.getColumnIndex("time"));
				}while(cursor.moveToNext());
			cursor.close();
			db.close();
		}
		return time;
		
	}
	
	/**
	 * To close the database class.
	 * @return
	 */
	public CachedManager close()
	{
		try {
			db.close();
			if(db!=null) {
				db=null;
			}
		}catch(Exception e){
			
		}
		return this;
	}

}
