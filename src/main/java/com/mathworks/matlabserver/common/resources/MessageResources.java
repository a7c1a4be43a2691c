package com.mathworks.matlabserver.common.resources;

/**
 * Contains message resources for logging.
 */
public class MessageResources
{
    /**
     * Ends with a colon and space so the offending value can be appended directly.
     */
    public static final String INVALID_LOG_FILE_MSG = "Invalid log file specified in worker.properties: ";
}
