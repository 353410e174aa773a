package com.ht.reader.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * @Module:日志操作类
 */
public class Config {
	private static Properties config = null;
	private Logger logger = null;
	static {
		// The properties file must be on the classpath. An IOException while loading is rethrown
		// unchecked, so Config fails to initialise.
		config = new Properties();
		try (InputStream input = Config.class.getClassLoader()
				.getResourceAsStream("configuation.properties")) {
			config.load(input);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @Description 返回日志记录对象
	 * @param clazz
	 * @return 日志记录对象
	 */
	public static Config getLogger(Class<?> clazz) {
		Config instance = new Config();
		instance.logger = Logger.getLogger(clazz.getName());
		return instance;
	}

	public void debug(Object msg) {
		String message = msg.toString();
		// message has type String, so this calls the String overload rather than itself.
		debug(message);
	}

	/**
	 * @Description 日志输出
	 * @param msg
	 */
	public void debug(String msg) {

		// Output goes to java.util.logging at INFO level, and only when switchDebug is "true" in
		// any letter case.
		if (config.getProperty("switchDebug").equalsIgnoreCase("true")) {
			logger.info(msg.toString());
		}

	}

	/**
	 * 获取SD读卡器配置
	 * 
	 * @return String return value description
	 */

	public static String getSDReader() {
		return config.getProperty("SDICReader");
	}

	/**
	 * 获取MD密钥MAC
	 * 
	 * @return String return value description
	 */
	public static String getMDK_MAC() {
		return config.getProperty("MDK_MAC");
	}

	/**
	 * 获取MD密钥enc
	 * 
	 * @return String return value description
	 */
	public static String getMDK_ENC() {
		return config.getProperty("MDK_ENC");
	}

	/**
	 * 获取MD密钥AC
	 * 
	 * @return String return value description
	 */
	public static String getMDK_AC() {
		return config.getProperty("MDK_AC");
	}
}
