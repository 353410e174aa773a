/*
 * Loads configZX.properties from the classpath once, in the static initializer, and serves a few
 * of its entries through static getters. Instances made by getLogger hold a java.util.logging
 * Logger only for its name. debug prints a timestamped line with that name to standard output, not
 * through the Logger, and only when the switchDebug property is "true" in any letter case.
 */
package com.lanvelix.unicom.reader.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

public class Config
{
	private static Properties config = null;
    private Logger logger = null;
	static{
		config = new Properties();
		// Any IOException while reading the resource is rethrown unchecked, so the class fails to
		// initialize and no getter can be reached.
		try (InputStream input = Config.class.getClassLoader().getResourceAsStream("configZX.properties")) {
			config.load(input);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Config getLogger(Class<?> clazz){
		Config instance = new Config();
		instance.logger = Logger.getLogger(clazz.getName());
		return instance;
	}
	
	public void debug(Object msg){
		// Converts the object with toString and delegates to the String overload, so both
		// overloads share the switchDebug check.
		String message = msg.toString();
		debug(message);
	}
	
	
	
	public void debug(String msg){
		// The flag is reread on every call, so changing the loaded Properties takes effect at
		// once.
		if(config.getProperty("switchDebug").equalsIgnoreCase("true")){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			String time = sdf.format(new Date()); 
			System.out.println(time + " "+logger.getName() + " " + msg.toString());
		}
	}
		
	public static String getSDReader()
	{
		return config.getProperty("SDICReader");
	}
	
	//取MDK类密钥信息
	//获取MDK_MAC
	public static String getMDK_MAC()
	{
		return config.getProperty("MDK_MAC");
	}
	
	//获取MDK_ENC
	public static String getMDK_ENC()
	{
		return config.getProperty("MDK_ENC");
	}
	
	//获取MDK_AC
	public static String getMDK_AC()
	{
		return config.getProperty("MDK_AC");
	}
	
	
}
