package com.sp_11002001.wallet.client.framework.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Writes log text to files on external storage. Because d does nothing, a failure inside
 * saveToSDCard leaves no trace.
 */
public class LogUtil {
	public static void d(String tag, String text){
	}
	public static void d(String text){
		d("WALLETAPP", text);
	}
	public static void saveToSDCard(String folder, String fileName, String text, boolean isAppend){
		try {
			writer(folder, fileName, text, isAppend);
		} catch (Exception e) {
			d("保存log失败");
		}
	}
	public static void saveToSDCardDefualtPath(String fileName, String text, boolean isAppend){
		saveToSDCard("com.example.walletlog", fileName, text, isAppend);
	}
	public static void saveToSDCardAppendMode(String fileName, String text){
		saveToSDCardDefualtPath(fileName, text, true);
	}
	public static void saveToSDCardReplaceMode(String fileName, String text){
		saveToSDCardDefualtPath(fileName, text, false);
	}
	private static void writer(String folder, String fileName, String text, boolean isAppend) throws Exception{ 
		File f = null;
		// A null or blank folder makes the file go straight into the external storage root.
		if((null!=folder) && (0!=folder.trim().length())){
			File logDir = new File(Environment.getExternalStorageDirectory(), folder);
			if(!logDir.exists()){
				// mkdir creates only the last directory level, under the external storage root.
				logDir.mkdir();
			}
			f = new File(logDir, fileName);
		}else{
			f = new File(Environment.getExternalStorageDirectory(), fileName);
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
