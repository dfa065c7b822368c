/*
 * Opens onclass.db at version 1 and creates the table onclass with an autoincrement id, a url text
 * and an integer first column.
 */
package com.sysavex.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The small database DBManager uses: table onclass (id, url, first).
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "onclass.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS onclass (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, first INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and creates it again, so the stored rows are lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS onclass");
		onCreate(db);
	}
}
