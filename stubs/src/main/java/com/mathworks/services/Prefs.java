/*
 * Stand-in for the host's preference store: string preferences held in memory for the life of
 * the process. A Java system property of the same name gives the starting value.
 */
package com.mathworks.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Prefs {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    private Prefs() {
    }

    public static String getStringPref(String key, String defaultValue) {
        return VALUES.getOrDefault(key, System.getProperty(key, defaultValue));
    }

    public static void setStringPref(String key, String value) {
        VALUES.put(key, value);
    }

    public static void remove(String key) {
        VALUES.remove(key);
    }
}
