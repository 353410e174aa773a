/*
 * Names the transfer-contact table, which pairs a user number with a saved contact, and its
 * content URI. MyDBHelper queries it by user number alone or together with the contact, and writes
 * rows by _ID.
 */
package com.unicom.wopay.utils.database2;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * useraccount database
 */
public class MyUserAccountColumns {

	public static final String AUTHORITY = "com.unicom.pay.useraccount";
	public static final String AUTHORITY_NFC = "com.unicom.pay.useraccount2";
	public static final String DATABASE_NAME = "wopay.db";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/useraccount";
	/**
	 * Version 3, unlike the other tables, which are at version 1; the shown code does not use this
	 * value.
	 */
	public static final int DATABASE_VERSION = 3;

	public static final class Columns implements BaseColumns {
		public static final String TABLE_NAME = "tb_trans_contacts";
		public static final String USER_NUMBER = "userNo";
		public static final String CONTACTS = "contacts";

		public static String[] columns = { _ID, USER_NUMBER, CONTACTS };

		/**
		 * Both value columns are declared VARCHAR(30), but SQLite does not enforce that length, so
		 * longer strings are still stored.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ USER_NUMBER + " VARCHAR(30),"
				+ CONTACTS + " VARCHAR(30));";

		public static final String DEFAULT_SORT_ORDER = _ID + " asc";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY_NFC + "/" + "useraccount");
		}
	}

	public MyUserAccountColumns() {
	}

}
