/*
 * Rules pick their behaviour by this kind; for example, only SEARCH gets a language parameter.
 */
package com.mathworks.help.helpui;

/**
 * What a doc URL shows, relative to its doc root.
 */
public enum DocUrlType {
    SEARCH,
    GLOBAL_LANDING_PAGE,
    CONTENT
}
