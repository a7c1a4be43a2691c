/*
 * Stand-in for the installer wizard's properties: its input settings, with the services and the
 * activation file it was given.
 */
package com.mathworks.installwizard.model;

import com.mathworks.wizard.PropertyKey;

import java.util.Properties;

public class InstallWizardProperties {
    private final Properties fProperties;

    public InstallWizardProperties(Properties properties) {
        fProperties = properties;
    }

    public void setLWS(String lws) {
        put(PropertyKey.LWS, lws);
    }

    public void setAWS(String aws) {
        put(PropertyKey.AWS, aws);
    }

    public void setPropertiesFile(String file) {
        put(PropertyKey.ACTIVATION_PROPERTIES_FILE, file);
    }

    private void put(PropertyKey key, String value) {
        if (value != null) {
            fProperties.setProperty(key.get(), value);
        }
    }

    public Properties getProperties() {
        return fProperties;
    }
}
