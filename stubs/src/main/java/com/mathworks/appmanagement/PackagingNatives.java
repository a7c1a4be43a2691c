/*
 * Stand-in for the host's native packaging library, which binds the native methods of
 * PackagingApiImpl and is not here. It reads an app package in the plain form used here: a zip
 * file that holds appinfo.properties (the app's properties under their AppProperty names; platforms
 * and appEntries comma-separated; dependencies as number|version|name entries separated by ';'),
 * optional images icon.png, screenshot.png, icon_64.png, icon_24.png, icon_16.png, and the app's
 * files under code/.
 */
package com.mathworks.appmanagement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class PackagingNatives {
    private static final String[] SCALED_ICONS = {"icon_64.png", "icon_24.png", "icon_16.png"};

    private PackagingNatives() {
    }

    static Map<String, Object> getMatlabAppInfo(File appFile) {
        final Properties info = new Properties();
        try (ZipFile zip = new ZipFile(appFile)) {
            final ZipEntry entry = zip.getEntry("appinfo.properties");
            if (entry == null) {
                throw new IOException(appFile + " is not an app package: it holds no appinfo.properties");
            }
            try (InputStream in = zip.getInputStream(entry)) {
                info.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final Map<String, Object> map = new HashMap<>();
        for (String key : info.stringPropertyNames()) {
            final String value = info.getProperty(key);
            if (key.equals(AppProperty.AUTHOR_COPYRIGHT_YEAR.get())) {
                map.put(key, Integer.valueOf(value.trim()));
            } else if (key.equals(AppProperty.PLATFORMS.get()) || key.equals(AppProperty.APP_ENTRIES.get())) {
                map.put(key, value.isEmpty() ? new String[0] : value.split("\\s*,\\s*"));
            } else if (key.equals(AppProperty.DEPENDENCIES.get())) {
                map.put(key, dependencies(value));
            } else {
                map.put(key, value);
            }
        }
        if (!map.containsKey(AppProperty.DEPENDENCIES.get())) {
            map.put(AppProperty.DEPENDENCIES.get(), new HashMap[0]);
        }
        return map;
    }

    /** Each dependency as a map whose values run number, version, name. */
    private static HashMap[] dependencies(String text) {
        final String[] entries = text.isEmpty() ? new String[0] : text.split(";");
        final HashMap[] dependencies = new HashMap[entries.length];
        for (int i = 0; i < entries.length; i++) {
            final String[] fields = entries[i].trim().split("\\|");
            final LinkedHashMap<String, String> dependency = new LinkedHashMap<>();
            dependency.put("number", fields[0]);
            dependency.put("version", fields[1]);
            dependency.put("name", fields[2]);
            dependencies[i] = dependency;
        }
        return dependencies;
    }

    static byte[] getMatlabAppIcon(File appFile) {
        return read(appFile, "icon.png");
    }

    static byte[] getMatlabAppScaledIcon(File appFile, int size) {
        return read(appFile, SCALED_ICONS[size]);
    }

    static byte[] getMatlabAppScreenshot(File appFile) {
        return read(appFile, "screenshot.png");
    }

    /** The entry's bytes, or none when the package lacks it. */
    private static byte[] read(File appFile, String name) {
        try (ZipFile zip = new ZipFile(appFile)) {
            final ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return new byte[0];
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
