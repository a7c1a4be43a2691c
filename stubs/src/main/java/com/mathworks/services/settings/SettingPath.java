/*
 * Stand-in for the host's settings service: a node of the settings tree, such as matlab.addons.
 * A node is defined by the classpath resource /settings/<node path>.properties, which holds the
 * factory value of each of its settings.
 */
package com.mathworks.services.settings;

import com.mathworks.mvm.MVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SettingPath {
    private final String path;
    private final Properties factoryValues = new Properties();

    public SettingPath(MVM mvm, String[] path) throws SettingNotFoundException {
        this.path = String.join(".", path);
        final String resource = "/settings/" + String.join("/", path) + ".properties";
        try (InputStream in = SettingPath.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new SettingNotFoundException("No settings node " + this.path);
            }
            factoryValues.load(in);
        } catch (IOException e) {
            throw new SettingNotFoundException("Unreadable settings node " + this.path + ": " + e.getMessage());
        }
    }

    String getPath() {
        return path;
    }

    String getFactoryValue(String name) {
        return factoryValues.getProperty(name);
    }
}
