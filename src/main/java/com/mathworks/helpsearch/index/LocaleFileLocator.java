package com.mathworks.helpsearch.index;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The LocaleFileLocator locates localized file names by locale. It takes a locale and tries to match files with a _xx_XX (language_country) naming
 * convention. If a file with the _xx_XX suffix does not exist for the file with the given path, the unlocalized file
 * path/name will be used.
 */
public class LocaleFileLocator implements LocalizedFileLocator {

    private final String fLocaleSuffix;
    private final Pattern fLocalePattern;

    public LocaleFileLocator(Locale locale) {
        fLocaleSuffix = getSuffixForLocale(locale);
        // Group 1 is the base name, matched lazily so that an optional locale suffix is dropped.
        // Group 2 is the last extension, which contains no separators. With suffix "_ja_JP",
        // "ug/intro_ja_JP.html" gives "ug/intro" and ".html". An empty suffix makes the optional
        // part match nothing.
        fLocalePattern = Pattern.compile("^(.*?)(?:" + Pattern.quote(fLocaleSuffix) + ")?(\\.[^\\\\/.]*)?$");
    }

    private static String getSuffixForLocale(Locale locale) {
        // English maps to an empty suffix whatever the country, so English lookups return names
        // without a suffix.
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            return "";
        } else {
            return "_" + locale.getLanguage() + "_" + locale.getCountry();
        }
    }

    /**
     * Finds and returns a localized page file name, if available. If no localized page is available, the unlocalized
     * file name is returned.
     *
     * @param parentDir the folder containing the page
     * @param relPath the relative path to the page
     * @return a locale specific file name or, failing that, the unlocalized file name
     */
    public String findLocalizedFile(File parentDir, String relPath) {
        Matcher fileMatcher = fLocalePattern.matcher(relPath);
        if (fileMatcher.find()) {
            String localized = buildFileName(fileMatcher, fLocaleSuffix);
            // With a null parent, the File is resolved against the working directory.
            File toCheck = parentDir == null ? new File(localized) : new File(parentDir, localized);
            if (doesFileExist(toCheck)) {
                return localized;
            } else {
                // The fallback is the suffix-stripped name, not relPath as passed. For example,
                // "a_ja_JP.html" falls back to "a.html".
                return buildFileName(fileMatcher, null);
            }
        } else {
            return relPath;
        }
    }

    public String getUnlocalizedFileName(String path) {
        Matcher pathMatcher = fLocalePattern.matcher(path);
        if (pathMatcher.find()) {
            return buildFileName(pathMatcher, null);
        } else {
            return path;
        }
    }

    /**
     * A null suffix yields the unlocalized name. The extension is appended only when one was
     * matched.
     */
    private static String buildFileName(Matcher matcher, String localeSuffix) {
        StringBuilder builder = new StringBuilder(matcher.group(1));
        if (localeSuffix != null) {
            builder.append(localeSuffix);
        }
        String extension = matcher.group(2);
        if (extension != null) {
            builder.append(extension);
        }
        return builder.toString();
    }

    public File findLocalizedFile(File file) {
        File parentDir = file.getParentFile();
        String correctedFileName = findLocalizedFile(parentDir, file.getName());
        return new File(parentDir, correctedFileName);
    }

    /**
     * Checks if this file exists. This method can be overridden by subclasses for convenience.
     *
     * @param file the file to check
     * @return {@code true} if the file base exists or is likely to exist, otherwise {@code false}
     */
    protected boolean doesFileExist(File file) {
        return file.exists();
    }

}
