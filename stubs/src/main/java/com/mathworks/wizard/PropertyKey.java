/*
 * Stand-in for the installer's input properties: the names of the settings it is started with.
 */
package com.mathworks.wizard;

public enum PropertyKey {
    INSTALL_BUNDLE("installBundle"),
    LWS("lws"),
    AWS("aws"),
    ACTIVATION_PROPERTIES_FILE("activationPropertiesFile"),
    FILE_INSTALLATION_KEY("fileInstallationKey");

    private final String fKey;

    PropertyKey(String key) {
        fKey = key;
    }

    public String get() {
        return fKey;
    }
}
