/*
 * Gathers the platform, locale, release and documentation language strings that describe the
 * user's environment. Each call reads the current value, so a change to the default locale shows
 * up in the next call.
 */
package com.mathworks.addons;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.toolbox.distcomp.util.Version;

import java.util.Locale;

/**
 * Describes the user's environment for the add-ons gallery query string.
 */
public final class UserEnvironmentInfoUtils {

    private UserEnvironmentInfoUtils() {
    }

    /**
     * The platform name, e.g. glnxa64.
     */
    public static String getPlatformInfo() {
        return MachineInfo.getArch();
    }

    /**
     * The default locale, e.g. en_US.
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * The release this code belongs to, e.g. R2016b.
     */
    public static String getMatlabRelease() {
        return Version.getReleaseStringFromNumber(Version.VERSION_NUM);
    }

    /**
     * The language of the documentation, e.g. en.
     */
    public static String getDocumentationLanguage() {
        // Uses the same default locale as getLocale but keeps only its language part, so en_US
        // gives en.
        return Locale.getDefault().getLanguage();
    }
}
