/*
 * Names the receiver-address table, its CREATE and DROP statements and its content URI, which
 * MyDBHelper uses to list, insert, update and delete addresses. Each row holds a contact name and
 * phone, a province, city and area, each stored as an ID plus a name, a free-text address, and the
 * user it belongs to.
 */
package com.unicom.wopay.utils.database2;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * myrecipients database
 */
public class MyRecipientsColumns {

	public static final String AUTHORITY = "com.unicom.pay.myrecipients";
	/**
	 * getUri builds on this authority, not on AUTHORITY.
	 */
	public static final String AUTHORITY_NFC = "com.unicom.pay.myrecipients2";
	public static final String DATABASE_NAME = "myrecipients.db";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/myrecipients";
	public static final int DATABASE_VERSION = 1;

	public static final class Columns implements BaseColumns {
		public static final String TABLE_NAME = "tb_recipients";
		public static final String NAME = "name";
		public static final String PHONE = "phone";
		public static final String PROVINCEID = "provinceid";
		public static final String PROVINCE = "province";
		public static final String CITYID = "cityid";
		public static final String CITY = "city";
		public static final String AREAID = "areaid";
		public static final String AREA = "area";
		public static final String ADDRESS = "address";
		public static final String USER = "user";

		/**
		 * Projection for searchReceiver; it includes USER even though that method does not copy
		 * USER into the bean.
		 */
		public static String[] columns = { _ID, NAME, PHONE, PROVINCEID, PROVINCE, CITYID, CITY, AREAID, AREA, ADDRESS,
				USER };

		/**
		 * Every value column is CHAR, which SQLite treats as text affinity with no length limit,
		 * so the ID columns hold strings rather than numbers.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ NAME + " CHAR,"
				+ PHONE + " CHAR,"
				+ PROVINCEID + " CHAR,"
				+ PROVINCE + " CHAR,"
				+ CITYID + " CHAR,"
				+ CITY + " CHAR,"
				+ AREAID + " CHAR,"
				+ AREA + " CHAR,"
				+ ADDRESS + " CHAR, "
				+ USER + " CHAR" + " );";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		/**
		 * Descending _ID lists the most recently saved address first.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " desc";

		public static Uri getUri() {
			// MyDBHelper passes this URI to every query, insert, update and delete on addresses.
			return Uri.parse("content://" + AUTHORITY_NFC + "/" + "myrecipients");
		}
	}

	public MyRecipientsColumns() {
	}

}
