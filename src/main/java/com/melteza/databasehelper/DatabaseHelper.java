package com.melteza.databasehelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * Hands out one shared handle on the APIResponse database, opened again whenever it was closed,
 * and creates the tables BookMarkManager queries if they do not exist.
 */
public class DatabaseHelper {

	/**
	 * SQL QUERIES to create Database Tables
	 */
	private static final String TOC_CONTENTS = "create table if not exists TOCContents(item_content_id TEXT, name TEXT, file_path TEXT, min_page_number TEXT, max_page_number TEXT, item_representation_key INTEGER, parent_content_id TEXT, toc_order INTEGER, book_id TEXT, is_parent TEXT)";
	private static final String BOOK_MARKS = "create table if not exists BookMarks(item_content_id TEXT PRIMARY KEY, file_id TEXT, name TEXT, page_no TEXT, time TEXT)";
	private static final String TAG = "APIResponse";

	private static DatabaseHelper instance;
	private SQLiteDatabase database;

	private DatabaseHelper() {
	}

	/**
	 * The context may be null: the database is found by BookMarkManagerHelper's path.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper();
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (database == null || !database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(BookMarkManagerHelper.DATABASE_FILE_PATH
					+ File.separator + BookMarkManagerHelper.DATABASE_NAME, null);
			createTables();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		DatabaseUtil.closeDataBase(database);
	}

	/**
	 * Creates the TOC and bookmark tables if they do not exist.
	 */
	private void createTables() {
		try {
			database.execSQL(TOC_CONTENTS);
			database.execSQL(BOOK_MARKS);
		} catch(SQLException e) {
			Log.e(TAG, "error -- "+e.getMessage(), e);
		}
	}
}
