package com.sp_11005000.wallet.client.framework.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Wrappers for logcat output and for writing text files in the app's own files folder (Context.getFilesDir()).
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
	 * 保存日志到应用私有目录(getFilesDir())。
	 * @param fileName
	 * @param isAppend true:为追加模式 false:为替换模式
	 */
	public static void saveToSDCard(Context context, String forlder,String fileName,String text,boolean isAppend){
		// Write failures are swallowed and reported only to logcat.
		try {
			writer(context, forlder,fileName, text, isAppend);
		} catch (Exception e) {
			d("保存log失败");
		}
	}
	
	/**
	 * 默认保存到应用私有目录(getFilesDir())/com.examplebank.log下
	 * @param fileName
	 * @param text
	 * @param isAppend
	 */
	public static void saveToSDCardDefualtPath(Context context, String fileName,String text,boolean isAppend) {
		saveToSDCard(context, "com.examplebank.log", fileName, text, isAppend);
	}
	
	/**
	 * 保存日志到文件中，为追加模式
	 * @param fileName
	 * @param text
	 */
	public static void saveToSDCardAppendMode(Context context, String fileName,String text) {
		saveToSDCardDefualtPath(context, fileName, text, true);
	}
	
	/**
	 * 保存日志到文件中，为替换模式
	 * @param fileName
	 * @param text
	 */
	public static void saveToSDCardReplaceMode(Context context, String fileName,String text) {
		saveToSDCardDefualtPath(context, fileName, text, false);
	}
	
	
	
	private static void writer(Context context, String folder,String fileName, String text,boolean isAppend)
			throws Exception {
		File file=null;
		// A null or blank folder writes directly into the app's own files folder.
		if (folder==null || folder.trim().length() == 0) {
			//在应用私有目录
			file = new File(context.getFilesDir(),fileName);
		}else{
			//在指定目录下
			File ceb = new File(context.getFilesDir(), folder);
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
