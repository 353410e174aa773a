/*
 * Names the area table and its content URI, which MyDBHelper fills from a text file and then
 * queries by parent ID. Columns extends BaseColumns, so _ID is the auto-increment key, while ID,
 * AREANAME and PARENTID hold the three comma-separated fields of each area line.
 */
package com.unicom.wopay.utils.database2;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * myarea database
 */
public class MyAreaColumns {

	public static final String AUTHORITY = "com.unicom.pay.myarea";
	/**
	 * getUri and getAuthority both build on this value rather than AUTHORITY, and MyDBHelper
	 * passes the same string to applyBatch when it inserts areas.
	 */
	public static final String AUTHORITY_NFC = "com.unicom.pay.myarea2";
	public static final String DATABASE_NAME = "myarea_new.db";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/myarea";
	public static final int DATABASE_VERSION = 1;

	public static final class Columns implements BaseColumns {
		public static final String TABLE_NAME = "tb_area";
		public static final String ID = "id";
		public static final String AREANAME = "areaname";
		public static final String PARENTID = "parentid";

		/**
		 * Projection used by both area queries in MyDBHelper; values are read back by column name,
		 * not by position.
		 */
		public static String[] columns = { _ID, ID, AREANAME, PARENTID };

		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ID + " CHAR,"
				+ AREANAME + " CHAR,"
				+ PARENTID + " CHAR " + " );";

		/**
		 * Ascending _ID gives insertion order, which after initReceiverAddress is the line order
		 * of the area file.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " asc ";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY_NFC + "/" + "myarea");
		}

		public static String getAuthority() {
			return AUTHORITY_NFC;
		}
	}

	public MyAreaColumns() {
	}

}
