/*
 * Lets callers ask for the help locale without depending on where it comes from.
 */
package com.mathworks.help.helpui;

import java.util.Locale;

/**
 * Gives the locale the help is shown in.
 */
public interface LocaleHelper {
    Locale getHelpLocale();
}
