/*
 * Loads config_gf.properties from the classpath once, when the class is first initialised, and
 * serves its entries through static getters. Instances come only from getLogger and wrap a
 * java.util.logging Logger. debug writes at INFO level only while the switchDebug property reads
 * true, ignoring case.
 */
package com.dranolia.gf.reader.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class Config {


    private static Properties config = null;

    static {
        config = new Properties();
        try (InputStream input = Config.class.getClassLoader().getResourceAsStream("config_gf.properties")) {
            config.load(input);
        } catch (IOException e) {
            // Rethrown unchecked from the static initializer, a read failure surfaces as
            // ExceptionInInitializerError on first use of the class.
            throw new RuntimeException(e);
        }
    }

    private Logger logger = null;

    /**
     * Each returned Config holds its own logger, named after the given class.
     */
    public static Config getLogger(Class<?> clazz) {
        Config instance = new Config();
        instance.logger = Logger.getLogger(clazz.getName());
        return instance;
    }

    /**
     * The message goes through toString, so a null msg throws NullPointerException.
     */
    public void debug(Object msg) {
        String message = msg.toString();
        debug(message);
    }

    public void debug(String msg) {
        // The switch is read again from the shared Properties on every call.
        if (config.getProperty("switchDebug").equalsIgnoreCase("true")) {
            logger.info(msg.toString());
        }
    }

    public static String getSDReader() {
        return config.getProperty("SDICReader");
    }

    public static String getMDK_MAC() {
        return config.getProperty("MDK_MAC");
    }

    public static String getMDK_ENC() {
        return config.getProperty("MDK_ENC");
    }

    public static String getMDK_AC() {
        return config.getProperty("MDK_AC");
    }
}
