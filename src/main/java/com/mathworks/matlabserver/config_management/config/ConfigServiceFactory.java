/*
 * Loads a class path properties resource of defaults, then loads the optional override file into
 * the same Properties, so each key the file sets replaces its default. The returned ConfigService
 * looks keys up in that merged table.
 */
package com.mathworks.matlabserver.config_management.config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Builds configurations from properties files.
 */
public final class ConfigServiceFactory {
    private ConfigServiceFactory() {
    }

    /**
     * The defaults come from the class path resource defaultsResource; the file overrideFile, when
     * given, replaces the values it sets.
     */
    public static ConfigService createFromFile(String defaultsResource, String overrideFile) throws IOException {
        final Properties values = new Properties();
        try (InputStream in = ConfigServiceFactory.class.getClassLoader().getResourceAsStream(defaultsResource)) {
            if (in == null) {
                // A missing defaults resource fails the whole call rather than giving an empty
                // configuration; a missing override file also fails, through the
                // FileNotFoundException that FileInputStream throws.
                throw new FileNotFoundException("No configuration defaults " + defaultsResource + " on the class path");
            }
            values.load(in);
        }
        if (overrideFile != null) {
            try (InputStream in = new FileInputStream(overrideFile)) {
                values.load(in);
            }
        }
        return new ConfigService() {
            @Override
            public String getValue(String key) {
                return values.getProperty(key);
            }
        };
    }
}
