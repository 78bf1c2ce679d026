/*
 * Keeps a local SQLite history of chosen communities, each with a domain name and address. add
 * inserts a row only when the community id is new. query returns all rows newest first as
 * CityModel objects, and clearTable deletes them all. Each method opens the database through the
 * shared helper and closes it before returning, so no call keeps a connection open.
 */
package com.evvenex.u.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvenex.u.model.CityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选过的小区的历史记录(手机本地数据库)
 */
public class RecordManger {
	private static final String DB_NAME = "record.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "record";
	private static final String COMMUNITY_ID = "communityId";
	private static final String DOMAIN_NAME = "domainname";
	private static final String ADDRESS = "address";

	private RecordHelper mHelper;

	public RecordManger(Context context) {
		// The application context keeps the helper from holding on to an Activity.
		mHelper = new RecordHelper(context.getApplicationContext());
	}

	/* 添加一条记录,已有的小区不重复添加 */
	public void add(int communityId, String domainname, String address) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Checking first keeps a repeat choice from hitting the UNIQUE constraint. The existing
		// row keeps its original _id, so re-adding an old community does not move it to the top.
		Cursor cursor = db.query(TABLE, new String[] { COMMUNITY_ID },
				COMMUNITY_ID + "=?", new String[] { communityId + "" }, null,
				null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		if (!exists) {
			ContentValues values = new ContentValues();
			values.put(COMMUNITY_ID, communityId);
			values.put(DOMAIN_NAME, domainname);
			values.put(ADDRESS, address);
			db.insert(TABLE, null, values);
		}
		// The database is closed on both paths, because a duplicate skips the insert rather than
		// returning early.
		db.close();
	}

	/* 查询全部记录,最近添加的在前 */
	public List<CityModel> query() {
		List<CityModel> list = new ArrayList<CityModel>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Ordering by the autoincrement _id puts the most recently inserted row first.
		Cursor cursor = db.query(TABLE, new String[] { COMMUNITY_ID,
				DOMAIN_NAME, ADDRESS }, null, null, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			CityModel model = new CityModel();
			// Column indexes follow the projection order: 0 is the community id, 1 the domain name
			// and 2 the address.
			model.setmCommunityId(cursor.getInt(0));
			model.setDomainname(cursor.getString(1));
			model.setAddress(cursor.getString(2));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}

	/* 清空记录 */
	public void clearTable() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}

	static class RecordHelper extends SQLiteOpenHelper {

		RecordHelper(Context context) {
			// The database is at version 1; raising DB_VERSION makes the platform call onUpgrade.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COMMUNITY_ID + " INTEGER UNIQUE, " + DOMAIN_NAME
					+ " TEXT, " + ADDRESS + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table, so any version increase loses the whole history.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
