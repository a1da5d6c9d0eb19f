/*
 * Creates and versions the app's local SQLite database, which holds message, location, location
 * log, notification and geofence tables. A new database gets all five tables at version 3 from
 * createDB. An older one is brought up to version 3 by onUpgrade, which adds the columns
 * introduced later. The static helpers take an open database, so callers can rebuild or empty the
 * tables outside the open-helper callbacks.
 */
package com.vellario.android.catchloc.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// InnerDBHelper
@SuppressLint("SimpleDateFormat")
class InnerDBHelper extends SQLiteOpenHelper { 
	InnerDBHelper(Context con) {
		// Database name and schema version 3; when the stored version is lower, SQLiteOpenHelper
		// calls onUpgrade with that old version.
		super(con, "com.vellario.android.catchloc.libs", null, 3);
	}
	
	/**
	 * IF NOT EXISTS lets this run without error on a database that already has some or all of the
	 * tables; the columns of existing tables are not changed.
	 */
	static void createDB(SQLiteDatabase db) {
		// message DB
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS message ( " +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"group_sn INTEGER, " +
			"usn INTEGER, " +
			"tusn INTEGER, " +
			"type INTEGER, " +
			"action INTEGER, " +
			"status TEXT, " +
			"attach_name TEXT, " +
			"message TEXT, " +
			"reg_date INTEGER, " +
			"latitude DOUBLE, " +
			"longitude DOUBLE);"
		);
				
		// location DB
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS location ( " +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"group_sn INTEGER, " +
			"usn INTEGER, " +
			"latitude DOUBLE, " +
			"longitude DOUBLE, " +
			"in_date INTEGER, " +
			"out_date INTEGER, " +
			"reg_date INTEGER, " +
			"accuracy FLOAT, " +
            "provider TEXT, " +
            "speed FLOAT, " +
			"log_date INTEGER, " +
			"poi_info TEXT, " +
			"address TEXT, " +
			"battery INTEGER);"
		);
				
		// location log DB
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS location_log ( " +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"group_sn INTEGER, " +
			"usn INTEGER, " +
			"latitude DOUBLE, " +
			"longitude DOUBLE, " +
			"in_date INTEGER, " +
			"out_date INTEGER, " +
			"reg_date INTEGER, " +
			"accuracy FLOAT, " +
            "provider TEXT, " +
            "speed FLOAT, " +
			"log_date INTEGER, " +
			"client_env TEXT);"
		);
		
		// notification DB
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS notification ( " +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"group_sn INTEGER, " +
			"usn INTEGER, " +
			"msg_type INTEGER, " +
			"count INTEGER, " +
			"last_date INTEGER);"
		);
		
		// geofence DB
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS geofence ( " +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"group_sn INTEGER, " +
			"usn INTEGER, " +
			"policy_sn INTEGER, " +
			"bsn INTEGER, " +
			"type TEXT, " +
			"step INTEGER, " +
			"device_name TEXT, " +
			"member_name TEXT, " +
			"check_in INTEGER, " +
			"check_out INTEGER, " +
			"alert_volume INTEGER, " +
			"end_date INTEGER);"
		);
	} // end createDB
	
	static void dropDB(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS location");
		db.execSQL("DROP TABLE IF EXISTS location_log");
		db.execSQL("DROP TABLE IF EXISTS notification");
		db.execSQL("DROP TABLE IF EXISTS geofence");
	} // end dropDB
	
	/**
	 * Removes every row but keeps the tables; SQLite keeps AUTOINCREMENT counters in
	 * sqlite_sequence, so new _id values continue after the old ones.
	 */
	static void truncateDB(SQLiteDatabase db) {
		db.execSQL("DELETE FROM message");
		db.execSQL("DELETE FROM location");
		db.execSQL("DELETE FROM location_log");
		db.execSQL("DELETE FROM notification");
		db.execSQL("DELETE FROM geofence");
	} // end truncateDB
	
	static void upgradeDB(SQLiteDatabase db) {
	} // end upgradeDB
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a database that has no schema yet; existing ones go through onUpgrade
		// instead.
		createDB(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are cumulative: a version 1 database gets speed and then battery, while a
        // version 2 database gets only battery.
        if (oldVersion <= 1) {
            db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
            db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
        }
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
        } // end if
        // Only the values that the new columns leave empty are set to 0; stored ones stay.
        db.execSQL("UPDATE location SET speed = 0 WHERE speed IS NULL");
        db.execSQL("UPDATE location_log SET speed = 0 WHERE speed IS NULL");
		db.execSQL("UPDATE location SET battery = 0 WHERE battery IS NULL");
	}
} // end InnerDBHelper
