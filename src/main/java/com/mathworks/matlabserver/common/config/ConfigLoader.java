/*
 * Builds one Properties object from two resource bundles: an optional override bundle and a
 * required default bundle. Defaults are copied first and overrides second, so any key present in
 * both ends up with the override value. A missing override bundle is silently skipped, while a
 * missing default bundle throws MissingResourceException from getBundle.
 */
package com.mathworks.matlabserver.common.config;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class ConfigLoader {
    private static final Logger logger = Logger.getLogger(ConfigLoader.class.getName());

    public Properties loadProperties(String defaultFileName, String overrideFileName) {

        Properties properties = new Properties();

        //Loads properties from the overrides if they exist
        ResourceBundle overrideBundle = null;
        try {
            overrideBundle = PropertyResourceBundle.getBundle(overrideFileName);
            logger.finer("Loaded configuration from " + overrideFileName + ", "  + overrideBundle);
        } catch (MissingResourceException ignored) {
        }

        //Gets defaults
        ResourceBundle defaultBundle = PropertyResourceBundle.getBundle(defaultFileName);

        if (defaultBundle != null) {

            Enumeration<String> keys = defaultBundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                properties.put(key, defaultBundle.getString(key));
            }
        }
        // Runs after the defaults loop so put replaces default values, e.g. default timeout=10
        // with override timeout=30 yields 30.
        if (overrideBundle != null) {
            Enumeration<String> keys = overrideBundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                properties.put(key, overrideBundle.getString(key));
            }
        }

        return properties;
    }
}
