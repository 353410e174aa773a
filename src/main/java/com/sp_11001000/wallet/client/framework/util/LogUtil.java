package com.sp_11001000.wallet.client.framework.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Writes to logcat or appends to files in the app's own files folder (Context.getFilesDir()).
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
	 * 保存文件到应用私有目录(getFilesDir())下的指定文件夹下
	 * @param forlder 文件夹名称，为空时保存到应用私有目录
	 * @param fileName 要保存文件的名称，例如加上 .txt或.log后缀名
	 * @param text 保存到文件中的内容
	 * @param isAppend 内容是追加还是替换 
	 */
	
	public static void saveToSDCard(Context context, String forlder, String fileName, String text , boolean isAppend){
		// Failures are swallowed and only logged, so callers cannot tell whether the file was
		// written.
		try{
			writer(context, forlder, fileName, text, isAppend);
		}catch(Exception e){
			d("保存log失败");
		}
	}
	
	public static void saveToSDCardDefualtPath(Context context, String fileName, String text , boolean isAppend){
		// Files go to the "com.examplebank.log" folder under the app's own files folder.
		saveToSDCard(context, "com.examplebank.log", fileName, text, isAppend);
	}
	
	public static void saveToSDCardAppendMode(Context context, String fileName, String text){
		saveToSDCardDefualtPath(context, fileName, text, true);
	}
	
	public static void saveToSDCardReplaceMode(Context context, String fileName, String text){
		saveToSDCardDefualtPath(context, fileName, text, false);
	}
	
	private static void writer(Context context, String folder, String fileName, String text , boolean isAppend) throws Exception{
		File file = null;
		// A null or blank folder writes directly into the app's own files folder.
		if(folder == null || folder.trim().length() == 0){
			file = new File(context.getFilesDir(), fileName);
		}else{
			File ceb = new File(context.getFilesDir(), folder);
			// mkdir creates a single level, directly under the app's own files folder.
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
