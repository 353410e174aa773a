package com.sp_11005000.wallet.client.framework.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Wrappers for logcat output and for writing text files on external storage.
 */
public class LogUtil {
	
	/**
	 * 打印字符串到LOGCAT
	 * @param msg
	 */
	public static void d(String tagName ,String msg){
		Log.d(tagName, msg);
	}
	public static void d(String msg) {
		// The default tag for the one-argument form.
		d("EXAMPLEBANK", msg);
	}
	
	/**
	 * 保存日志到SD卡。
	 * @param fileName
	 * @param isAppend true:为追加模式 false:为替换模式
	 */
	public static void saveToSDCard(String forlder,String fileName,String text,boolean isAppend){
		// Write failures are swallowed and reported only to logcat.
		try {
			writer(forlder,fileName, text, isAppend);
		} catch (Exception e) {
			d("保存log失败");
		}
	}
	
	/**
	 * 默认保存到sdcard/com.examplebank.log下
	 * @param fileName
	 * @param text
	 * @param isAppend
	 */
	public static void saveToSDCardDefualtPath(String fileName,String text,boolean isAppend) {
		saveToSDCard("com.examplebank.log", fileName, text, isAppend);
	}
	
	/**
	 * 保存日志到文件中，为追加模式
	 * @param fileName
	 * @param text
	 */
	public static void saveToSDCardAppendMode(String fileName,String text) {
		saveToSDCardDefualtPath(fileName, text, true);
	}
	
	/**
	 * 保存日志到文件中，为替换模式
	 * @param fileName
	 * @param text
	 */
	public static void saveToSDCardReplaceMode(String fileName,String text) {
		saveToSDCardDefualtPath(fileName, text, false);
	}
	
	
	
	private static void writer(String folder,String fileName, String text,boolean isAppend)
			throws Exception {
		File file=null;
		// A null or blank folder writes directly into the external storage root.
		if (folder==null || folder.trim().length() == 0) {
			//在sd卡根目录
			file = new File(Environment.getExternalStorageDirectory(),fileName);
		}else{
			//在指定目录下
			File ceb = new File(Environment.getExternalStorageDirectory(), folder);
			if (!ceb.exists()) {
				// mkdir creates only one level and its result is ignored. If it fails, FileWriter
				// throws and saveToSDCard catches the exception.
				ceb.mkdir();
			}
			file = new File(ceb,fileName);
		}
		
		BufferedWriter os = new BufferedWriter(new FileWriter(file, isAppend));
		try {
			os.write(text);
			// Each call ends the entry with a newline, so in append mode every call adds its own line.
			os.newLine();// 加换行
			os.flush();
		} finally {
			os.close();
		}
	}

	
}
