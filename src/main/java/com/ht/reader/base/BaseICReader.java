package com.ht.reader.base;

import com.ht.reader.APDUResponse;
import com.ht.reader.PowerOffResponse;
import com.ht.reader.PowerOnResponse;
import com.ht.reader.ResetResponse;
import com.ht.reader.util.Config;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述:IC卡读卡器接口定义
 */
public abstract class BaseICReader {
	/**
	 * Private copy of the caller's settings, so later changes to the passed map are not seen here;
	 * read back through getProperty.
	 */
	private Map<String, Object> env = new HashMap<String, Object>();

	public BaseICReader(Map<String, ?> environment) {
		if (environment != null)
			env.putAll(environment);
	}

	/**
	 * Loads the class named by Config.getSDReader through cl. It needs a public constructor taking
	 * one Map, because getConstructor sees only public ones. Unchecked errors from that
	 * constructor are rethrown unchanged; checked ones are wrapped in RuntimeException.
	 */
	public static BaseICReader newInstance(ClassLoader cl, Map<String, ?> environment) throws InstantiationException{
		try{
			String clazzName = Config.getSDReader();
			Class<?> clazz = cl.loadClass(clazzName);
		    Constructor<?> constructor = clazz.getConstructor(Map.class);
		    BaseICReader inst = (BaseICReader)constructor.newInstance(environment);
		    return inst;
		} catch (ClassNotFoundException ex) {
            throw new RuntimeException("Class not found: " + ex.getMessage());
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException("Constructor with a map not found", ex);
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException)t;                
            }
            throw new RuntimeException(t.getMessage(), t);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
	
	/**
	 * Returns null when the key was never supplied.
	 */
	public Object getProperty(String name){
		return this.env.get(name);		
	}
	
	/**
	 * This method is to power on the reader of IC card.
	 * @throws UnsupportedEncodingException 
	 */
	public abstract PowerOnResponse powerOn(String path) throws UnsupportedEncodingException;
	
	/**
	 * This method is to RESET the information of IC card.
	 */
	public abstract ResetResponse reset();
	
	/**
	 * This method is to send the command of APDU, returning the response information
	 */
	public abstract APDUResponse sendAPDUCommand(int intSendAPDU_len, byte[] sendAPDU_Buffer, int intWaiting_time);
	
	/**
	 * This method is to power off the reader of IC card.
	 */
	public abstract PowerOffResponse powerOff();

}
