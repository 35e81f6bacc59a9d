package com.mp.phone.module.base.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {

	public CacheDbHelper(Context context) {
		// Each loginId gets its own database file through dbName(). This is schema version 1, and
		// raising the number makes the framework call onUpgrade on existing files.
		super(context, CacheConfig.dbName(), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// book_id has no unique constraint, so CacheBookDao.insertBooks filters out duplicates
		// itself.
		db.execSQL("CREATE TABLE  if not exists download_list_table"+
				"(_id integer primary key autoincrement,"+
				"book_id varchar(100),"+
				"book_name varchar(100))");
		onUpgrade(db, 1, 1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	

}
