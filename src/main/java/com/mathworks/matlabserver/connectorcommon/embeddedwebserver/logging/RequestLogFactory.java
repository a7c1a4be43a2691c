/*
 * Reads the file name from the java.util.logging LogManager properties, trims it, and builds an
 * NCSA request log on that file that appends and uses the extended format. An unset or blank name
 * gives null.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging;

import java.util.logging.LogManager;

import org.eclipse.jetty.server.NCSARequestLog;

/**
 * Makes the web server's request log when the logging configuration (log.properties) names its
 * file with the key {@code com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging.RequestLogFactory.filename}
 * (a name with yyyy_mm_dd gets a file a day).
 */
public class RequestLogFactory {

    private static final String FILENAME_PROPERTY = RequestLogFactory.class.getName() + ".filename";

    /**
     * The request log in the NCSA format, or null when no file is configured.
     */
    public NCSARequestLog createRequestLog() {
        String filename = LogManager.getLogManager().getProperty(FILENAME_PROPERTY);
        if (filename == null || filename.trim().length() == 0) {
            return null;
        }
        NCSARequestLog requestLog = new NCSARequestLog(filename.trim());
        // Appending keeps the requests already in the file instead of truncating it when the log
        // opens.
        requestLog.setAppend(true);
        // The extended format adds the referrer and user agent to each line.
        requestLog.setExtended(true);
        return requestLog;
    }
}
