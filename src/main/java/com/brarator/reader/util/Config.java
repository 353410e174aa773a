/*
 * Loads config.properties from the classpath once, when the class initialises. It exposes
 * master-key entries and the reader name through static getters. Each instance also wraps a
 * java.util.logging logger whose debug output is switched on by the switchDebug property.
 */
package com.brarator.reader.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class Config {

	/**
	 * 系统配置参数
	 */
	private static Properties properties = null;
	
	/**
	 * 系统日志
	 */
	private Logger logger = null;
	
	// 配置文件类实例化
	static
	{
		// A read failure becomes a RuntimeException during class initialisation. A missing
		// resource makes load receive null and throw NullPointerException.
		properties = new Properties();
		try (InputStream in = Config.class.getClassLoader()
			.getResourceAsStream("config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Config getLogger(Class<?> clz){
		// Each call returns a Config instance holding its own logger.
		Config config = new Config();
		config.logger = Logger.getLogger(clz.getName());
		return config;
	}
	
	public static String getMDK_AC(){
		return properties.getProperty("MDK_AC");
	}
	
	public static String getMDK_MAC(){
		return properties.getProperty("MDK_MAC");
	}
	
	public static String getMDK_ENC(){
		return properties.getProperty("MDK_ENC");
	}
	
	public static String getSDReader(){
		return properties.getProperty("SDICReader");
	}
	
	public void debug(Object msg){
		debug(msg.toString());
	}
	
	public void debug(String msg){
		// The switchDebug property must exist, otherwise every debug call throws
		// NullPointerException. Messages are written at INFO level.
		if (properties.getProperty("switchDebug").equalsIgnoreCase("true")) {
			logger.info(msg.toString());	
		}
	}
	
}
