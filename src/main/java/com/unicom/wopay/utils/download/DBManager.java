/*
 * Holds constant names for a database file, update.db at version 1, and for its downloadlog table,
 * whose columns record a log id, a thread id, the bytes downloaded so far and the download path.
 */
package com.unicom.wopay.utils.download;

public class DBManager {
	/*
	 * 数据库名字
	 */
	public static final String DATABASE_NAME = "update.db";
	
	/*
	 * 数据库版本
	 */
	public static final int VERSION = 1;
	
	/*
	 * 下载日志表名
	 */
	public static final String DOWNLOADLOG_TABLENAME = "downloadlog";
	
	/*
	 * 下载日志表列名：日志ID
	 */
	public static final String DOWNLOADLOG_LOGID = "logid";
	
	/*
	 * 下载日志表列名：线程ID
	 */
	public static final String DOWNLOADLOG_THREADID = "threadid";
	
	/*
	 * 下载日志表列名：已下载的字节数
	 */
	public static final String DOWNLOADLOG_LENGTHDOWNLOADED = "lengthdownloaded";
	
	/*
	 * 下载日志表列名：下载路径
	 */
	public static final String DOWNLOADLOG_DOWNLOADPATH = "downloadpath";
	
}
