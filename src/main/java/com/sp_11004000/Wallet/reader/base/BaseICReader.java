/*
 * Defines the abstract card reader contract and a factory that builds the configured reader by
 * reflection. newInstance takes a class name from Config.getSDReader(), loads it through the given
 * class loader, and calls its public constructor that takes one Map, passing the environment
 * along. Subclasses read those settings back with getProperty. Reflection failures come back as
 * unchecked exceptions.
 */
package com.sp_11004000.Wallet.reader.base;

import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.PowerOffResponse;
import com.sp_11004000.Wallet.reader.PowerOnResponse;
import com.sp_11004000.Wallet.reader.ResetResponse;
import com.sp_11004000.Wallet.reader.util.Config;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseICReader {

	/**
	 * Holds a copy of the entries passed to the constructor. Later changes to the caller's map are
	 * not seen here. A null environment leaves it empty.
	 */
	private Map env = new HashMap();

	public BaseICReader(Map environment) {
		if (environment != null)
			this.env.putAll(environment);
	}
	@SuppressWarnings("rawtypes")
	public static BaseICReader newInstance(ClassLoader cl, Map environment)throws InstantiationException {
		try {
			String clazzName = Config.getSDReader();
			Class clazz = cl.loadClass(clazzName);
			// get the constructor with a Map, required signature
			Constructor constructor = clazz
					.getConstructor(new Class[] { Map.class });
			// construct the configured reader with the given environment
			BaseICReader inst = (BaseICReader) constructor
					.newInstance(new Object[] { environment });
			return inst;
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException("Class not found: " + ex.getMessage());
		} catch (NoSuchMethodException ex) {
			throw new RuntimeException("Constructor with a map not found", ex);
		} catch (InvocationTargetException ex) {
			// Unwraps what the reader's constructor threw. A RuntimeException is rethrown
			// unchanged; anything else is wrapped, keeping its message and cause.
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
	/**
	 * Returns null when no entry has this name.
	 */
	public Object getProperty(String name) {
		return env.get(name);
	}

	public abstract PowerOnResponse powerOn(String strSlotNum)throws UnsupportedEncodingException;

	public abstract PowerOffResponse powerOff();

	public abstract ResetResponse reset();

	public abstract APDUResponse sendAPDUCommand(int iCommandAPDULength,byte[] sCommandAPDU);
}
