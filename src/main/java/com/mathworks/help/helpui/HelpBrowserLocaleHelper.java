/*
 * Reads the default locale on every call, so later changes to it take effect.
 */
package com.mathworks.help.helpui;

import java.util.Locale;

/**
 * The help browser shows help in the JVM's default locale.
 */
class HelpBrowserLocaleHelper implements LocaleHelper {
    @Override
    public Locale getHelpLocale() {
        return Locale.getDefault();
    }
}
