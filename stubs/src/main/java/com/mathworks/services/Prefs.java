/*
 * Stand-in for the host's preference store: named preferences kept in memory for the life of the
 * process, and the folder that holds the user's settings. A Java system property of the same name
 * gives a string preference's starting value.
 */
package com.mathworks.services;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Prefs {

    private static final Map<String, String> PREFS = new ConcurrentHashMap<>();

    private Prefs() {
    }

    public static String getPropertyDirectory() {
        return new File(System.getProperty("user.home"), ".prefs").getPath();
    }

    public static String getStringPref(final String key) {
        return getStringPref(key, null);
    }

    public static String getStringPref(final String key, final String defaultValue) {
        final String value = PREFS.get(key);
        return value != null ? value : System.getProperty(key, defaultValue);
    }

    public static void setStringPref(final String key, final String value) {
        if (value == null) {
            PREFS.remove(key);
        } else {
            PREFS.put(key, value);
        }
    }

    public static void remove(final String key) {
        PREFS.remove(key);
    }

    public static boolean getBooleanPref(final String key, final boolean defaultValue) {
        final String value = PREFS.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void setBooleanPref(final String key, final boolean value) {
        PREFS.put(key, Boolean.toString(value));
    }
}
