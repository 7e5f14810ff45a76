/*
 * Content provider over one SQLite table, timeinfo, with an integer _id key and a totaltime text
 * column, created when timeinfo.db is first opened. Every operation goes to that table whatever
 * uri is passed. Selection, arguments and sort order reach SQLite unchanged.
 */
package com.ralsavo.logistics;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 订单定时器信息（订单id，到期时间）
 */
public class TimeInfoProvider extends ContentProvider {
	public static final String AUTHORITY = "com.ralsavo.logistics.timeinfo";
	private static final String TABLE = "timeinfo";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens the database lazily on the first getReadableDatabase or
		// getWritableDatabase call, so onCreate does no disk work.
		helper = new SQLiteOpenHelper(getContext(), "timeinfo.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, totaltime TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// 只有第 1 版，无需升级
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// The new row id is appended to the given uri. SQLiteDatabase.insert returns -1 on error,
		// and that then becomes the last segment.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// A null selection updates every row; the return value is the number of affected rows.
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// As with update, a null selection deletes every row, and the count of removed rows is
		// returned.
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
