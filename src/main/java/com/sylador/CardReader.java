package com.sylador;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.base.PayICReader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 刷卡交卡动作的抽象类，子类需要继承该类，提供个性化的实现<br/>
 * 父类提供IC卡基本的操作，如：上电、发送APDU指令、下电、获取属性等。
 * 父类没有定义无参的构造函数，子类需要显式地调用super()方法。
 */
public abstract class CardReader {
    /** 
     * 该Map存放读卡器配置信息
     */
    private Map<String, Object> properties = new HashMap<>();
    
    /**
     * 根据传入的读卡器配置信息，构造IC卡动作对象实例
     * @param config 读卡器配置信息
     */
    public CardReader(Map<String, ?> config) {
    	// A null config leaves properties empty; entries are copied, so later changes to the
    	// caller's map are not seen.
    	if(config!=null){ 
            properties.putAll(config);
    	}
    }
    
    /**
     *  构造IC卡操作对象实例
     *  
     *  @param classLoader 加载器
     *  @param config 配置
     *  
     *  @return IC卡执行动作对象
     *  @throws InstantiationException 实例化异常
     */
    public static CardReader newInstance(ClassLoader classLoader,
            Map<String, ?> config) throws InstantiationException {
        CardReader ca = null;

        try {
            // Always builds PayICReader, which needs a public constructor taking one Map; config
            // is passed as given, null included.
            Class<?> clazz = Class.forName("com.brarator.reader.base.PayICReader");

            Constructor<?> cons = clazz.getConstructor(new Class[] { Map.class });

            ca = (PayICReader) cons.newInstance(new Object[] { config });
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not found: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Constructor with a map not found", e);
        } catch (InvocationTargetException e) {
            // Unwraps what the constructor threw: runtime exceptions pass through unchanged,
            // checked ones are wrapped with their message kept.
            Throwable ex = e.getTargetException();

            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }

        return ca;
    }
    
    /**
     * 获取读卡器配置信息
     * @param property 配置项名称
     * 
     * @return 配置项的值
     */
    public Object getProperty(String property) {
        // Gives null both for a missing key and for a key mapped to null.
        return properties.get(property);
    }
    
	/**
	 * IC卡初始化，非联机交易（如：发卡行认证、参数设置等），均需要先调用该方法
	 * @param application  应用
	 * 
	 * @return 初始化响应结果
	 * @throws UnsupportedEncodingException 
	 */
    public abstract PowerOnResponse powerOn(String application) throws UnsupportedEncodingException;
        
    /**
     * reader power off
     * 
     * @return 下电响应结果
     */
    public abstract PowerOffResponse powerOff();
    
    /**
     * comment : IC卡初始化(联机交易使用)
     * 
     * @return 初始化响应结果
     */
    public abstract  ResetResponse reset();
    
    /**
     * comment : 发送APDU指令
     * 
     * @param intSendAPDULen 指令长度
     * @param sendAPDU_Buffer 指令数据
     * @param intRecAPDUMaxLen 期望返回数据长度
     * 
     * @return 响应结果
     */
    public abstract  APDUResponse sendAPDUCommand(int intSendAPDULen, byte[] sendAPDU_Buffer, int intRecAPDUMaxLen);
}
