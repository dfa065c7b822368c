package com.sysavex.doctor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sysavex.doctor.model.Video;
import com.sysavex.doctor.utils.weixin.MD5;

/**
 * Opens a writable database through DBHelper when constructed; add, update and query each close it
 * before returning, so one instance serves one call.
 */
public class DBManager {

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	

	/**
	 * Inserts a record keyed by the MD5 digest of the video's file url.
	 * 
	 * @param video
	 */
	public void add(Video video) {
		if (video != null) {
			db.beginTransaction();	//开始事务
			// The stored key is the MD5 digest of the url's bytes in the platform default charset,
			// not the url itself.
			String urlDigest = MD5.getMessageDigest(video.fileurl.getBytes());
			// Null in the first position lets SQLite assign the row id; each new record starts
			// with 0 as its last value.
			db.execSQL("INSERT INTO onclass VALUES(null, ? , ?)", new Object[] { urlDigest, 0 });
			db.setTransactionSuccessful();	//设置事务成功完成
			db.endTransaction();	//结束事务
			db.close();
		}
	}

	/**
	 * Marks the video's record (keyed by the MD5 digest of its url, as add stores it) with first = 1.
	 * 
	 * @param video
	 */
	public void update(Video video) {
		ContentValues values = new ContentValues();
		values.put("first", 1);
		db.update("onclass", values, "url = ?", new String[] { MD5.getMessageDigest(video.fileurl.getBytes()) });
		db.close();
	}

	/**
	 * Returns the "first" flag of the last record matching the MD5 digest of the video's url, or 0.
	 * 
	 * @param video
	 */
	public int query(Video video) {
		int first = 0;
		Cursor c = db.rawQuery("select * from onclass where url=?", new String[] { MD5.getMessageDigest(video.fileurl.getBytes()) });
		// Keeps the value from the last matching row; with no match the result stays 0.
		while (c.moveToNext()) {
			first = c.getInt(2);
		}
		c.close();
		db.close();
		return first;
	}


}
