package com.sp_11002001.wallet.client.framework.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Writes log text to files in the app's own files folder (Context.getFilesDir()). Because d does nothing, a failure inside
 * saveToSDCard leaves no trace.
 */
public class LogUtil {
	public static void d(String tag, String text){
	}
	public static void d(String text){
		d("WALLETAPP", text);
	}
	public static void saveToSDCard(Context context, String folder, String fileName, String text, boolean isAppend){
		try {
			writer(context, folder, fileName, text, isAppend);
		} catch (Exception e) {
			d("保存log失败");
		}
	}
	public static void saveToSDCardDefualtPath(Context context, String fileName, String text, boolean isAppend){
		saveToSDCard(context, "com.example.walletlog", fileName, text, isAppend);
	}
	public static void saveToSDCardAppendMode(Context context, String fileName, String text){
		saveToSDCardDefualtPath(context, fileName, text, true);
	}
	public static void saveToSDCardReplaceMode(Context context, String fileName, String text){
		saveToSDCardDefualtPath(context, fileName, text, false);
	}
	private static void writer(Context context, String folder, String fileName, String text, boolean isAppend) throws Exception{ 
		File f = null;
		// A null or blank folder makes the file go straight into the app's own files folder.
		if((null!=folder) && (0!=folder.trim().length())){
			File logDir = new File(context.getFilesDir(), folder);
			if(!logDir.exists()){
				// mkdir creates only the last directory level, under the app's own files folder.
				logDir.mkdir();
			}
			f = new File(logDir, fileName);
		}else{
			f = new File(context.getFilesDir(), fileName);
		}
		BufferedWriter os = new BufferedWriter(new FileWriter(f, isAppend)); 
		try {
			os.write(text);
			// Every write ends the text with a line separator, in both append and replace mode.
			os.newLine();
			os.flush();
		} finally {
			os.close();
		}
	}
}
