package com.mathworks.help.helpui;

/**
 * An enum indicating the location of the doc resources.
 */
public enum DocLocation {
    /** Indicates documentation located on a web server. */
    WEB,
    /** Indicates documentation located on the local machine. */
    INSTALLED
}
