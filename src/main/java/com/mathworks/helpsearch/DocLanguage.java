package com.mathworks.helpsearch;

import com.mathworks.search.SearchLanguage;

import java.util.Locale;

public enum  DocLanguage {
    /**
     * English uses "en" while the others use language_COUNTRY directory names. fromDirectory must
     * match these exactly.
     */
    ENGLISH("en", new Locale("en", "US"), SearchLanguage.ENGLISH),
    JAPANESE("ja_JP", new Locale("ja", "JP"), SearchLanguage.JAPANESE),
    SIMPLIFIED_CHINESE("zh_CN", new Locale("zh", "CN"), SearchLanguage.SIMPLIFIED_CHINESE),
    KOREAN("ko_KR", new Locale("ko", "KR"), SearchLanguage.KOREAN);

    /**
     * Gets the directory that this language's doc set can be found in.
     */
    private final String fDirectory;

    /**
     * Gets the locale for this language.
     */
    private final Locale fLocale;

    /**
     * Gets the search language associated with this doc language
     */
    private final SearchLanguage fSearchLanguage;

    private DocLanguage(String directory, Locale locale, SearchLanguage searchLanguage) {
        fDirectory = directory;
        fLocale = locale;
        fSearchLanguage = searchLanguage;
    }

    /**
     * Gets the directory that this language's doc set can be found in.
     */
    public String getDirectory() {
        return fDirectory;
    }

    /**
     * Gets the locale for this language.
     */
    public Locale getLocale() {
        return fLocale;
    }

    /**
     * Gets the search language associated with this doc language
     */
    public SearchLanguage getSearchLanguage() {
        return fSearchLanguage;
    }
    
    /**
     * Case-sensitive exact match. A null or unknown directory returns null, not the default.
     */
    public static DocLanguage fromDirectory(String directory) {
        for(DocLanguage lang : values()) {
            if(lang.fDirectory.equals(directory)) {
                return lang;
            }
        }
        return null;
    }
    
    public static DocLanguage getDefault() {
        return ENGLISH;
    }
}
