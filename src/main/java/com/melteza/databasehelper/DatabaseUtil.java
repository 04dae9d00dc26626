package com.melteza.databasehelper;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database utilities shared by the manager helpers.
 */
public class DatabaseUtil {

	/**
	 * Closes the database if it is open; a null handle is ignored.
	 */
	public static void closeDataBase(SQLiteDatabase database) {
		if (database != null && database.isOpen())
			database.close();
	}
}
