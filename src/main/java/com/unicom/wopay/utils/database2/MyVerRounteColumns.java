/*
 * Names the server-route table and its content URI, where each row describes one module: its
 * version, server host and port, URL, state, update way, system type, protocol and several push
 * and image fields. MyDBHelper writes rows through saveVerRounte, which maps six-digit keys 201101
 * to 201118, in order, onto verid through verImageParentID, and reads a row back by module name
 * through GetVerRounteByModuleName.
 */
package com.unicom.wopay.utils.database2;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * verroundte database
 */
public class MyVerRounteColumns {

	public static final String AUTHORITY = "com.unicom.pay.verroundte";
	/**
	 * getUri builds on this authority, and saveVerRounte passes the same literal string to
	 * applyBatch.
	 */
	public static final String AUTHORITY_NFC = "com.unicom.pay.verroundte2";
	public static final String DATABASE_NAME = "verroundte.db";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/verroundte";
	public static final int DATABASE_VERSION = 1;

	public static final class Columns implements BaseColumns {
		public static final String TABLE_NAME = "tb_verroundte";
		public static final String verid = "verid";
		public static final String verUserNo = "verUserNo";
		public static final String verClientType = "verClientType";
		public static final String version = "version";
		public static final String verServerIP = "verServerIP";
		public static final String verServerPort = "verServerPort";
		public static final String verUrl = "verUrl";
		/**
		 * Serves as the lookup key in GetVerRounteByModuleName and as the selection for updates in
		 * saveVerRounte, although the schema declares no uniqueness on it.
		 */
		public static final String verModuleName = "verModuleName";
		public static final String verModuleState = "verModuleState";
		public static final String verModuleUpdateWay = "verModuleUpdateWay";
		public static final String verSysType = "verSysType";
		public static final String verTreaty = "verTreaty";
		public static final String verPushNum = "verPushNum";
		public static final String verContent = "verContent";
		public static final String verImageUrl = "verImageUrl";
		public static final String verImageFlag = "verImageFlag";
		public static final String verImageSort = "verImageSort";
		public static final String verImageParentID = "verImageParentID";
		/**
		 * Projection for GetVerRounteByModuleName; MyDBHelper copies every column of it except _ID
		 * into the result map.
		 */
		public static String[] columns = { _ID, verid, verUserNo, verClientType, version, verServerIP, verServerPort,
				verUrl, verModuleName, verModuleState, verModuleUpdateWay, verSysType, verTreaty, verPushNum,
				verContent, verImageUrl, verImageFlag, verImageSort, verImageParentID };

		/**
		 * Every value column is CHAR, so ports and counts are stored as text, just as they arrive
		 * in the maps.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + verid + " CHAR," + verUserNo + " CHAR," + verClientType
				+ " CHAR," + version + " CHAR," + verServerIP + " CHAR," + verServerPort + " CHAR," + verUrl + " CHAR,"
				+ verModuleName + " CHAR," + verModuleState + " CHAR," + verModuleUpdateWay + " CHAR," + verSysType
				+ " CHAR," + verTreaty + " CHAR, " + verPushNum + " CHAR, " + verContent + " CHAR, " + verImageUrl
				+ " CHAR, " + verImageFlag + " CHAR, " + verImageSort + " CHAR, " + verImageParentID + " CHAR );";

		/**
		 * Ascending _ID makes GetVerRounteByModuleName return the earliest row when several rows
		 * share a module name.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " asc";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY_NFC + "/" + "verroundte");
		}
	}

	public MyVerRounteColumns() {
	}

}
