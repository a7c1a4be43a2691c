/*
 * Stand-in for the host's language utilities (com.mathworks.util): whether the default locale is
 * Chinese, Japanese or Korean.
 */
package com.mathworks.util;

import java.util.Locale;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    public static boolean isCJK() {
        final String language = Locale.getDefault().getLanguage();
        return language.equals("zh") || language.equals("ja") || language.equals("ko");
    }
}
