/*
 * Defines an abstract IC card reader whose concrete class is picked at run time. newInstance reads
 * a class name from Config.getSDReader(), loads it through the given class loader and calls its
 * constructor that takes a Map, passing the caller's environment. The constructor copies that
 * environment into a private map, and getProperty reads from it later. Subclasses supply power-on,
 * reset, APDU exchange and power-off.
 */
package com.lanvelix.unicom.reader.base;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.PowerOffResponse;
import com.lanvelix.unicom.reader.PowerOnResponse;
import com.lanvelix.unicom.reader.ResetResponse;
import com.lanvelix.unicom.reader.util.Config;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * IC卡读卡器基类，具体实现类由配置决定。
 */
public abstract class BaseUnicomICReader {
	/**
	 * Entries are copied in at construction, so changes the caller makes to its own map afterwards
	 * are not seen here.
	 */
	private Map<String, Object> env = new HashMap<String, Object>();

	public BaseUnicomICReader(Map<String, ?> environment) {
		// A null environment leaves the map empty, so getProperty returns null for every name.
		if (environment != null) {
			env.putAll(environment);
		}
	}

	public static BaseUnicomICReader newInstance(ClassLoader cl,
			Map<String, ?> environment) throws InstantiationException {
		try {
			String clazzName = Config.getSDReader();
			Class<?> clazz = cl.loadClass(clazzName);
			// getConstructor finds only a public constructor whose single parameter is exactly
			// java.util.Map.
			Constructor<?> constructor = clazz
					.getConstructor(new Class[] { java.util.Map.class });

			BaseUnicomICReader inst = (BaseUnicomICReader) constructor
					.newInstance(new Object[] { environment });
			return inst;
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException("Class not found: " + ex.getMessage());
		} catch (NoSuchMethodException ex) {
			throw new RuntimeException("Constructor with a map not found", ex);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getTargetException();

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else {
				throw new RuntimeException(t.getMessage(), t);
			}
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	public Object getProperty(String name) {
		return env.get(name);
	}

	/**
	 * 上电动作
	 */
	public abstract PowerOnResponse powerOn(String device)
			throws UnsupportedEncodingException;

	/**
	 * IC卡的复位动作
	 */
	public abstract ResetResponse reset();

	/**
	 * 命令交换动作
	 */
	public abstract APDUResponse sendAPDUCommand(int APDU_len, byte[] APDUCommand)
			throws Exception;

	/**
	 * 下电动作
	 */
	public abstract PowerOffResponse powerOff();
}
