package com.melteza.databasehelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * BookMarkManagerHelper makes sure the database folder exists and hands out
 * the shared database opened through DatabaseHelper.
 */

@SuppressLint("SdCardPath")
public class BookMarkManagerHelper {

	/**
	 * Stays null when built with the no-argument constructor, which is the one BookMarkManager
	 * uses.
	 */
	private Context context;

	/**
	 * constant variable for a Database Name
	 */
	public static final String DATABASE_NAME = "APIResponse";

	private static final String TAG = "EntitlementCache";
	public static String DATABASE_FILE_PATH = Environment.getDataDirectory()+ "/data/com.valronor.rnd.myknoveltogo/databases";
	private SQLiteDatabase database;

	public void close() {
		DatabaseHelper.getInstance(context).closeDatabase();
		DatabaseUtil.closeDataBase(database);
	}

	public BookMarkManagerHelper(Context context) {
		this.context = context;
	}
	
	public BookMarkManagerHelper() {
		try {
			// mkdir creates only the last folder, so the parent folders must already exist.
			File dbDir = new File(Environment.getDataDirectory()+ "/data/com.valronor.rnd.myknoveltogo/databases");
			if (!dbDir.exists())
				dbDir.mkdir();
			database  = DatabaseHelper.getInstance(context).openDatabase();
		} catch(SQLiteException e) {
			Log.e(TAG, "error -- "+e.getMessage(), e);
		}
	}

	/**
	 * Returns a read-only version of the database.
	 * 
	 * @return
	 */
	public SQLiteDatabase getReadableDatabase() {
		// Opens its own read-only handle by file path, separate from the DatabaseHelper handle,
		// and closes the one a previous call opened. The file must already exist.
		if (database != null && database.isReadOnly())
			DatabaseUtil.closeDataBase(database);
		database = SQLiteDatabase.openDatabase(DATABASE_FILE_PATH
				+ File.separator + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		return database;
	}

	/**
	 * Returns a version of the database that is writable and readable.
	 * 
	 * @return
	 */
	public SQLiteDatabase getWritableDatabase() {
		// Each call replaces the stored handle with the one from DatabaseHelper.
		database = DatabaseHelper.getInstance(context).openDatabase();
		return database;
	}
	
}
