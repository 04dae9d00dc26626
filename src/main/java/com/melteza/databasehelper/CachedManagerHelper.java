package com.melteza.databasehelper;

import android.annotation.SuppressLint;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Creates the entitlementCache table in the APIResponse file when constructed. It uses the same
 * file name and folder as BookMarkManagerHelper.
 */
@SuppressLint("SdCardPath") public class CachedManagerHelper {
	
	/**
	 * constant variable for a Database Name
	 */
	public static final String DATABASE_NAME = "APIResponse";

	/**
	 * SQL QUERIES to create Database Tables
	 */
	
	private static final String ENTITLEMENT_CACHE = "create table if not exists entitlementCache(contentid TEXT PRIMARY KEY, time INTEGER)";
	private SQLiteDatabase database;
	private static final String TAG = "APIResponse";

	
	public static String DATABASE_FILE_PATH = Environment.getDataDirectory()+ "/data/com.valronor.rnd.myknoveltogo/databases";

	
	public CachedManagerHelper() {
		try {
			File dbDir = new File(Environment.getDataDirectory()+ "/data/com.valronor.rnd.myknoveltogo/databases");
			if (!dbDir.exists())
				dbDir.mkdir();
			// CREATE_IF_NECESSARY makes the file on first run. Later opens without that flag rely
			// on it existing.
			database = SQLiteDatabase.openDatabase(DATABASE_FILE_PATH
					+ File.separator + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			DatabaseUtil.closeDataBase(database);
			database = SQLiteDatabase.openOrCreateDatabase(DATABASE_FILE_PATH
					+ File.separator + DATABASE_NAME, null);
			// The table is created before the finally block closes the handle.
			createTables();
		} catch(SQLiteException e) {
			Log.e(TAG, "error -- "+e.getMessage(), e);
		}
		finally {DatabaseUtil.closeDataBase(database);
			}
	}

	/**
	 * Creates the entitlement cache table if it does not exist.
	 */
	private void createTables() {
		try {
			database.execSQL(ENTITLEMENT_CACHE);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the entitlement cache table and creates it again.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Dropping the table deletes every cached time; createTables then rebuilds it empty.
		database.execSQL("DROP TABLE IF EXISTS entitlementCache");
		createTables();
	}
	
	public void close() {
		DatabaseUtil.closeDataBase(database);
	}

	/**
	 * Returns a version of the database that is writable and readable.
	 * 
	 * @return
	 */
	public SQLiteDatabase getReadableDatabase() {
		// Despite the name, this opens read-write. The file must already exist.
		database = SQLiteDatabase.openDatabase(DATABASE_FILE_PATH
				+ File.separator + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	/**
	 * Returns a version of the database that is writable and readable.
	 * 
	 * @return
	 */
	public SQLiteDatabase getWritableDatabase() {
		database = SQLiteDatabase.openDatabase(DATABASE_FILE_PATH
				+ File.separator + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

}
