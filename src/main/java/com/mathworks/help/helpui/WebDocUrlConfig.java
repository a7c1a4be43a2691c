package com.mathworks.help.helpui;

/**
 * How web doc URLs are made.
 */
public interface WebDocUrlConfig {
    /** The release folder of the documentation, e.g. "R2014a"; null for the current release. */
    String getRelease();
}
