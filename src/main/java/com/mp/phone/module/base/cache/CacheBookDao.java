/*
 * Keeps the list of downloaded books, by id and name, in download_list_table of the per-login
 * cache database. Each method opens the database through CacheDbHelper, runs one query, insert
 * loop or delete, and closes it again, keeping the handle in the shared database field.
 */
package com.mp.phone.module.base.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mp.phone.module.logic.bean.CacheBookModel;

import java.util.ArrayList;

public class CacheBookDao {
	private CacheDbHelper dbHelper;
	private SQLiteDatabase database;

	public CacheBookDao(Context context) {
		this.dbHelper = new CacheDbHelper(context);
	}

	/**
	 * Removes from the caller's list every book whose id is already stored, so the list passed in
	 * is changed. Ids repeated within the list are not compared with each other. Returns -1 when
	 * nothing is left to insert, otherwise the row id of the last insert, which SQLite also
	 * reports as -1 if that insert fails.
	 */
	public long insertBooks(ArrayList<CacheBookModel> books) {//去除数据库中已存在的书籍
		ArrayList<CacheBookModel> list = new ArrayList<CacheBookModel>();
		for (int i = 0; i < books.size(); i++) {
			// These checks run before the writable database is opened, because existsBook closes
			// the shared database handle each time it is called.
			if (existsBook(books.get(i).getId())) {
				Log.e("DAO操作", " 插入重复数据 书名："+books.get(i).getName());
				list.add(books.get(i));
			}
		}
		books.removeAll(list);
		
		if(books.size()==0){
			return -1;
		}
		
		database = dbHelper.getWritableDatabase();
		// One ContentValues is reused; each loop pass overwrites both keys, so every row gets only
		// its own book.
		ContentValues values = new ContentValues();
		long rowId = -1;
		for (int i = 0; i < books.size(); i++) {
			values.put("book_id", books.get(i).getId());
			values.put("book_name", books.get(i).getName());
			rowId = database.insert("download_list_table", null, values);
		}
		database.close();
		return rowId;
	}


	public boolean existsBook(String id) {
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query("download_list_table", null,
				"book_id=?", new String[] { id }, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		database.close();
		return exists;
	}

	public void deleteBook(CacheBookModel book) {
		database = dbHelper.getWritableDatabase();
		database.delete("download_list_table", "book_id=?",
				new String[] { book.getId() });
		database.close();
	}

	public void deleteAllBooks() {
		database = dbHelper.getWritableDatabase();
		database.delete("download_list_table", null, null);
		database.close();
	}

}
