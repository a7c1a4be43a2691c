/*
 * Maps each constant to one key of the install agent's resource bundle. getString looks the bundle
 * up on every call with the default locale, and a missing key throws MissingResourceException.
 */
package com.mathworks.installagent;

import java.util.ResourceBundle;

/**
 * The install agent's texts, in RES_InstallAgent.
 */
public enum InstallAgentResourceKeys {
    BUNDLE_ERROR("bundle.error"),
    BUNDLE_ERROR_TITLE("bundle.error.title"),
    DOT_NET_BUILDER_MCR_WARNING("dotnetbuilder.warning");

    private final String key;

    InstallAgentResourceKeys(String key) {
        this.key = key;
    }

    public String getString() {
        return ResourceBundle.getBundle("com.mathworks.installagent.resources.RES_InstallAgent").getString(key);
    }
}
