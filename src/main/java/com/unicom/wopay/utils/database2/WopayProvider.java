/*
 * Serves four tables of one SQLite database through the ContentProvider interface, choosing the
 * table from the request URI's authority. Every insert, update and delete notifies observers of
 * the URI it was given. Query cursors are registered on their URI, so open cursors learn of
 * changes made through this provider.
 */
package com.unicom.wopay.utils.database2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider behind MyDBHelper: the area, recipient, user-account and route tables, one
 * authority each (com.unicom.pay.myarea2, myrecipients2, useraccount2, verroundte2), all in
 * one database. The URI's authority picks the table.
 */
public class WopayProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	/**
	 * Every operation below calls this first to get its table. Any authority other than the four
	 * listed throws IllegalArgumentException.
	 */
	private static String table(Uri uri) {
		String a = uri.getAuthority();
		if (MyAreaColumns.AUTHORITY_NFC.equals(a)) return MyAreaColumns.Columns.TABLE_NAME;
		if (MyRecipientsColumns.AUTHORITY_NFC.equals(a)) return MyRecipientsColumns.Columns.TABLE_NAME;
		if (MyUserAccountColumns.AUTHORITY_NFC.equals(a)) return MyUserAccountColumns.Columns.TABLE_NAME;
		if (MyVerRounteColumns.AUTHORITY_NFC.equals(a)) return MyVerRounteColumns.Columns.TABLE_NAME;
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public boolean onCreate() {
		final Context ctx = getContext();
		// The helper opens or creates the database file lazily, on the first getReadableDatabase
		// or getWritableDatabase call, so onCreate here does no disk work.
		helper = new SQLiteOpenHelper(ctx, "wopay_pay.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file does not exist yet, and creates all four tables
				// together.
				db.execSQL(MyAreaColumns.Columns.CREATE_TABLE);
				db.execSQL(MyRecipientsColumns.Columns.CREATE_TABLE);
				db.execSQL(MyUserAccountColumns.Columns.CREATE_TABLE);
				db.execSQL(MyVerRounteColumns.Columns.CREATE_TABLE);
			}

			// At version 1 this is never reached. Raising the version runs this empty method and
			// leaves the existing tables unchanged.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(table(uri), projection, selection, args, null, null, sortOrder);
		// Ties the cursor to this URI so that the notifyChange calls below mark it for reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = helper.getWritableDatabase().delete(table(uri), selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = helper.getWritableDatabase().update(table(uri), values, selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}
}
