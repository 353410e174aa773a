/*
 * BaseICReader is the base for reader drivers that exchange raw APDUs with a card. newInstance
 * picks the concrete driver class by name from Config.getSDReader(), loads it through the given
 * class loader, and passes the environment map to it. Subclasses read that map through
 * getProperty.
 */
package com.dranolia.gf.reader.base;

import com.dranolia.gf.reader.APDUResponse;
import com.dranolia.gf.reader.PowerOffResponse;
import com.dranolia.gf.reader.PowerOnResponse;
import com.dranolia.gf.reader.ResetResponse;
import com.dranolia.gf.reader.util.Config;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseICReader
{
  /**
   * This is a private copy of the environment, so later changes to the caller's map are not seen
   * here.
   */
  private Map<String, Object> env = new HashMap<String, Object>();
  
  public BaseICReader(Map<String, ?> environment)
  {
    // A null environment is allowed and leaves the property map empty.
    if (environment != null) {
      this.env.putAll(environment);
    }
  }
  
  public static BaseICReader newInstance(ClassLoader cl, Map<String, ?> environment)
    throws InstantiationException
  {
    try
    {
      String clazzName = Config.getSDReader();
      
      Class<?> clazz = cl.loadClass(clazzName);
      // The driver must have a public constructor that takes exactly one Map; otherwise this
      // throws NoSuchMethodException and it is rethrown as a RuntimeException. If the loaded class
      // is not a BaseICReader, the cast below throws ClassCastException.
      Constructor<?> constructor = clazz.getConstructor(new Class[] { Map.class });
      
      BaseICReader inst = (BaseICReader)constructor.newInstance(new Object[] { environment });
      return inst;
    }
    catch (ClassNotFoundException ex)
    {
      throw new RuntimeException("Class not found: " + ex.getMessage());
    }
    catch (NoSuchMethodException ex)
    {
      throw new RuntimeException("Constructor with a map not found", ex);
    }
    catch (InvocationTargetException ex)
    {
      // A RuntimeException thrown by the driver's constructor is rethrown unchanged. Any other
      // cause is wrapped so its message and stack trace are kept.
      Throwable t = ex.getTargetException();
      if ((t instanceof RuntimeException)) {
        throw ((RuntimeException)t);
      }
      throw new RuntimeException(t.getMessage(), t);
    }
    catch (IllegalAccessException ex)
    {
      throw new RuntimeException(ex.getMessage());
    }
  }
  
  public Object getProperty(String name)
  {
    // This returns null for a name that was not in the environment.
    return this.env.get(name);
  }
  
  public abstract PowerOnResponse powerOn(String path)
    throws UnsupportedEncodingException;
  
  public abstract ResetResponse reset();
  
  public abstract APDUResponse sendAPDUCommand(int intSendAPDU_len, byte[] sendAPDU_Buffer, int intWaiting_time);
  
  public abstract PowerOffResponse powerOff();
}
