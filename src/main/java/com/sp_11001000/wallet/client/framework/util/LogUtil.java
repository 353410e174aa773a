package com.sp_11001000.wallet.client.framework.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Writes to logcat or appends to files under external storage.
 */
public class LogUtil {

	public static void d(String tagName , String msg){
		Log.d(tagName, msg);
	}
	
	public static void d(String msg){
		// All single-argument logging uses the tag "EXAMPLEBANK".
		d("EXAMPLEBANK", msg);
	}
	/**
	 * 保存文件到SD卡根目录下的指定文件夹下
	 * @param forlder 文件夹名称，为空时保存到SD卡根目录
	 * @param fileName 要保存文件的名称，例如加上 .txt或.log后缀名
	 * @param text 保存到文件中的内容
	 * @param isAppend 内容是追加还是替换 
	 */
	
	public static void saveToSDCard(String forlder, String fileName, String text , boolean isAppend){
		// Failures are swallowed and only logged, so callers cannot tell whether the file was
		// written.
		try{
			writer(forlder, fileName, text, isAppend);
		}catch(Exception e){
			d("保存log失败");
		}
	}
	
	public static void saveToSDCardDefualtPath(String fileName, String text , boolean isAppend){
		// Files go to the "com.examplebank.log" folder under the external storage root.
		saveToSDCard("com.examplebank.log", fileName, text, isAppend);
	}
	
	public static void saveToSDCardAppendMode(String fileName, String text){
		saveToSDCardDefualtPath(fileName, text, true);
	}
	
	public static void saveToSDCardReplaceMode(String fileName, String text){
		saveToSDCardDefualtPath(fileName, text, false);
	}
	
	private static void writer(String folder, String fileName, String text , boolean isAppend) throws Exception{
		File file = null;
		// A null or blank folder writes directly into the external storage root.
		if(folder == null || folder.trim().length() == 0){
			file = new File(Environment.getExternalStorageDirectory(), fileName);
		}else{
			File ceb = new File(Environment.getExternalStorageDirectory(), folder);
			// mkdir creates a single level, directly under the external storage root.
			if(!ceb.exists()){
				ceb.mkdir();
			}
			
			file = new File(ceb, fileName);
		}
		
		// isAppend false truncates the file. Each call writes the text followed by one line break.
		BufferedWriter os =  new BufferedWriter(new FileWriter(file, isAppend));
		try{
			os.write(text);
			os.newLine();
			os.flush();
		}finally{
			os.close();
		}
	}
}
