/*
 * Maps each app management message to its key in the RES_Appmanagement bundle and formats it with
 * MessageFormat.
 */
package com.mathworks.appmanagement.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of app management, in RES_Appmanagement. Arguments fill the {0}, {1} ... of a text.
 */
public enum ResourceKey {
    LOAD_APPS_ERROR("load.apps.error"),
    NOTIFICATION_INSTALL("notification.install"),
    NOTIFICATION_UPGRADE("notification.upgrade"),
    NOTIFICATION_DOWNGRADE("notification.downgrade"),
    NOTIFICATION_TITLE("notification.title"),
    MESSAGE_ERROR("message.error"),
    APPS_ERROR_TITLE("apps.error.title"),
    MESSAGE_EXCEPTION("message.exception"),
    TITLE_EXCEPTION("title.exception"),
    CONFIRM_TITLE("confirm.title"),
    CONFIRM_INSTALL("confirm.install"),
    CONFIRM_UPGRADE("confirm.upgrade"),
    CONFIRM_DOWNGRADE("confirm.downgrade"),
    CONFIRM_REINSTALL("confirm.reinstall"),
    DEPENDENCY_WARNING("dependency.warning");

    /**
     * Loaded once for the default locale when the enum is initialized; a missing bundle makes
     * class initialization fail.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.appmanagement.resources.RES_Appmanagement");

    private final String key;

    ResourceKey(String key) {
        this.key = key;
    }

    public String getString(Object... args) {
        // MessageFormat treats single quotes as escapes, so an apostrophe in a text must be
        // doubled; a missing key throws MissingResourceException.
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
