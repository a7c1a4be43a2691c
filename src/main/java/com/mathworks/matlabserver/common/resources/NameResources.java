package com.mathworks.matlabserver.common.resources;

/**
 * Contains name resources for log formats and log files.
 */
public class NameResources
{
    /**
     * Log format names are compared as plain strings; NO_LOG_FILE is an empty string, not null.
     */
    public static final String SIMPLE_LOG_FORMAT = "simple";
    public static final String XML_LOG_FORMAT = "xml";
    public static final String NO_LOG_FILE = "";
}
